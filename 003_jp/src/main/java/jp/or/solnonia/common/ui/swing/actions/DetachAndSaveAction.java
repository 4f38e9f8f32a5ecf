/*
 * Writes the focused node out through TreeViewActions.detachAndSave, then turns that node into a
 * file link to the written path and detaches it through the view's drag handler, marking the view
 * modified when detaching succeeds. A null focus, the root node, or a null path from detachAndSave
 * each abort with a log entry and no change to the tree.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 選択中のノードを外部ファイルに切り離して保存するアクション。
 * 
 *
 */
final class DetachAndSaveAction extends AbstractAction {

	// Field.
	private static final long serialVersionUID = -633049705816114078L;

	/** 参照 */
	private TreeViewActions o;
	
	/**
	 * Constructer.
	 * 
	 * @param owner TreeViewActions
	 * @param shortcutKeyName ショートカットキー名
	 */
	DetachAndSaveAction(final TreeViewActions owner, final String shortcutKeyName){

		super(shortcutKeyName);
		
		o = owner;
	}
	
	/**
	 * Push 'Detach and Save' menu.
	 */
	@Override
	public final void actionPerformed(final ActionEvent ae) {
		
		Labeled focusedNode = null;
		final ConfigSource focusedSnode = o.view.focusedNode;
		{
			if( focusedSnode == null ){
				AppEnv.logAtLevel("Abort　Detach and Save: Focused node is null.", 1);
				return;
			}

			// Assumes the tree node's user object is a Labeled; the root check compares that
			// object, not the tree node, with getRootNode.
			focusedNode = (Labeled) focusedSnode.getUserObject();
			// 選択中ノードがルートノードの場合は保存しない。
			if( o.view.getRootNode().equals(focusedNode)){

				AppEnv.logAtLevel("Abort　Detach and Save: Can't detach the root node.", 1);
				return;
			}
		}

		final String filePath = o.detachAndSave(focusedSnode);
		if( filePath == null ){
			AppEnv.logAtLevel("Abort　Detach and Save: failed to detach and save.", 1);
			return;
		}
		
		try{
			final String mainFilePath = o.view.bindedFilePath;
			Labeled bindedNode = null;
			{
				bindedNode = focusedNode;
				// The link is set relative to the directory that holds the view's bound main file.
				TwmDataDirNode.setFileLink(bindedNode, filePath, FileUtils.getParentDirectory(mainFilePath), false);
			}
			final boolean detached = o.view.getTreeViewDragHandler().detachNode(bindedNode, true);
			if( detached ){
				o.view.setModified(true);
			}
		}
		catch( Exception ex ){
			
			// Reached only after detachAndSave has already returned a path, so the dialog names
			// that path while reporting the failure to link or detach.
			final String error = "Failed to virtually import the external linked file: " + filePath + " caused by " + ex.getLocalizedMessage();
			AppEnv.showErrorDialog(error, "Error");
			ex.printStackTrace();
		}
	}
}
