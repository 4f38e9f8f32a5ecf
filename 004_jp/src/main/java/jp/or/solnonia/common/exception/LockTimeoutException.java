package jp.or.solnonia.common.exception;

/**
 * TreeWalkException subtype that can carry an optional message.
 */
public final class LockTimeoutException extends TreeWalkException {
	private static final long serialVersionUID = -5688658145562745873L;
	
	public LockTimeoutException() {
		super();
	}
	
	public LockTimeoutException(String message) {
		super(message);
	}
}
