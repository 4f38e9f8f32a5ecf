/*
 * Acts as a visitor for a NodeWalker walk: each visited branch node whose System.UI.VirtualNode
 * Root attribute is true is added to a set supplied by the caller, unless it is the node the
 * visitor was built for. Leaf and plain visits do nothing. The set is filled in place, so the
 * caller reads the results from its own set after the walk.
 */
package jp.or.solnonia.common.util.treemodel;

import java.util.Set;

import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor2;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * コールバッククラス定義
 * 
 *
 */
final class RootNodeCollector implements NodeVisitor2 {
    /** 初期値 */
    private boolean result = false;
    
    /** 自身 */
    private TWMNode myNode = null;
    
    /** collected */
    private Set collected = null;
    
    
    /**
     * collected must be non-null; it is held by reference and filled in place.
     */
    RootNodeCollector(TWMNode myNd, Set collected) {
        myNode = myNd;
        this.collected = collected;
        result = false;
    }
    
    /**
     * 成功状態コード
     */
    @Override
    public final boolean isPruned() {
        // Returns true only when the most recently visited branch node was added to the set.
        return result;
    }

    @Override
    public final void reset() {
    }

    /**
     * 自身以外のrootノードを収集する。
     */
    @Override
    public final void visitBranch(TWMNode nd, NodeWalker walker) {
        // result is reset for every visited node. isPruned() therefore reflects only the last
        // node visited.
        boolean isRoot = nd.getBoolAttribute("System.UI.VirtualNode", "Root");
        result = false;
        if (isRoot) {
            // The node handed to the constructor is excluded by equals. Because results go into a
            // Set, a node that is reached twice is added once.
            if (!nd.equals(myNode)) {
                collected.add(nd);
                String linkedOriginalPath;
                linkedOriginalPath = nd.getAttribute("System.UI.VirtualNode", "LinkedOriginalPath");
                result = true;
            }
        }
    }

    @Override
    public final void visitLeaf(TWMNode nd, NodeWalker walker) {
    }

    @Override
    public final void visit(TWMNode nd) {
    }

    @Override
    public final void setData(Object callbackData) {
    }

    @Override
    public final Object getData() {
        return null;
    }
}
