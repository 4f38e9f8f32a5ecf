package jp.or.solnonia.common.ui.layout;

/**
 * TreeLayout の辿り方の絞り込み
 */
public enum FilterMode {
	/**
	 * 絞り込みなし
	 */
	NoFilter,
	/**
	 * スタイル（表示深さ・兄弟表示ウィンドウ）の条件で絞り込む
	 */
	FilterByStyleCtxConditions
}
