/*
 * Thrown while decoding a code that is too short or whose key digest fails.
 */
package jp.or.solnonia.common.system.license.errors;

/**
 * 不正ペイロード例外クラス
 */
public final class BadPayloadException extends ActivationException {
	public BadPayloadException(final String text) {
		super(text);
	}
}
