package jp.or.solnonia.common.errors;

/**
 * Declares no constructors, so it cannot carry a message.
 */
public final class ValidationException extends BaseException {
	private static final long serialVersionUID = 2260982844284189270L;
}
