package jp.or.solnonia.common.errors;

/**
 * Has no serialVersionUID, so its serial id is computed from the class.
 */
public final class MarkerException extends BaseException {
}
