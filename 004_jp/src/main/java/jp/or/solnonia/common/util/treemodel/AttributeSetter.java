/*
 * Visitor that writes one fixed attribute key and value, given at construction, onto each node
 * passed to visit. Under NodeWalker this covers the start node and every branch and leaf below it,
 * because the walker calls visit for each of them. The branch, leaf and data hooks do nothing.
 */
package jp.or.solnonia.common.util.treemodel;

import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class AttributeSetter
    implements NodeVisitor
{
    private String key;
    private String value;

    /**
     * アトリビュートセッターを初期化.
     *
     * @param key セットするアトリビュートのキー
     * @param value セットするアトリビュート値
     *
     */
    AttributeSetter(final String key, final String value) {
        this.key = key;
        this.value = value;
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
        node.setAttribute(key, value);
    }

   @Override
   public final void setData(Object o) {
   }

   @Override
   public final Object getData() {
       return null;
   }
}// end "AttributeSetter class"
