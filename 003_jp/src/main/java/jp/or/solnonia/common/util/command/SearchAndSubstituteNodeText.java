/*
 * Runs a search-and-replace over tree nodes and can undo it. When the context object is a
 * SearchTarget, execute passes this object as the EditCallback to the target's apply, then calls
 * finish, refreshes the tree and marks it dirty. Each node handed to backupNode gets its state
 * captured into an insertion-ordered map keyed by node. Undo walks that map and restores each
 * captured state, so it can only revert nodes that went through backupNode before it.
 */
package jp.or.solnonia.common.util.command;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.EditCallback;
import jp.or.solnonia.common.util.edit.base.AbstractEditAction;
import jp.or.solnonia.common.util.edit.backup.NodeBackup;
import jp.or.solnonia.common.util.edit.action.EditAction;
import jp.or.solnonia.common.util.node.SearchTarget;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * ノードテキストの検索と置換.
 */
public final class SearchAndSubstituteNodeText extends AbstractEditAction implements EditCallback, EditAction {

    /** バックアップ. */
    private NodeBackup backup = new NodeBackup();

    /** 置換前のノードごとのバックアップ. */
    private Map backups = new LinkedHashMap();

    /**
     * EditActionを実行する.
     * @param fireup フラグ。
     * @return 実行結果。
     */
    @Override
    public final boolean execute(final boolean fireup) {
        boolean result = false;

        Object target = this.context;
        // Nothing happens unless the tree is ready and the context is a SearchTarget. In that case
        // execute returns false and leaves the modified flag untouched.
        if (tree.isReady() && target != null && target instanceof SearchTarget) {

            SearchTarget ct = (SearchTarget) target;
            String name = "ノードテキストの検索と置換";

            // The edit is begun before apply runs, and finish is called only after apply returns.
            tree.beginEdit();

            AppEnv.logDebug("/ ノードテキストの検索と置換.");

            ct.apply(this);
            ct.finish();

            this.refresh();
            this.tree.setDirty(true);
            AppEnv.logAtLevel("search & substitution succeeded.", 1);
            // The action's name is set only on the success path.
            this.name = name;
            result = true;
        }

        if (result) {
            this.modified = true;
        }

        return result;
    }


    /**
     * アクションの取り消し処理(アンドゥ）を実行する.
     * @return 実行結果。
     */
    @Override
    public final boolean undo() {
        // Returns true whenever the map exists, including when nothing was backed up.
        if (backups != null) {
            if (!backups.isEmpty()) {
                // Restores run in the order nodes were first backed up, because the map is a
                // LinkedHashMap. Entries with a null backup are skipped.
                Iterator it = backups.entrySet().iterator();
                Map.Entry temp;
                ConfigSource tempNode;
                NodeBackup tempBkup;
                while (it.hasNext()) {
                    temp = (Map.Entry) it.next();
                    tempNode = (ConfigSource) temp.getKey();
                    tempBkup = (NodeBackup) temp.getValue();
                    if (tempBkup != null) {
                        tempBkup.restore(tempNode);
                    }
                }

            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * コマンド名を取得する.
     * @return コマンド名。
     */
    @Override
    public final String getDisplayName() {
        return "ノードテキストの検索置換";
    }


    /**
     * アクションコマンド名を取得する.
     * @return アクションコマンド名。
     */
    @Override
    public final String getActionName() {
        return "searchAndSubstituteNodeText";
    }


    /**
     * ノードの検索置換実行前に現在の状態をバックアップする.
     * @param node バックアップするノード。
     */
    @Override
    public final void backupNode(final ConfigSource node) {
        // Null nodes are ignored. Backing up the same node twice replaces its earlier capture, so
        // undo restores the state taken at the later call.
        if (node != null && node instanceof ConfigSource) {
            NodeBackup temp = new NodeBackup();
            temp.capture(node);
            backups.put(node, temp);

            // The log line casts the user object to Labeled. A node whose user object is not
            // Labeled throws ClassCastException here, after its backup is already stored.
            AppEnv.logAtLevel(
                new StringBuilder()
                    .append("### Backup before replacement: node=")
                    .append(((Labeled) node.getUserObject()).getLabel())
                    .toString(),
                    1);
        }
    }


    /**
     * ツリーの表示を更新する.
     */
    @Override
    public final void refresh() {
        tree.refreshTree();
        tree.repaint();
    }


    /**
     * 対象ノードを選択状態にする.
     * @param node 選択ノード。
     */
    @Override
    public final void selectNode(final ConfigSource node) {
        node.setSelected(true);
    }

}
