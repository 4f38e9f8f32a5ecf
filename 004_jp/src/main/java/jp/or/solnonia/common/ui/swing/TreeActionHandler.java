/*
 * Declares how a handler lists and reloads items, tests and selects a TreeViewFrame target, and
 * clears.
 */
package jp.or.solnonia.common.ui.swing;

import java.util.List;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

public interface TreeActionHandler
{
	public List getItems();
	public void reload();
	public boolean accept( TreeViewFrame target );
	public void select( TreeViewFrame target );
	public void clear();
}
