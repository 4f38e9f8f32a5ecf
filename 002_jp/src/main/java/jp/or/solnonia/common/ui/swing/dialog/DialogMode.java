package jp.or.solnonia.common.ui.swing.dialog;

/**
 * ダイアログのボタン構成を表すモード。
 */
public enum DialogMode {
	/**
	 * OK と No と Cancel ボタンを持つダイアログを生成
	 */
	YesNoCancelMode,
	/**
	 * OK と Cancel ボタンだけ持つダイアログを生成
	 */
	OkCancelMode,
	/**
	 * Close ボタンだけ持つダイアログを生成
	 */
	CloseOnlyMode,
};
