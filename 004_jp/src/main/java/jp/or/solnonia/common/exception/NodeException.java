package jp.or.solnonia.common.exception;

/**
 * TreeWalkException subtype that can carry an optional message.
 */
public final class NodeException extends TreeWalkException {
	private static final long serialVersionUID = -6668618704637741941L;
	
	public NodeException() {
		super();
	}
	
	public NodeException(String message) {
		super(message);
	}
}
