/*
 * Deletes every child of the target through the inherited performDelete, with false as its second
 * argument. Undo swaps the trimmed target for the node kept in the inherited backup. The backup
 * node, its parent, its index, its saved data and the hadChildren flag all come from
 * DeleteNodeCommand and are read only in undo.
 */
package jp.or.solnonia.common.util.edit.command;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 子ノード全削除
 * 
 * 選択ノードの子を全て削除します。
 */
public final class DeleteAllChildNodeCommand extends
        DeleteNodeCommand {

    /**
     * 実行ができるかを調べ実行するメソッド.
     * 
     * @param recursive 未使用
     * @return true:実行された false:実行されなかった
     */
    @Override
    public boolean execute(final boolean recursive) {
        boolean success = false;
        // Done is set only when performDelete returns true; the recursive argument is not used.
        success = this.performDelete(this.target, false);
        if (success) {
            this.done = true;
        }
        return success;
    }

    @Override
    public boolean undo() {
        final GraphNode node = this.backup.node;
        final int idx = this.backup.index;
        final GraphNode parent = this.backup.parent;
        boolean success = false;
        // Undo acts only when the backed-up parent is not a leaf. It removes the current target
        // from the Main view, inserts the backup node at its saved index, then restores the saved
        // model data. For example, a target at index 1 is replaced by its backup at index 1.
        if (!parent.isLeaf()) {
            final ContentNode sb = (ContentNode) parent;
            try {
                if (TreeEditor.removeNode(this.target,
                                          editor
                                                  .viewFor("Main"))) {
                    Logger.log("stp1", 1);
                    Logger.log("remove succeeded.", 1);
                    success =
                            TreeEditor.insertChild(sb, idx, node,
                                                    editor
                                                       .viewFor("Main"));
                    DataModelTree.restoreNode(this.backup.savedData);
                    // 状態の復帰
                    if (this.hadChildren) {
                        Logger.log(" Recovering selected state. ",
                                1);
                        // When the node had children, selection moves to the restored node by the
                        // id read from the backup node's MapNode.
                        final String coreId =
                                ((MapNode) node.getData()).getId();
                        final String nowId =
                                ((MapNode) this.target.getData()).getId();
                        Logger.log("Id = " + nowId + " ,BackupedId = " +
                                coreId, 1);
                        this.editor.selectById(coreId);
                    }

                }
                // The done flag and a refresh follow only a successful reinsert. An exception is
                // printed, and whatever success value had been reached is returned.
                if (success) {
                    this.done = true;
                    this.refresh();
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        Logger.log(" undoing delete all child: result=" +
                success, 1);
        return success;
    }

    /**
     * IDを返す為のメソッド.
     * 
     * @return コマンド名
     */
    @Override
    public String getCommandName() {
        // Matches the deleteAllChildNode key in UndoManager's switch, which is how this class is
        // chosen.
        return "deleteAllChildNode";
    }

    /**
     * コマンドの説明を返す為のメソッド.
     * 
     * @return コマンドの説明
     */
    @Override
    public String getDescription() {
        return "指定したノードの子ノード全てを削除";
    }

    /**
     * コマンド表示名を返す為のメソッド.
     * 
     * @return コマンド表示名
     */
    @Override
    public String getDisplayName() {
        return "全ての子を削除";
    }
}
