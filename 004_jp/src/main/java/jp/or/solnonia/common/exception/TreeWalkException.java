/*
 * Checked base exception for the shown TreeWalkException subtypes, built with or without a
 * message.
 */
package jp.or.solnonia.common.exception;

public class TreeWalkException extends Exception {
	private static final long serialVersionUID = -2228619707547107977L;
	
	public TreeWalkException() {
		super();
	}
	
	public TreeWalkException(String message) {
		super(message);
	}
}
