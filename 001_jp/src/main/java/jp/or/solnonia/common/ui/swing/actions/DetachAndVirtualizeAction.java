/*
 * Splits the popup menu's node out to a file chosen through EditActions.chooseDetachFile, then
 * links it back in as an external reference. Each failed precondition (no popup node, the root
 * node, no chosen path) logs a message and returns without touching the tree.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.model.MapNode;

final class DetachAndVirtualizeAction extends AbstractAction {
	private static final long serialVersionUID = -633049705816114078L;
	
	private EditActions owner;
	
	DetachAndVirtualizeAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		GraphNode focusedNode;
		
		if((focusedNode = this.owner.treeView.popupNode) == null) {
			Logger.log("Abort　Detach and Save: Focused node is null.", 1);
			return;
		}
		
		MapNode selectedNode = (MapNode) focusedNode.getUserObject();
		// Compares the tree view's root with the MapNode, not with its GraphNode wrapper.
		if(this.owner.treeView.getRootNode().equals(selectedNode)) {
			Logger.log("Abort　Detach and Save: Can't detach the root node.", 1);
			return;
		}
		
		String filePath;
		if((filePath = this.owner.chooseDetachFile(focusedNode)) == null) {
			Logger.log("Abort　Detach and Save: failed to detach and save.", 1);
			return;
		}
		
		try {
			// The link path is made relative by PathUtil from the view's bound file path, and the
			// tree is marked modified only when importNode returns true.
			DataModelTree.attachExternal(selectedNode, filePath, PathUtil.toRelativePath(owner.treeView.bindedFilePath), false);
			if (this.owner.treeView.getNodeViewer().importNode(selectedNode, true)) this.owner.treeView.setModified(true);
		} catch (Exception e1) {
			Logger.log("Failed to virtually import the external linked file: " + filePath + " caused by " + e1.getLocalizedMessage(), "Error");
			e1.printStackTrace();
		}
	}
}
