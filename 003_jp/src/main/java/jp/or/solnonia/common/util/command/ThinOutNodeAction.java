/*
 * Removes ("thins out") one node from the edit tree after the user confirms, and can put it back.
 * Execute chooses the target, records it and its parent in a NodeBackup, keeps the selected nodes
 * of a non-leaf target, asks for confirmation, removes through the layout and reports success from
 * TreeEditor.insertRight. Undo reads the same backup and node set. It either re-registers a
 * parentless node with the "Main" lock or reinserts it at its recorded index, and moves the kept
 * nodes back under it. Undo therefore depends on state written by an earlier execute.
 */
package jp.or.solnonia.common.util.command;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.resource.MessageBundle;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.edit.base.AbstractEditAction;
import jp.or.solnonia.common.util.edit.backup.NodeBackup;
import jp.or.solnonia.common.util.edit.action.EditAction;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 指定ノードの間引きを行う.
 */
public final class ThinOutNodeAction extends AbstractEditAction
    implements EditAction {

    /** バックアップ. */
    private NodeBackup backup = new NodeBackup();

    /** 葉でない間引き対象ノードから取得したノード集合. */
    private Set nodes = new HashSet();

    static {
        // メニューリソースを取得する.
        AppEnv.getUiResources().getBundle().getMenu("/Main/Desktop/MenuBar/Edit/ThinOut");
    }

    /**
     * ツリーからノードを間引きする.
     * @param fireup フラグ。
     * @return 実行結果。
     */
    @Override
    public final boolean execute(final boolean fireup) {
        ConfigSource target = null;
        boolean result = false;
		boolean sync = false;

        // 状態チェック
        if (!tree.isReady()) {
            return result;
        }

		if (node != null) {
			sync = true;
		}
		// An attached node takes precedence over the layout's current selection.
		target = layout.selected;
		if (sync) {
			target = node;
		}

		if (target == null) {
            return result;
        }

        // ノードが間引きの対象かどうかをチェック.
        if (!TreeEditor.canEdit(target)) {
            return result;
        }

        // バックアップにターゲットノードと親ノードを格納.
        backup.record(target);
        // The parent is cast to DocumentWindow, so a parent of another type throws
        // ClassCastException here. A null parent is allowed and makes undo take its
        // re-registration path.
        DocumentWindow parent =
            (DocumentWindow) target.getParentNode();
        backup.recordParent(parent);

        // 葉でない場合はノード集合を記録する.
        if (!target.isLeaf()) {
            // This set is what undo later reparents under the restored node.
            nodes =
                ((DocumentWindow) target).getSelectedNodes();
        }

        Labeled tempu = (Labeled) target.getUserObject();
        // 間引きを確認する.
        MessageBundle bundle =
            AppEnv.getUiResources().getBundle().getMenu("/Main/Desktop/MenuBar/Edit");
        String title = bundle.getString(
            "確認",
            "ThinOut/Dialogs/ThinOutConfirmationDialog/Title");

        String msg = bundle.getString(
            "本当に間引きますか？",
            "ThinOut/Dialogs/ThinOutConfirmationDialog/Message");

        int option = this.tree.showOptionDialog(title, msg);
        // Any answer other than OK, such as cancel or closing the dialog, aborts with false. The
        // backup and node set have already been recorded by this point.
        if (option != JOptionPane.OK_OPTION) {

            AppEnv.logAtLevel("間引き中止", 3);
            result = false;
            return result;
        }

        String tempUmsg = tempu.getLabel();
        ConfigSource child = null;
        boolean cabinet = false;
        Set t;
        Iterator it;
        // ルートを間引く場合は最初のノードを保持する.
        if (target.equals(
            tree.getLock("Main").getRoot())) {

            // The first element in the set's iteration order is kept so it can be relabelled and
            // selected after the root is thinned.
            t = ((DocumentWindow) target).getSelectedNodes();

            it = t.iterator();
            if (it.hasNext()) {
                child = (ConfigSource) it.next();
                cabinet = true;
            }
        }

        // ノードを削除する.
        ConfigSource select = null;
        select = this.tree.getSelection();
        // For a non-container target with a current selection, the selection is removed rather
        // than the target.
        if (select != null && !target.isContainer()) {
            this.layout.remove(select);
        } else {
            this.layout.remove(target);
        }

        // The success work below (logging, selection, naming, dirty flag) runs only when
        // insertRight returns true.
        if (TreeEditor.insertRight(target,
            this.layout.getRoot("Main"))) {
            AppEnv.logAtLevel(
                new StringBuilder()
                    .append("/ 間引き.(")
                    .append(tempUmsg)
                    .append(")")
                    .toString(), 1);

            // In the root case the kept child gets its label restored and becomes selected.
            // Otherwise the parent is selected, but only for a container target.
            if (cabinet) {
                AppEnv.logAtLevel("### ルート間引き後処理。", 1);

                this.tree.restoreLabel((Labeled) child.getUserObject());
                this.tree.selectNode(child);
            } else {
                // 親ノードを選択する.
                if (parent != null && target.isContainer()) {
                    this.tree.selectNode(parent);
                }
            }

            if (select != null) {
                this.layout.remove(select);
            }

            this.refresh();
            this.tree.setDirty(true);
            // For a target labelled "A", the name becomes "ノード間引き[A]".
            this.name =
                new StringBuilder()
                    .append("ノード間引き")
                    .append("[")
                    .append(tempUmsg)
                    .append("]").toString();
            result = true;
        } else {
            AppEnv.logAtLevel(
                new StringBuilder()
                    .append("/ 間引き失敗.(")
                    .append(tempUmsg)
                    .append(")")
                    .toString(), 1);
        }

        // Modified is set only on success; a failed or cancelled run leaves it as it was.
        if (result) {
            this.modified = true;
        }
        return result;
    }

    /**
     * 間引き取り消し.
     * @return 実行結果。
     */
    @Override
    public final boolean undo() {
        ConfigSource node =
            this.backup.node;
        int idx =
            this.backup.index;
        ConfigSource parent =
            this.backup.parent;
        boolean result = false;

        // 親ノードが無い場合はノードをマップに復活させる.
        if (parent == null) {
            Labeled userObj = (Labeled) node.getUserObject();

            // タイトルの復元
            this.tree.restoreLabel(userObj);

            MapLock lock = this.tree.getLock("Main");
            Map ulist = lock.getMap();
            TwmDataDirNode.collectInto(ulist, userObj);
            lock.addNode(node);
            lock.addLabel(userObj);
            this.modified = true;
            result = true;
        }

        // 記録したノードを復元ノードの下に戻す.
        Iterator it = null;
        if (this.nodes != null && !this.nodes.isEmpty()) {
            ConfigSource c = null;

            // Each kept node is placed just after the previous one's resulting index. If the first
            // lands at index 0, the next goes to index 1, and so on.
            int cIdx = 0;
            it = nodes.iterator();
            
            while (it.hasNext()) {
                c = (ConfigSource) it.next();
                TreeEditor.reparentAt(c, node, cIdx);
                cIdx = c.getChildIndex() + 1;
            }
        }

        // 親ノードの元の位置にノードを戻す.
        if (parent != null && !parent.isLeaf()) {
            DocumentWindow dwind =
                (DocumentWindow) parent;
            // An exception is printed and swallowed, so result stays false and modified is not
            // set.
            try {
                result =
                    TreeEditor.insertNode(dwind,
                        idx, node, this.tree.getLock("Main"));
                if (result) {
                    this.modified = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppEnv.logAtLevel(
            new StringBuilder()
                .append(" undoing thinOuting : result=")
                .append(result).toString(), 1);
        return result;
    }

    /**
     * コマンド名を取得する.
     * @return コマンド名。
     */
    @Override
    public final String getDisplayName() {
        String cName = "間引く";
        return cName;
    }


    /**
     * アクションコマンド名を取得する.
     * @return アクションコマンド名。
     */
    @Override
    public final String getActionName() {
        String t = "thinOutNode";
        return t;
    }

}
