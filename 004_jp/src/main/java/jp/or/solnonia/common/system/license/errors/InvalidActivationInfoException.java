/*
 * Thrown when a decoded record's checksum cannot be computed or does not match byte 16.
 */
package jp.or.solnonia.common.system.license.errors;

/**
 * 起動情報例外クラス
 */
public final class InvalidActivationInfoException extends ActivationException {

	private static final long serialVersionUID = 977371287862718867L;

	public InvalidActivationInfoException(final String s) {
		super(s);
	}
}
