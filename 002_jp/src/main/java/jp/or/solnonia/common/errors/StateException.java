package jp.or.solnonia.common.errors;

/**
 * BaseException subtype that can carry an optional message.
 */
public final class StateException extends BaseException {
	private static final long serialVersionUID = -6668618704637741941L;
	
	public StateException() {
		super();
	}
	
	public StateException(String message) {
		super(message);
	}
}
