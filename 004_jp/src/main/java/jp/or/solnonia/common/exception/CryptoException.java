package jp.or.solnonia.common.exception;

/**
 * Checked exception outside TreeWalkException, so catching TreeWalkException does not catch it.
 */
public final class CryptoException extends Exception {
	public CryptoException () {
		super();
	}
	
	public CryptoException(String msg) {
		super(msg);
	}
}
