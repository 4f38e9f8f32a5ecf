package jp.or.solnonia.common.errors;

/**
 * BaseException subtype that can carry an optional message.
 */
public final class LookupException extends BaseException {
	private static final long serialVersionUID = -5688658145562745873L;
	
	public LookupException() {
		super();
	}
	
	public LookupException(String message) {
		super(message);
	}
}
