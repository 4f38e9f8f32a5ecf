package jp.or.solnonia.common.errors;

/**
 * Common checked base, so one catch covers every subtype.
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = -2228619707547107977L;
	
	public BaseException() {
		super();
	}
	
	public BaseException(String message) {
		super(message);
	}
}
