package jp.or.solnonia.common.exception;

/**
 * Not a TreeWalkException, so it must be caught separately.
 */
public final class FatalException extends Exception {
	private static final long serialVersionUID = 4338998597893323341L;
	
	public FatalException() {
		super();
	}
	
	public FatalException(String message) {
		super(message);
	}
}
