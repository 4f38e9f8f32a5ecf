/*
 * Implements the Edit Arrow Link command as backup only. execute copies the target's ArrowLink
 * into a fresh snapshot and records the node in a NodeBackup, all between beginUpdate and
 * endUpdate; it does not change the link itself. undo copies the snapshot back into the node's
 * live link and marks targetNode as editing. Only targetNode is used; the editor's selection is
 * never consulted.
 */
package jp.or.solnonia.common.util.command;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.EditCallback;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.edit.action.EditAction;
import jp.or.solnonia.common.util.edit.backup.NodeBackup;
import jp.or.solnonia.common.util.edit.base.AbstractEditAction;
import jp.or.solnonia.common.util.node.ArrowLink;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 編集＞「参照リンクの編集」<br/>
 *
 */
public final class EditArrowLinkAction extends AbstractEditAction implements EditCallback, EditAction {

	/**
	 * 編集の取り消し用にオリジナルの保存データ
	 */
	private ArrowLink arrowLinkBackup;

	/**
	 * 編集の取り消し用にオリジナルのノードの保存データ
	 */
	private NodeBackup backupHolder;

	{
		arrowLinkBackup = null;
		backupHolder = new NodeBackup();
	}

	@Override
	public final String getDisplayName() {
		return "参照リンクの編集";
	}

	@Override
	public final String getActionName() {
		return "editArrowLink";
	}

	/**
	 * 選択対象の参照リンクをバックアップし、編集状態にする。
	 * <br/>
	 */
	@Override
	public final boolean execute(boolean android){
		ConfigSource edit = targetNode;
		EditArrowLinkAction self = this;

		boolean done = false;
		// When the editor is not ready, nothing happens and false is returned.
		if(editor.isReady()){
			self.editor.beginUpdate();

			if(edit != null && TreeEditor.canEdit(edit)){
				Labeled labeled = (Labeled) edit.getLabeled();
				ArrowLink dialog = edit.getArrowLink();

				AppEnv.logAtLevel("/ リンク編集.("+ labeled.getLabel() +")", 1);

				// A node without an arrow link gets no backup, and execute returns false.
				if(labeled != null && labeled instanceof Labeled && dialog != null){
					// 参照リンクデータのバックアップ
					ArrowLink dialogBackup = new ArrowLink();
					// The snapshot is a separate object, so later changes to the live link leave
					// it untouched.
					dialog.copyInto(dialogBackup);
					self.backupHolder.save(edit);
					self.arrowLinkBackup = dialogBackup;
					self.editor.setDirty(true);
					AppEnv.logAtLevel("arrow-link backup for edit succeeded.", 1);
					String sLabel=((Labeled)edit.getLabeled()).getLabel();
					self.description = "参照リンク編集["+ sLabel +"]";
					done = true;
				}
			}
			// endUpdate runs whenever beginUpdate ran, whether or not a backup was taken.
			self.editor.endUpdate();
		}

		boolean edited = done;
		if(edited) self.modified = true;
		return edited;
	}

	/** 何もしない */
	@Override
	public final void refresh(){
		// Deliberately empty, so the inherited redraw is not triggered by this action.
		;
	}

	/**
	 * 退避した参照リンクを復元する。
	 */
	@Override
	public final boolean undo(){
		// Undo succeeds only after an execute that completed a backup and snapshot.
		if(backupHolder == null || backupHolder.node == null || arrowLinkBackup == null){
			return false;
		}else{
			ConfigSource target = backupHolder.node;
			ArrowLink targetdialog = target.getArrowLink();

			targetdialog.restore(arrowLinkBackup);

			// Marks the action's current targetNode, which is the node backed up by execute unless
			// targetNode was reassigned.
			targetNode.setEditing(true);

			return true;
		}
	}
}
