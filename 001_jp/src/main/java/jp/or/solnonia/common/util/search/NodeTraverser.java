/*
 * Walks a node tree depth-first in pre-order. Each unfolded node goes to a NodeVisitor2 through
 * visit and then visitEnter, and is recorded in an insertion-ordered map from id to node. Folded
 * nodes below the start get visit and visitSkip but are neither recorded nor entered. A visitor
 * that is also a NodeFilter can stop descent below a node by reporting a match. A BindException
 * from the visitor ends the walk and propagates out of traverse.
 */
package jp.or.solnonia.common.util.search;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.or.solnonia.common.exception.BindException;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.util.search.tree.MapNode;
import jp.or.solnonia.common.util.search.tree.NodeFilter;
import jp.or.solnonia.common.util.search.tree.NodeVisitor2;

/**
 * 木構造ノード用トラバーサ。
 */
public final class NodeTraverser {
    /** コンストラクタ。 */
    public NodeTraverser() {
        reset();
    }

    /**
     * 現在の状態をリセットする。
     */
    public final void reset() {
        depth       = 0;
        visitor     = null;
        // visited is replaced, not cleared, so a map taken earlier from getVisited keeps its
        // contents. Without reset, entries pile up across traverse calls.
        visited     = new LinkedHashMap();
    }

    /** 探索中の深さ。 */
    private int              depth   = 0;
    /** 現在のノード。 */
    private MapNode             current = null;
    private HistoryBuffer           layout  = null;
    /** 訪ねたノードを蓄積するためのコレクション。 */
    private HashMap visited = null;
    
    /** 訪問処理。 */
    NodeVisitor2       visitor = null;

    /** 訪問中断フラグ。 */
    private boolean stopped = false;
    
    /**
     * 訪問済みノードマップを取得する。
     * 
     * @return 訪問済みノードマップ。
     */
    public final HashMap getVisited() {
        return visited;
    }
    
    /**
     * ノード単位での辿りを行う。
     * 
     * @param srcNode Traverseの始点となる基底木構造ノード。
     */
    public final synchronized void traverse(MapNode srcNode, NodeVisitor2 visitor) throws BindException {

        if (srcNode == null) {
            return;
        }

        // A folded start node produces no callbacks at all, unlike a folded child, which still
        // gets visit and visitSkip.
        if (srcNode.isFolded()) {
            return;
        }

        if (visitor == null) {
            return;
        }

        this.visitor = visitor;

        // 探索開始
        visitNode(srcNode);
    }

    private void visitNode(final MapNode node) throws BindException {
        if (node.isFolded()) {
            return;
        }
        
        if (stopped) {
            return;
        }
        
        if (visited != null) {
            // Keyed by id, so a later node with the same id replaces the earlier one but keeps its
            // place in the order.
            visited.put(node.getId(), node);
        }
        // 訪問
        visitor.visit(node);

        // ブランチに入る...
        visitor.visitEnter(node, this);

        if (visitor instanceof NodeFilter) {
            boolean isMatched = ((NodeFilter) visitor).isMatched();
            // A match prunes only this node's children; its siblings and the rest of the tree are
            // still walked.
            if (isMatched) {
                return;
            }
        }

        // 子ノードをスキャン
        MapNode[] children;
        // Every unfolded node is cast to DataModelTree here, and a null child array marks a leaf.
        if ((children = ((DataModelTree) node).getChildren()) == null) {
            return;
        }
        
        for (int i=0; i<children.length; i++) {
            MapNode child = children[i];
            if (child == null) {
                // A null entry ends the scan of this node's remaining children, not the whole
                // walk.
                Logger.log("Null node detected.", 2);
                return;
            }

            // 枝刈り
            if (child.isFolded()) {
                visitor.visit(child);
                visitor.visitSkip(child, this);
                // サブツリーは登らない。
            } else {
                depth++;

                // サブツリーを辿る。
                visitNode(child);

                depth--;
            }
        }
    }
    
    public final void stop(boolean flag) {
        // While stopped, this instance skips every later node, and reset does not clear the flag.
        stopped = flag;
    }
}
