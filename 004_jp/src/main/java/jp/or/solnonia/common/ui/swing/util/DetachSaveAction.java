/*
 * Handles the detach-and-save command for the node under the mouse in a tree view. It stops when
 * no element is hovered or when the hovered node is the view's current root. Otherwise it asks the
 * shared TreeViewEditActions for a target file and links the node to that file, relative to the
 * folder of the view's bound file. It then re-imports the node through the view's import handler.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class DetachSaveAction extends AbstractAction {
	private static final long serialVersionUID = -633049705816114078L;
	
	/**
	 * Shared editor helper; its component field supplies the tree view whose hovered element,
	 * bound file and import handler this action uses.
	 */
	private TreeViewEditActions actions;
	
	DetachSaveAction(TreeViewEditActions editActions, String text) {
		super(text);
		this.actions = editActions;
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		TWMUIViewTreeElemIntf hoveredElem = this.actions.component.hoveredElement;
		
		if (hoveredElem == null) {
			AppEnvironment.logDebug("Abort　Detach and Save: Focused node is null.", 1);
			return;
		}
		
		TWMNode hoveredNode = (TWMNode) hoveredElem.getUserObject();
		TWMNode currentNode = this.actions.component.getCurrentNode();
		
		if (currentNode.equals(hoveredNode)) {
			AppEnvironment.logDebug("Abort　Detach and Save: Can't detach the root node.", 1);
			return;
		}
		
		String filePath; 
		// A null path ends the command before any link is set, so nothing in the tree changes.
		if ((filePath = this.actions.chooseDetachFile(hoveredElem)) == null) {
			AppEnvironment.logDebug("Abort　Detach and Save: failed to detach and save.", 1);
			return;
		}
		
		try {
			DataDirNode.setFileLink(
					hoveredNode
					, filePath
					, FileHelper.getParentPath(this.actions.component.bindedFilePath)
					, false
				);
			
			// The view is marked modified only when the import reports success; a false result
			// leaves the link in place but the view unmarked.
			if (this.actions.component.getImportHandler().importNode(hoveredNode, true)) {
				this.actions.component.setModified(true);
			}
			
		} catch (Exception e2) {
			// Any exception from linking or importing is shown in an error dialog and ends the
			// command; a link set before the failure is not undone here.
			AppEnvironment.showError("Failed to virtually import the external linked file: " + filePath + " caused by " + e2.getLocalizedMessage(), "Error");
			e2.printStackTrace();
		}
		
		return;
	}
}
