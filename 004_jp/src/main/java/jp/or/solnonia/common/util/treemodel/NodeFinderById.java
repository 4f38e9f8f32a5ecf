/*
 * Visitor that looks for the node whose id equals a target string, or whose name does too when
 * matchName is set, and records it as the found node that getData returns. On a match it sets the
 * stop flag of the walker passed to its constructor. That walker must be the one running the walk
 * for the search to end early.
 */
package jp.or.solnonia.common.util.treemodel;

import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class NodeFinderById
    implements NodeVisitor
{
    /**
     * 発見ノード参照.
     */
    private TWMNode found;

    /**
     * 検索対象ID.
     */
    private String targetId;

    /**
     * ウォーカー際の停止制御に使う
     */
    private NodeWalker walker;

    /**
     * ノード名をターゲットIDとして比較を行うかどうか.
     */
    private boolean matchName;

    NodeFinderById(String targetId, NodeWalker walker, boolean matchName) {
        this.targetId = targetId;
        this.walker = walker;
        this.matchName = matchName;
        this.found = null;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void visitBranch(final TWMNode node, final NodeWalker parent) {
    }

    @Override
    public final void visitLeaf(final TWMNode node, final NodeWalker parent) {
    }

    @Override
    public final void visit(final TWMNode node) {
        String id = null;

        id = node.getId();
        if (id != null) {
            if (id.equals(this.targetId)) {
                setData(node);
                // NodeWalker checks this flag only when it enters a branch, so leaf siblings
                // already in its loop are still visited afterwards.
                walker.setStopped(true);
            }
        }

        // The name test runs after the id test, so when a node's name matches it replaces any node
        // found so far.
        if (matchName) {
            id = node.getName();
            if (id != null) {
                if (id.equals(this.targetId)) {
                    setData(node);
                    walker.setStopped(true);
                }
            }
        }
    }// end "visit()"

   /**
    * 発見ノードをセット.
    *
    * <br />
    *
    * @param node
    *
    */
    @Override
    public final void setData(Object node) {
       this.found = (TWMNode)node;
    }

   @Override
   public final Object getData() {
       return this.found;
   }
}// end class NodeFinderById
