package jp.or.solnonia.common.errors;

/**
 * Not a BaseException, so it must be caught separately.
 */
public final class IoFailureException extends Exception {
	private static final long serialVersionUID = 4338998597893323341L;
	
	public IoFailureException() {
		super();
	}
	
	public IoFailureException(String message) {
		super(message);
	}
}
