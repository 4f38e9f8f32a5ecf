package jp.or.solnonia.common.util.edit.state;

import java.util.Set;

import jp.or.solnonia.common.ui.view.MapNodeView;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 *
 * Class UndoPosition <br>
 * コマンド処理開始時点ノード位置.<br>
 * <p>
 * ノード親子関係/ポジションの記録. <br>
 */
public final class UndoPosition {

    /**
     * アンカーノード.
     */
    public TreeNode anchorNode = null;

    /**
     *
     * contains the anchor node's parent.
     */
    public TreeNode parentNode = null;

    /**
     * 選択ノード群.
     */
    public Set selectedNodes = null;

    /**
     * アンカーノード位置.
     */
    public int anchorPos = -1;

    /**
     * 親ノード位置情報.
     *
     * <p>
     * 親ノードが設定していて、その方のコマンド実行に伴うオフセット値変更ある場合に設定.
     */
    public int parentPos = -1;

    /**
     * 親ノードのオフセット.
     */
    public int parentCol = -1;

    /**
     * ノード挿入時デフォルト位置.
     */
    public int defaultPos = PositionDefaults.DEFAULT_POS;

    /**
     * 無視ノード群.
     */
    private Set ignoredNodes = null;

    /**
     * アンカーノードのオフセット.
     */
    private int anchorCol = -1;

    /**
     * <p>
     * Sets the value of {@link #anchorNode} and saves its current position.
     * </p>
     */
    public final void setAnchorNode(TreeNode anchor) {
        // A null anchor leaves anchorPos and anchorCol at their previous values.
        anchorNode = anchor;
        if (anchor != null) {
            anchorPos = anchor.getIndex();
        }
        // The offset is read only from non-linked nodes, and those nodes have to be MapNodeView
        // instances.
        if (anchor != null && !anchor.isLinked()) {
            anchorCol = ((MapNodeView) anchor).getOffset();
        }
    }

    /**
     * <p>
     * Sets the value of {@link #parentNode}.
     * </p>
     */
    public final void setParentNode(TreeNode parent) {
        // Same rules as setAnchorNode. AddChildCommand overwrites parentPos afterwards, and
        // parentCol is the value its undo restores.
        this.parentNode = parent;
        if (parent != null) {
            parentPos = parent.getIndex();
        }
        if (parent != null && !parent.isLinked()) {
            parentCol = ((MapNodeView) parent).getOffset();
        }
    }

    /**
     * Replaces the node data from node to a copy of its.
     */
    public final boolean replaceContent(TreeNode j1) {
        // The data is copied into a fresh DataDirNode, so later edits to j1 do not change the
        // saved anchor. Returns false when j1 has no data.
        NodeLinkApi ndb = (NodeLinkApi) j1.getData();
        if (ndb != null && ndb instanceof NodeLinkApi) {
            DataDirNode n2 = new DataDirNode();
            ndb.copyTo(n2);
            TreeNode clone = j1.copy(true);
            clone.setData(n2);
            setAnchorNode(clone);
            setParentNode(j1.getParentNode());
            return true;
        }
        return false;
    }

    /**
     *
     * Restores the data from the internal anchor node.
     */
    public final boolean restoreContent(TreeNode j1) {
        // Returns false when no anchor was saved by replaceContent or setAnchorNode.
        if (anchorNode != null) {
            TreeNode src = anchorNode;

            NodeLinkApi ndb1 = (NodeLinkApi) ((NodeLinkApi) src.getData());
            NodeLinkApi ndb2 = (NodeLinkApi) ((NodeLinkApi) j1.getData());

            // Copies into j1's existing data object, so j1 keeps its place in the tree. j1 is then
            // marked dirty and redrawn.
            ndb2.copyFrom(ndb1);
            j1.setDirty(true);
            j1.refreshNode();
            return true;
        }
        return false;
    }
}
