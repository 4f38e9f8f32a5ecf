/*
 * TreeWalkException subtype built only through its implicit no-argument constructor.
 */
package jp.or.solnonia.common.exception;

public final class DuplicateNodeException extends TreeWalkException {
}
