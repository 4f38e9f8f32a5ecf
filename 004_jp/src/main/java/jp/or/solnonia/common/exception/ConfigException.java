/*
 * TreeWalkException subtype with only the implicit no-argument constructor, carrying no message.
 */
package jp.or.solnonia.common.exception;

public final class ConfigException extends TreeWalkException {
	private static final long serialVersionUID = 2260982844284189270L;
}
