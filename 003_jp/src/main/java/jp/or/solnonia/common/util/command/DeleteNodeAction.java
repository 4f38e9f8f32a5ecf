/*
 * Implements the Delete command, and serves as the base for Delete All Children. removeNode
 * rejects the request unless the editor is ready, a node is found and editable, and it is not the
 * "Main" lock's root node. It then records a NodeBackup and the node's window, asks for
 * confirmation, removes the node under the lock, and saves a copy of the whole tree. undo
 * reinserts backup.node into its parent window at backup.depth and repairs links from that copy.
 * The public backup and restoreSelection fields are shared with the subclass's undo.
 */
package jp.or.solnonia.common.util.command;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.message.MessageBundle;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.edit.action.EditAction;
import jp.or.solnonia.common.util.edit.backup.NodeBackup;
import jp.or.solnonia.common.util.edit.base.AbstractEditAction;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 編集＞「削除」<br/>
 */
public class DeleteNodeAction extends AbstractEditAction implements EditAction {

	/** undo 用の退避バックアップ */
	public NodeBackup backup	 = new NodeBackup();

	/** 削除前に対象ノードが展開されていたかどうか */
	public boolean restoreSelection	 = false;

	/** メッセージ文字列 */
	private static MessageBundle deleteMenuItem = AppEnv.getUiResources().getResources()
			.getBundle("/Main/Desktop/MenuBar/Edit/Delete");

	@Override
	public String getDisplayName() {
		return "削除";
	}

	@Override
	public String getActionName() {
		return "deleteNode";
	}

	/**
	 * 選択対象の削除を行う。
	 */
	@Override
	public boolean execute(boolean android){
		// Passing true makes removeNode delete the node itself.
		boolean deleted = removeNode(targetNode, true);
		if(deleted) modified = true;
		return deleted;
	}

	/**
	 * 削除の undo 操作<br/>
	 * 退避したノードを元の位置に戻す。<br/>
	 */
	@Override
	public boolean undo(){
		ConfigSource target = backup.node;
		int index = backup.depth;
		ConfigSource parent = backup.parent;
		boolean undone = false;

		// When the saved parent is a document, nothing is reinserted and undo returns false.
		if(parent.isDocument()){
			// Do nothing
			;
		} else{
			DocumentWindow par = (DocumentWindow) parent;

			try{
				// backup.depth serves as the insertion index within the parent window.
				undone = TreeEditor.insertNode(par, index, target, editor.getLock("Main"));

				// Links are repaired even if the insert failed or threw before this point.
				TwmDataDirNode.repairLinks(backup.copy);

				if(undone){
					modified = true;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		AppEnv.logAtLevel(" undoing delete : result="+ undone, 1);
		return undone;
	}

	/**
	 * 選択したノードの削除
	 * <br/>
	 * 子ノード全削除の場合は、元のノードの代わりにダミーノードを挿入する。
	 * @param targetnode : 削除対象（null なら選択ノード）
	 * @param ownselfdelete : ノード自身を削除するなら true、子ノード全てを削除するなら false
	 * @return boolean : 削除したかどうか
	 */
	public final boolean removeNode(ConfigSource targetnode, boolean ownselfdelete){
		// 描画が終了していなければ処理しない。
		if(!editor.isReady()){
			return false;
		}

		// 子ノード全削除時に挿入するダミーノード
		ConfigSource backedupNode = null;

		// 削除対象ノード取得
		ConfigSource node = editor.getSelected();
		// An explicit targetnode wins over the selection; with neither, nothing is deleted.
		if(targetnode != null) node = targetnode;
		if(node == null) return false;

		// 編集禁止対象ならば処理しない
		if(! TreeEditor.canEdit(node)) return false;

		// 根ノードの場合
		if(node.equals(editor.getLock("Main").getNode())){
			// The root is whatever node the "Main" lock holds; deleting it is refused with a
			// warning dialog.
			AppEnv.showErrorDialog(deleteMenuItem.getText("根のノードは削除できません。", "Dialogs/DeleteWarningDialog/CannotDeleteRoot"), deleteMenuItem.getText("警告", "Dialogs/DeleteWarningDialog/Title"));
			return false;
		}

		if(ownselfdelete){
			backup.save(node);
		}else{
			// 子ノードの全削除では、挿入する為のダミーを用意する。
			backedupNode = node.createNode();
			// The dummy and its duplicated label are linked both ways so the dummy can stand in
			// for the node in the tree.
			Labeled dmylabeled = ((Labeled) node.getLabeled()).duplicate(true);
			backedupNode.setLabeled(dmylabeled);
			dmylabeled.setNode(backedupNode);

			if(backedupNode != null){
				backup.save(node);
			}
		}

		// Captured before removal: it decides whether the dummy is selected here and whether undo
		// reselects the original.
		restoreSelection = node.isExpanded();

		// The window is captured before removal. If it is null, the method returns false after
		// confirmation and nothing is removed.
		DocumentWindow back = (DocumentWindow) node.getWindow();
		backup.saveWindow(back);

		Labeled labeled = (Labeled) node.getLabeled();

		String sMsg = ownselfdelete
			? (deleteMenuItem.getText("本当に削除しますか？", "Dialogs/DeleteConfirmationDialog/DeleteOwnself"))
			: (deleteMenuItem.getText("本当に全ての子を削除しますか？", "Dialogs/DeleteConfirmationDialog/DeleteAllChildren"));

		// A result of 1 cancels; any other value, including 0, goes on to delete.
		int option = editor.confirm(deleteMenuItem.getText("確認", "Dialogs/DeleteConfirmationDialog/Title"), sMsg);

		if(option != 0 && option == 1){
			AppEnv.logAtLevel("削除中止", 3);
			return false;
		}

		if(back != null){
			String sLabel=labeled.getLabel();
			MapLock lock = context.getLock("Main");
			if(TreeEditor.removeNode(node, lock)){
				AppEnv.logAtLevel("/ 削除.("+ sLabel +")", 1);

				// 復元用にツリーのコピーを取る
				backup.copy = TwmDataDirNode.copyTree(lock.getRoot(), true);

				// This description labels the action; in the all-children case it is replaced
				// below.
				description = "ノード削除["+ sLabel+ "]";

				// [全子ノード削除]の場合、ダミーノードを挿入する。
				if(! ownselfdelete){
					AppEnv.logAtLevel("/ 子ノードを全て削除.("+ sLabel +")", 1);
					// The dummy takes the removed node's index in the same window, and targetNode
					// is then pointed at it so the subclass's undo can remove it.
					TreeEditor.insertNode(back, backup.depth, backedupNode, lock);

					if(backup.copy != null){
						backup.copy.isEmpty();
					}

					if(restoreSelection){
						editor.selectById( ((Labeled)backedupNode.getLabeled()).getId());
					}

					description = "全子ノード削除["+ sLabel+ "]";
					targetNode = backedupNode;
				}

				// If the removed node was expanded or selected, selection moves to its window's
				// node.
				if(node.isExpanded()){
					editor.selectById( ((Labeled)back.getLabeled()).getId());
				} else if(node.isSelected()){
					editor.selectById( ((Labeled)back.getLabeled()).getId());
				}
				// Post-change hooks run first, then the editor is marked dirty and redrawn.
				afterChange();
				refresh();
				editor.setDirty(true);
				editor.refreshView();
				return true;
			}
			AppEnv.logAtLevel("######################### / 削除失敗.("+ sLabel +")", 1);
			return false;
		}

		return false;
	}

}
