/*
 * Implements the Edit Node command. A single targetNode is edited through the editor's edit
 * dialog; otherwise the set in nodes is marked as editing without a dialog. Before each node is
 * touched, a NodeBackup is stored in backups, keyed by that node, and undo restores each backup
 * onto its key. Each beginUpdate is closed by refresh, which ends the update and repaints. Nodes
 * with attention requested are skipped unless the license check for 'F' passes.
 */
package jp.or.solnonia.common.util.command;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.EditCallback;
import jp.or.solnonia.common.ui.model.EditDialog;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.edit.action.EditAction;
import jp.or.solnonia.common.util.edit.backup.NodeBackup;
import jp.or.solnonia.common.util.edit.base.AbstractEditAction;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 編集＞「ノードの編集」<br/>
 * 単一ノードはダイアログで、複数ノードはダイアログなしで編集する。
 */
public final class EditNodeAction extends AbstractEditAction implements EditCallback, EditAction {

	/**
	 * 編集の取り消し用のバックアップ(ConfigSource→NodeBackup)
	 */
	private Map backups;

	{
		// A LinkedHashMap keeps first-insertion order, so undo restores nodes in the order they
		// were first backed up; backing up the same node again replaces its value without moving
		// it.
		backups = new LinkedHashMap();
	}

	@Override
	public final String getDisplayName() {
		return "ノードの編集";
	}

	@Override
	public final String getActionName() {
		return "editNode";
	}

	/**
	 * 選択対象の編集を行う。
	 */
	@Override
	public final boolean execute(boolean android){
		EditNodeAction self = this;
		boolean done = false;

		// targetNode takes priority, and nodes is used only when targetNode is null; with both
		// null, false is returned.
		if(self.targetNode != null){
			done = self.myExecute(self.targetNode);

		}else if(nodes != null){
			// 複数ノードの編集
			done = self.editNodes(nodes);
		}

		boolean edited = done;
		if(edited) self.modified = true;
		return edited;
	}

	/**
	 * １点の編集
	 * @param edit
	 * @return 編集したかどうか
	 */
	private boolean myExecute(ConfigSource edit){
		EditNodeAction self = this;
		boolean done = false;
		if(self.editor.isReady()){
			self.editor.beginUpdate();

			if(edit != null){
				// An attention-requested node without the 'F' license is skipped, and false is
				// returned.
				if(edit.isAttentionRequested() && !AppEnv.checkLicense((byte)'F')){
					AppEnv.logAtLevel("*** Can't edit the comment node: No License", 1);
				}else if(TreeEditor.canEdit(edit)){
					Labeled labeled = (Labeled) edit.getLabeled();
					AppEnv.logDebug("/ 編集.("+ labeled.getLabel()+")");

					EditDialog callback = self.editor.getEditCallback();
					// Without an edit callback there is no backup and no edit, and false is
					// returned.
					if(callback!=null){
						self.backupNode(edit);
						// The dialog is shown only when useCallback is set and directEdit is
						// false; isAccepted is still consulted afterwards whenever directEdit is
						// false.
						if(self.useCallback && self.directEdit==false){
							callback.setEditor(self.editor);
							callback.init();

							// 編集対象の指定
							callback.setNode(edit);

							// 表示
							callback.setVisible(true);
						}
						self.editor.selectNode(edit);
						edit.prepareEdit();

						// directEdit counts as accepted without consulting the dialog.
						if(self.directEdit || callback.isAccepted()){
							self.editor.setDirty(true);
							AppEnv.logAtLevel("edit succeeded.", 1);
							String sLabel=((Labeled)edit.getLabeled()).getLabel();
							self.description = "ノード編集["+ sLabel +"]";
							self.targetNode.setEditing(true);
							done = true;
						} else{
							AppEnv.logAtLevel("edit gives no effect (content not modified).", 1);
						}
					}
				}
			}
			// Ends the update begun above on every path, including the skipped and rejected ones.
			self.refresh();
		}

		return done;
	}

	/**
	 * ノードのバックアップから復元を行う。
	 * @return
	 */
	@Override
	public final boolean undo(){
		boolean suc = false;

		if(backups != null){
			if(!backups.isEmpty()){
				for(Iterator it=backups.entrySet().iterator();it.hasNext();){
					Map.Entry me = (Map.Entry) it.next();
					ConfigSource targetNode = (ConfigSource) me.getKey();
					NodeBackup targetBackup = (NodeBackup) me.getValue();
					if(targetBackup != null){
						targetBackup.restore(targetNode);
					}
				}
			}
			// Success is reported whenever backups exists, even if it is empty and nothing was
			// restored.
			suc = true;
		}
		return suc;
	}

	/**
	 * 複数ノードの編集
	 * @param edtnodes
	 * @return 編集したかどうか
	 */
	private boolean editNodes(Set edtnodes){
		EditNodeAction self = this;
		if(! self.editor.isReady()){
			return false;
		}
		self.editor.beginUpdate();

		// An empty or null set still refreshes, but returns false.
		if(edtnodes != null && edtnodes.size() > 0){
			for(ConfigSource target : (Set<ConfigSource>) edtnodes){
				if(target != null){
					if(target.isAttentionRequested() && !AppEnv.checkLicense((byte)'F')){
						AppEnv.logAtLevel("*** Skipped edit for the comment node: No License", 1);
						// Skipped nodes do not stop the loop; the method returns true even if
						// every node was skipped.
						continue;
					}
					if(TreeEditor.canEdit(target)){
						Labeled labeled = (Labeled) target.getLabeled();

						AppEnv.logDebug("/ 非ダイアログ連続編集.("+ labeled.getLabel() +")");

						backupNode(target);
						self.markEditing(target);
					}
				}
			}

			self.refresh();
			self.editor.setDirty(true);
			AppEnv.logAtLevel("multinode-edit succeeded.", 1);
			description = "マルチノード編集";
			return true;
		}

		self.refresh();
		AppEnv.logAtLevel("multinode-edit failed. : targets are null ore size=0", 1);
		return false;
	}

	/**
	 * ノードのバックアップを取り、取り消し用に保持する。
	 */
	@Override
	public final void backupNode(ConfigSource tcode){
		// Null is ignored. Each call stores a new backup, so undo returns a node to its state at
		// the latest backup.
		if(tcode != null && tcode instanceof ConfigSource){
			NodeBackup nodeBackup = new NodeBackup();

			nodeBackup.setNode(tcode);

			backups.put(tcode, nodeBackup);

			AppEnv.logAtLevel("### Backup before replacement: node="
							+ ((Labeled)tcode.getLabeled()).getLabel(), 1);
			return;
		}
	}

	/**
	 * 再描画。
	 */
	@Override
	public final void refresh(){
		// Every beginUpdate in this class is closed here, so skipping refresh would leave the
		// editor in update mode.
		editor.endUpdate();
		editor.repaint();
	}

	/**
	 * 更新中にする
	 * @param tcode
	 */
	@Override
	public final void markEditing(ConfigSource tcode){
		// The node is selected at once so the editor shows which node is being edited.
		tcode.setEditing(true);

		// ノード即時選択
		editor.selectNode(tcode);
	}

}
