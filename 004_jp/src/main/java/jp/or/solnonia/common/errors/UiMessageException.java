/*
 * Checked exception carrying only a message, extending Exception directly rather than
 * TreeWalkException.
 */
package jp.or.solnonia.common.errors;

/**
 * UIメッセージ設定読込例外クラス
 */
public final class UiMessageException extends Exception {
	private static final long serialVersionUID = 189155598745519280L;

	public UiMessageException(final String s) {
		super(s);
	}
}
