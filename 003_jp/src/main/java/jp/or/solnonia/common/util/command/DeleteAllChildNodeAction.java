/*
 * Implements Delete All Children by reusing DeleteNodeAction.removeNode with ownselfdelete false.
 * That call removes the node and inserts a duplicate without children at the same index, then
 * points targetNode at that duplicate. Undo reverses this in order: it removes the duplicate,
 * reinserts the saved original at backup.depth, repairs links from the saved tree copy, and
 * reselects the original by id if it was expanded.
 */
package jp.or.solnonia.common.util.command;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 編集＞「全ての子を削除」<br/>
 */
public final class DeleteAllChildNodeAction extends DeleteNodeAction {

	@Override
	public final String getName(){
		return "指定したノードの子ノード全てを削除";
	}

	@Override
	public final String getDisplayName() {
		return "全ての子を削除";
	}

	@Override
	public final String getActionName() {
		return "deleteAllChildNode";
	}

	/**
	 * 選択対象の子ノードを全て削除する。
	 */
	@Override
	public final boolean execute(boolean android){
		// Passing false makes removeNode replace the node with a childless dummy instead of
		// deleting it outright.
		boolean deleted = removeNode(targetNode, false);
		if(deleted) modified = true;
		return deleted;
	}

	/**
	 * 削除の undo 操作<br/>
	 * 挿入したダミーノードを除去し、退避したノードを元の位置に戻す。<br/>
	 */
	@Override
	public final boolean undo(){
		ConfigSource target = backup.node;
		int index = backup.depth;
		ConfigSource parent = backup.parent;
		boolean undone = false;

		// When the saved parent is a document, nothing is restored and undo returns false.
		if(parent.isDocument()){
			// Do nothing
			;
		} else{
			DocumentWindow window = (DocumentWindow) parent;

			try{
				// ダミーノード削除
				ConfigSource edit = targetNode;
				// The dummy must be removed first so the original can return to the same index; if
				// this removal fails, nothing is inserted and the result stays false.
				if(TreeEditor.removeNode(edit, editor.getLock("Main"))){
					AppEnv.logAtLevel("stp1", 1);
					AppEnv.logAtLevel("remove succeeded.", 1);

					undone = TreeEditor.insertNode(window, index, target, editor.getLock("Main"));

					// Links are repaired from the tree copy taken at delete time, whether or not
					// the insert succeeded.
					TwmDataDirNode.repairLinks(backup.copy);

					if(restoreSelection){
						AppEnv.logAtLevel(" Recovering selected state. ", 1);

						String backupedId = ((Labeled)target.getLabeled()).getId();
						String id = ((Labeled)edit.getLabeled()).getId();

						AppEnv.logAtLevel("Id = "+ id +" ,BackupedId = "+ backupedId, 1);
						// Selection goes to the original node's id; the dummy's id is only logged.
						editor.selectById(backupedId);
					}
				}

				if(undone){
					modified = true;
					refresh();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		AppEnv.logAtLevel(" undoing delete all child: result="+ undone, 1);
		return undone;
	}
}
