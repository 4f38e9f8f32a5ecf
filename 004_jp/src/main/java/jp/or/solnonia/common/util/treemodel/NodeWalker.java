/*
 * Depth-first traversal that drives a NodeVisitor over a tree. walk stores the visitor and enters
 * the private recursive visit. For each branch, visit calls the visitor's visit and then
 * visitBranch; for each leaf child it calls visit and then visitLeaf, and it recurses into
 * children that are branches. A NodeVisitor2 can report pruned to skip the current branch's
 * children, and setStopped ends further branch visits.
 */
package jp.or.solnonia.common.util.treemodel;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.or.solnonia.common.exception.TreeWalkException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor2;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ノード走査オブジェクト.
 *
 * <br />
 *
 */
public final class NodeWalker {
    NodeVisitor visitor = null;
    private int depth = 0;

    /**
     * Keyed by node id, so branches that share an id keep only the last one; leaves are never
     * recorded. reset replaces it with a fresh map.
     */
    private HashMap visitedNodes = null;

    /** 走査打ち切りフラグ. */
    private boolean stopped = false;

    /**
     * 中断のあとのリセットがないと　visitedNodes が初期化されない.
     */
    public NodeWalker() {
        reset();
    }

    /**
     * Clears depth, the visitor and the visited cache, but leaves the stopped flag as it is.
     */
    public final void reset() {
        depth = 0;
        visitor = null;
        visitedNodes = new LinkedHashMap();
    }// reset

    /**
     * 確認済みノードのキャッシュを取得.
     *<br />
     *
     * @return(HashMap)キャッシュコレクション
     *
     */
    public final HashMap getVisited() {
        return this.visitedNodes;
    }

    /**
     * ツリーのウォーク処理.
     *
     *<br />
     *
     * @param node 参照ノード
     * @param aVisitor 走査制御オブジェクト
     * @throws TreeWalkException ツリー走査例外
     *
     */
    public synchronized final void walk(final TWMNode node, final NodeVisitor aVisitor)
        throws TreeWalkException {
        // A null or leaf start node ends the walk at once, so the visitor never sees it.
        if (node == null || node.isLeaf()) {
            return;
        }

        if (aVisitor == null) {
            return;
        }
        visitor = aVisitor;
        visit(node);
    }

    private void visit(final TWMNode node) throws TreeWalkException {
        TWMNode[] children = null;
        if (node.isLeaf()) {
            return;
        }

        // stopped is checked only here, on entry to a branch, so leaves in a parent's child loop
        // are still visited after a stop.
        if (stopped) {
            return;
        }

        if (visitedNodes != null) {
            visitedNodes.put(node.getId(), node);
        }

        visitor.visit(node);
        visitor.visitBranch(node, this);

        // 走査打ち切りを返すビジターの場合
        if (visitor instanceof NodeVisitor2) {
            // The prune check comes after visit and visitBranch, so the pruned node itself is
            // always visited; only its children are skipped.
            if (((NodeVisitor2)visitor).isPruned()) {
                return;
            }
        }

        // Branch nodes must be DataDirNode instances, or this cast throws ClassCastException.
        if ((children = ((DataDirNode)node).toChildArray()) != null) {
            for(int i = 0; i < children.length; i++) {
                final TWMNode child = children[i];
                if (child == null) {
                    AppEnvironment.logDebug("Null node detected.", 2);
                    // A null child ends this branch's loop, so its later siblings are not visited,
                    // while the parent's loop carries on.
                    return;
                } else if (child.isLeaf()) {
                    visitor.visit(child);
                    visitor.visitLeaf(child, this);
                } else {
                    // 子を持つノードは再帰的に走査する
                    depth++;
                    visit(child);
                    depth--;
                }
            }
        }
    }// end of visit(TWMNode) method

    /**
     * 走査打ち切りフラグをセット.
     * (注意) 通常は子ノードも同じノード走査クラスを使って走査を行うため
     *        ルート（開始）ノードの親ノードに対して本フラグを立てるのみでは不十分
     *        な場合が多いので注意
     *
     *<br />
     *
     * @param doStop 真の場合走査打ち切り
     *
     */
    public final void setStopped(final boolean doStop) {
        this.stopped = doStop;
    }
}// end class NodeWalker
