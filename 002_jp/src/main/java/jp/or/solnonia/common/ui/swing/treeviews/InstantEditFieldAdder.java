/*
 * Runnable that installs the tree view's edit field. With a field container, it binds the field to
 * the view's context, adds the panel at (0,0), activates the field when a node is current, and
 * then hides it. Without a container, it removes the field from the panel and clears the view's
 * reference.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JPanel;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.tree.TreeNode;

/**
 * 編集ボックスの動的追加処理.
 */
final class InstantEditFieldAdder implements Runnable
{
	private JPanel panel = null;
	private TreeView tree = null;
	
	InstantEditFieldAdder(TreeView pTree, JPanel pPanel)
	{
		tree = pTree;
		panel = pPanel;
	}
	
	public final void run()
	{
		if (tree.fieldContainer != null) { 
			tree.editField.setOrigin(tree.context);
			tree.fieldContainer.add(panel);
			
			tree.editField.setLocation(0, 0);
			panel.setLocation(0, 0);

			AppEnvironment.logDebugAt("*** InstantEditField Initialized.", 1);
			
			TreeNode _node = null;
			if ((_node = tree.getCurrentNode()) != null) {
				(tree.getParent().getParent()).repaint();
				tree.editField.activate();
			}
			
			tree.editField.setVisible(false);
		} else {
			panel.remove(tree.editField);
			tree.editField = null;		
		}
	}

}
