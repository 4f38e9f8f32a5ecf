/*
 * Groups the menu actions that the tree view editor exposes. populate builds six menu groups for
 * the bound component, fills each one, and registers it through putMenu under a fixed key such as
 * NodeEdit, MapEdit or History.
 */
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
		// Each group is populated before it is registered, so putMenu always receives a group that
		// is already filled.
		EditMenu editMenu = new EditMenu(component);
		editMenu.populate();
		this.putMenu("NodeEdit", editMenu);
		
		TreeViewEditActions edit=new TreeViewEditActions(component);
		edit.populate();
		putMenu("MapEdit", edit);
		
		UndoRedoActions undoRedoActions = new UndoRedoActions(component);
		undoRedoActions.populate();
		putMenu("History", undoRedoActions);
		
		TreeViewMenuBar menuBar=new TreeViewMenuBar(component);
		menuBar.populate();
		putMenu("NodeOp", menuBar);
		
		ViewMenu viewMenu=new ViewMenu(component);
		viewMenu.populate();
		putMenu("View", viewMenu);
		
		WindowMenu windowMenu=new WindowMenu(component);
		windowMenu.populate();
		putMenu("Window", windowMenu);
		
	}
}
