/*
 * Visitor that fills a map, supplied through setData before the walk, with each visited node keyed
 * by its id. It collects in the branch and leaf hooks rather than in visit, so under NodeWalker
 * the start node, every branch and every leaf are recorded. Nodes that share an id keep only the
 * last one visited.
 */
package jp.or.solnonia.common.util.treemodel;

import java.util.Map;

import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class NodeMapCollector
    implements NodeVisitor
{
    /**
     * Held as Object and cast to Map at each use, so a value that is not a Map fails with
     * ClassCastException at the first reset or hook call.
     */
    private Object map = null;

    /**
     * ノードコレクションマップの初期化.
     *
     * @param someobj 初期化に使うオブジェクト参照
     *
     */
    @Override
    public final void setData(final Object someobj){
        map = someobj;
    }

    @Override
    public final Object getData() {
        return map;
    }

    /**
     * マップを消去する.
     *
     */
    @Override
    public final void reset() {
        ((Map)map).clear();
    }

    /**
     * 子を持つノードの訪問を通知.
     *
     *<br />
     *
     * @param node 訪問したノード
     * @param parent 親ウォーカーオブジェクト参照
     *
     */
    @Override
    public final void visitBranch(final TWMNode node, final NodeWalker parent) {
        ((Map)map).put(node.getId(), node);
    }

    /**
     * 末端ノードの訪問を通知.
     *
     *<br />
     *
     * @param node 訪問したノード
     * @param parent 親ウォーカーオブジェクト参照
     *
     */
    @Override
    public final void visitLeaf(final TWMNode node, final NodeWalker parent) {
        ((Map)map).put(node.getId(), node);
    }

    @Override
    public final void visit(final TWMNode node) {
    }
}// end NodeMapCollector class
