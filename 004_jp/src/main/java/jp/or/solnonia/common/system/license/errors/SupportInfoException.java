/*
 * Listed in verify's throws clause with the other activation errors; carries only its message.
 */
package jp.or.solnonia.common.system.license.errors;

/**
 * サポート情報例外クラス
 */
public final class SupportInfoException extends ActivationException {
	public SupportInfoException(final String text) {
		super(text);
	}
}
