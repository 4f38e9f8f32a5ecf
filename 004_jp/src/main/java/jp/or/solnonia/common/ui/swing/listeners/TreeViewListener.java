/*
 * Callbacks a tree view sends to a listener: selection cleared, a component added, removed or
 * updated, an element added, and refresh requests.
 */
package jp.or.solnonia.common.ui.swing.listeners;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

public interface TreeViewListener {
	public void clearSelection();
	public void addComponent(TWMTreeViewComponent component);
	public void removeComponent(TWMTreeViewComponent component);
	public void updateComponent(TWMTreeViewComponent component);
	public void addElement(TWMUIViewTreeElemIntf element);
	public void refresh();
}
