package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

/**
 * 外部マップを開く際に選ばれたリンク/インポート方式
 */
public enum OpenExtMapOptionResult {
	/** 標準リンク: 別ウィンドウで開く */
	OpenWithAnotherWindow,
	/** 仮想マージ: 一時的に取り込む */
	ImportTemporarily,
	/** インポート */
	Import,
	/** キャンセル */
	Cancel
}
