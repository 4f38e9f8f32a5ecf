/*
 * Enumerates three focus modes named NodeSelf, Focus and Selection.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

public enum FocusMode {
	/**
	 * フォーカスモードNodeSelf
	 */
	NodeSelf,
	/**
	 * フォーカスモードFocus
	 */
	Focus,
	/**
	 * フォーカスモードSelection
	 */
	Selection
}
