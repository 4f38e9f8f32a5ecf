package jp.or.solnonia.common.errors;

/**
 * Checked exception outside BaseException, so catching BaseException does not catch it.
 */
public final class SimpleException extends Exception {
	public SimpleException () {
		super();
	}
	
	public SimpleException(String msg) {
		super(msg);
	}
}
