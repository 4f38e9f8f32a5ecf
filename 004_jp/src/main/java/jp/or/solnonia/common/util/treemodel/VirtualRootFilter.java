/*
 * Visitor that strips a list of attribute names from each visited node. When stopAtVirtualRoot is
 * set, it also keeps the walk from entering virtual roots other than the start node. As a
 * NodeVisitor2 it reports that choice through isPruned, which NodeWalker reads right after
 * visiting a branch to decide whether to descend into its children.
 */
package jp.or.solnonia.common.util.treemodel;

import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor2;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class VirtualRootFilter
    implements NodeVisitor2
{
    /**
     * 走査打ち切りフラグ.
     */
    private boolean stopped;

    /**
     * 検出したVirtualRootを走査打ち切りポイントにするかを指定.
     */
    private boolean stopAtVirtualRoot;

    /**
     * 走査開始ノード.
     */
    private TWMNode startNode;

    /**
     * クリア対象の属性名.複数指定可能.
     */
    private String[] namesToRemove;

    /**
     * ctor.
     *
     * <br />
     *
     * @param stopAtVirtualRoot 検出したVirtualRootを走査打ち切りポイントにするかを指定
     * @param startNode 走査開始ノード
     * @param namesToRemove クリア対象の属性名.複数指定可能.引数は文字列配列
     *
     */
    VirtualRootFilter(
          final boolean stopAtVirtualRoot
        , final TWMNode startNode
        , final String[] namesToRemove
    ) {
        this.stopAtVirtualRoot = stopAtVirtualRoot;
        this.startNode = startNode;
        this.namesToRemove = namesToRemove;
        this.stopped = false;
    }

    /**
     * 走査の打ち切りフラグを参照.
     *
     *<br />
     *
     * @return true: 走査打ち切り
     *
     */
    @Override
    public final boolean isPruned() {
        return this.stopped;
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
        // A node counts as a virtual root when its System.UI.VirtualNode attribute Root reads
        // true.
        final boolean isVirtualRoot =
            node.getBoolAttribute("System.UI.VirtualNode", "Root");

        // Reset for every node, so a prune for one virtual root does not affect the next node
        // visited.
        this.stopped = false;

        if (this.stopAtVirtualRoot) {
            /**
             *  指定ノードがVirtualRootで、かつ走査開始ノードとは異なる場合
             */
            if (isVirtualRoot && !node.equals(this.startNode)) {
                this.stopped = true;
                // Returning here leaves a foreign virtual root's attributes untouched, as well as
                // skipping its children.
                return;
            }
        }

        // namesToRemove must not be null, since a for-each over a null array throws
        // NullPointerException; an empty array removes nothing.
        for(final String name : namesToRemove) {
            node.removeAttribute(name);
        }
    }// end "visit()"

   @Override
   public final void setData(Object o) {
   }

   @Override
   public final Object getData() {
       return null;
   }
}// end VirtualRootFilter
