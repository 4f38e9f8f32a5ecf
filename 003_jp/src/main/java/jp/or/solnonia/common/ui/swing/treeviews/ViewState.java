/*
 * Per-view display state tied to a tree view component: visibility, bounds, index and the dirty,
 * expandable and focused flags. A new state is visible and expandable, with null bounds and index
 * 0.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Rectangle;

public final class ViewState
{
	private boolean visible;
	public Rectangle bounds;
	private int index;

	private boolean dirty;
	private boolean expandable;
	private boolean focused;
	private TWMTreeViewComponent treeView;

	public ViewState(TWMTreeViewComponent treeView)
	{
		this.treeView = treeView;
		this.visible = true;
		this.bounds = null;
		this.index = 0;
		this.dirty = false;
		this.expandable = true;
		this.focused = false;
	}
}
