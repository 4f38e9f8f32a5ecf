package jp.or.solnonia.common.util.edit.command;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.data.MapNode;

/**
 * 指定のノードを削除するコマンドの動作を提供します。
 * (ルートノードは削除できません。)
 * @see jp.or.solnonia.common.ui.model.GraphNode
 * @see jp.or.solnonia.common.util.search.DataModelTree
 */
public class DeleteNodeCommand extends AbstractCommand implements Command {
	/** Node backup resource for undo-execution. */
	public CommandState backup = new CommandState();

	/** Whether the deleted node had children. */
	public boolean hadChildren = false;

	/** 「削除」項目パラメータ. */
	private static MessageBundle deleteMenuItem = Logger.getInstance().getUi().
																getMessageBundle("/Main/Desktop/MenuBar/Edit/Delete");

	/**
	 * Initialize this command.
	 */
	public DeleteNodeCommand() {
		super();
	}

	/**
	 * Invoke the command: deletes the selected node itself.
	 * @param flag - not used by this command.
	 * @return boolean - returns true when the operation was performed successfully.
	 */
	@Override
	public boolean execute(boolean flag) {
		boolean ret = false;
		// Always deletes the node itself (temporaly is true); changed is set only when
		// performDelete succeeds.
		if(this.performDelete(this.selectedNode, true)) {
				ret = true;
				this.changed = true;
		}
		return ret;
	}

	/**
	 * Undo the command: re-inserts the deleted node into its former parent
	 * and restores the backed up tree.
	 * @return boolean - returns true when the operation was performed successfully.
	 */
	@Override
	public boolean undo() {
		GraphNode current = this.backup.node;
		int index = this.backup.index;
		GraphNode insertAt = this.backup.parent;
		boolean ret = false;
		// A node is re-inserted only when a parent was stored; otherwise undo returns
		// false and leaves the tree unchanged.
		if(insertAt != null) {
			ContentNode cont = (ContentNode)insertAt;
			try {
				ret = TreeEditor.insertChild(cont, index, current, this.view.getTreeContext("Main"));
				// restoreTree runs whatever insertChild returned; only the changed flag depends on
				// ret.
				DataModelTree.restoreTree(backup.backupTree);
				if(ret) {
					this.changed = true;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		Logger.log(" undoing delete : result=" + ret, 1);
		return ret;
	}

	/**
	 * Get the displayed name of this tree command - used for history.
	 * @return String
	 */
	@Override
	public String getDisplayName() {
		return "削除";
	}

	/**
	 * コマンド名を返却します。
	 * @return コマンド名 - 本コマンドを特定する為のキー．
	 */
	@Override
	public String getCommandName() {
		return "deleteNode";
	}

	/**
	 * Deletes the given node, or the selected node when no target is given.
	 * @param GraphNode target - Additionally input target-node for the command execution.
	 * @param boolean temporaly - if true, the node itself is deleted; otherwise only all of its children are deleted.
	 * @return boolean - returns true when the operation was performed successfully.
	 */
	public final boolean performDelete(GraphNode target, boolean temporaly) {
		// Checks run in order: editable view, a node to delete, visibility, then not the Main
		// root. Any failure returns false before a backup is written.
		if(!view.canEdit()) {
			return false;
		}
		GraphNode current = null;
		GraphNode select = view.getSelectedNode();

		// An explicit target takes priority over the view's current selection.
		if(target != null) {
			select = target;
		}
		if(select == null) {
			return false;
		}
		if(!TreeEditor.isVisible(select)) {
			return false;
		}
		if(select.equals(this.view.getTreeContext("Main").getRootNode())) {
			Logger.log(deleteMenuItem.getMessage("根のノードは削除できません。",
											        "Dialogs/DeleteWarningDialog/CannotDeleteRoot"),
						deleteMenuItem.getMessage("警告", "Dialogs/DeleteWarningDialog/Title"));
			return false;
		}
		// When temporaly is false, a duplicate carrying the applied data is built first and put
		// back in place of the removed node.
		if(temporaly) {
			this.backup.store(select);
		}
		else {
			// a copy of the node that replaces it after its removal
			GraphNode duplicated = select.duplicate();
			MapNode data = (MapNode)select.getUserObject();
			MapNode newdata = data.apply(true);
			duplicated.setUserObject(newdata);
			// The new data is owned by the duplicate, so getOwner() on it resolves to the
			// replacement node when it is repainted.
			newdata.setOwner(duplicated);

			current = duplicated;
			if(current != null) {
				this.backup.store(select);
			}
		}
		// Read before removal, because it decides whether the replacement node is repainted
		// afterwards.
		this.hadChildren = select.hasChildren();

		ContentNode parent = (ContentNode)select.getParent();

		// The parent is stored before removal; undo re-inserts the node into it.
		this.backup.storeParent(parent);
		MapNode data = (MapNode)select.getUserObject();
		String label;
		String msg;
		if(temporaly)
			msg = deleteMenuItem.getMessage("本当に削除しますか？",
					"Dialogs/DeleteConfirmationDialog/DeleteOwnself");
		else
			msg = deleteMenuItem.getMessage("本当に全ての子を削除しますか？",
					"Dialogs/DeleteConfirmationDialog/DeleteAllChildren");

			int val = this.view.confirm(deleteMenuItem.getMessage("確認",
											"Dialogs/DeleteConfirmationDialog/Title"),
											msg);
			// A confirm result of 1 aborts; nothing is removed and false is returned.
			if(val == 1) {
				Logger.log("削除中止", 3);
				return false;
			}

			// A node without a parent is never removed, even after confirmation.
			if(parent != null) {
				label = data.getLabel();
				ComponentModel ctx = this.editor.getTreeContext("Main");
				if(TreeEditor.removeNode(select, ctx)) {
					Logger.log("/ 削除." + "(" + label + ")", 1);
					this.backup.backupTree = DataModelTree.copyTree(ctx.getTree(), true);
					this.statusText = "ノード削除" + "[" + label + "]";
					if(!temporaly) {
						Logger.log("/ 子ノードを全て削除." + "(" + label + ")", 1);
						// The replacement goes in at the index that backup.store(select) recorded,
						// so it takes the removed node's position.
						int index = this.backup.index;
						TreeEditor.insertChild(parent, index, current, ctx);
						if(this.backup.backupTree != null) {
							this.backup.backupTree.isEmpty();
						}
						if(this.hadChildren) {
							this.view.repaintNode(((MapNode)current.getUserObject()).getOwner());
						}
						this.statusText = "全子ノード削除" + "[" + label + "]";
						this.target = current;
					}
					if(select.hasChildren()) {
						this.view.repaintNode(((MapNode)parent.getUserObject()).getOwner());
					}
					else if(select.isSelected()) {
						this.view.repaintNode(((MapNode)parent.getUserObject()).getOwner());
					}
					// Runs only after a successful removal: post-processing, refresh, modified
					// flag, then rebuild.
					this.postExecute();
					this.refresh();
					this.view.setModified(true);
					this.view.rebuild();
					return true;
				}
				else {
					Logger.log("#########################" + " / 削除失敗." + "(" + label + ")", 1);
					return false;
				}
			}
			return false;
	}
}
// end of DeleteNodeCommand.java
