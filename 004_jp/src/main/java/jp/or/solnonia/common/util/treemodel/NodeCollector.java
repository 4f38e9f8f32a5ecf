/*
 * Visitor that gathers nodes whose id is in a caller-supplied set into a caller-supplied result
 * set; both sets are shared by reference and the result set is filled in place. Through
 * NodeVisitor2 it also asks the walker to skip the children of any virtual root other than the
 * start node, so the walk stays inside the start node's own subtree.
 */
package jp.or.solnonia.common.util.treemodel;

import java.util.Set;

import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor2;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class NodeCollector
    implements NodeVisitor2
{
    /** 打ち切りフラグ. */
    private boolean pruned;

    /** 走査開始ノード. */
    private TWMNode startNode;

    /** 選別IDテーブル. */
    private Set ids;

    /** 採取したノードリスト. */
    private Set collected;

    /**
     * ノード走査実施クラスを初期化.
     *
     *<br />
     *
     * @param start 走査開始ノード
     * @param ids 選別IDテーブル
     * @param collected 採取したノードリスト
     *
     */
    NodeCollector(final TWMNode start, final Set ids, final Set collected) {
        this.startNode = start;
        this.ids = ids;
        this.collected = collected;
        this.pruned = false;
    }

    @Override
    public final boolean isPruned() {
        return this.pruned;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void visitBranch(final TWMNode n, final NodeWalker w) {
    }

    @Override
    public final void visitLeaf(final TWMNode n, final NodeWalker w) {
    }

    @Override
    public final void visit(final TWMNode node) {
        boolean isVirtual = false;
        isVirtual = DataDirNode.isVirtualRoot(node);
        // pruned is recomputed for every node, so a prune set for one virtual root does not carry
        // over to the next node visited.
        this.pruned = false;

        if (isVirtual) {
            if (!node.equals(startNode)) {
                this.pruned = true;
            }
        }

        // A pruned virtual root is still checked here and may be collected; only its children are
        // skipped. Because collected is a Set, visiting the same node twice records it once.
        if (ids.contains(node.getId())) {
            collected.add(node);
        }
    }// end "visit()"

    @Override
    public final void setData(Object o) {
    }

    @Override
    public final Object getData() {
        return null;
    }
}// end class NodeCollector
