/*
 * A TreeWalker whose node and leaf visits do nothing and both return false.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.walker.TreeWalker;
import jp.or.solnonia.common.ui.tree.TreeNode;

/** fake Visitor */
final class NoOpVisitor extends TreeWalker
{
    @Override
    public final boolean visitNode( TreeNode treeNode, int level )
    {
        return false;
    }

    @Override
    public final boolean visitLeaf(TreeNode treeNode, int level )
    {
        return false;
    }
}
