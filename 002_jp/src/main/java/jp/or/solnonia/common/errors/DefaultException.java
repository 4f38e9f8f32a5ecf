package jp.or.solnonia.common.errors;

/**
 * Declares no constructors, so only the implicit no-argument form exists.
 */
public final class DefaultException extends BaseException {
  private static final long serialVersionUID = 4440769102449656093L;
}
