package jp.or.solnonia.common.ui.swing.util;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 * TREEツリービューエディタで公開したいメニューアクションなどのグルーピングを行うクラス.
 */
public final class TreeViewActionGroup extends MenuRegistry {

	/**
	 * バインド.
	 */
	public TreeViewActionGroup(TWMTreeViewComponent owner) {
		super(owner);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void populate() {
		// Each group is populated before it is registered, under the keys NodeEdit, MapEdit,
		// History, NodeOp, View and Window.
		EditMenu editMenu = new EditMenu(component);
		editMenu.populate();
		this.putMenu("NodeEdit", editMenu);
		
		TreeViewEditActions edit=new TreeViewEditActions(component);
		edit.populate();
		putMenu("MapEdit", edit);
		
		UndoRedoActions ca = new UndoRedoActions(component);
		ca.populate();
		putMenu("History", ca);
		
		TreeViewMenuBar b=new TreeViewMenuBar(component);
		b.populate();
		putMenu("NodeOp", b);
		
		ViewMenu v=new ViewMenu(component);
		v.populate();
		putMenu("View", v);
		
		WindowMenu n=new WindowMenu(component);
		n.populate();
		putMenu("Window", n);
		
	}
}
