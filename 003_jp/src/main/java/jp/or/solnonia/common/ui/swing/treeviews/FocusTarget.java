/*
 * Three targets a tree view operation can be aimed at: the node itself, the focus, or the
 * selection.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

public enum FocusTarget
{
	NodeSelf, Focus, Selection
}
