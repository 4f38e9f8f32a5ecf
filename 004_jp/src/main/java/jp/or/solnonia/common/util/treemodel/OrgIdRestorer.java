/*
 * Visitor that gives each node DataDirNode reports as virtual the id stored in its
 * System.UI.VirtualNode attribute OrgNodeId. Other nodes are left unchanged. Because the work
 * happens in visit, NodeWalker applies it to the start node, every branch and every leaf.
 */
package jp.or.solnonia.common.util.treemodel;

import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class OrgIdRestorer implements NodeVisitor {
    OrgIdRestorer() {
        super();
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
        final boolean isVirtual = DataDirNode.isVirtualNode(node);
        if (isVirtual) {
            final String orgId = node.getAttribute("System.UI.VirtualNode", "OrgNodeId");
            // If the attribute is absent, the id becomes whatever getAttribute returns for a
            // missing key.
            node.setId(orgId);
        }
    }// end "visit()"

   @Override
   public final void setData(Object o) {
   }

   @Override
   public final Object getData() {
       return null;
   }
}// end class OrgIdRestorer
