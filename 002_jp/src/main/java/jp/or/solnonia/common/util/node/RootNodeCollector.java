package jp.or.solnonia.common.util.node;

import java.util.Set;

import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.nodeapi.NodeStreamChecker;

/**
 * 起点以外の仮想ルートノードを検出し、セットに集める.
 */
final class RootNodeCollector implements NodeStreamChecker {
    /**
     * 起点ノード.
     */
    private NodeLinkApi origin = null;

    /**
     * list which contains roots detected.
     */
    private Set roots = null;

    /**
     * 発見フラグ.
     */
    private boolean found = false;


    /**
     * コンストラクタ.
     *
     * @param left 起点
     * @param right 収集したノードを入れるセット
     */
    RootNodeCollector(final NodeLinkApi left, final Set right) {
        this.origin = left;
        this.roots = right;
        found = false;
        return;
    }


    //--- getters/setters ---//
    /**
     * ステータスを返す.
     *
     * @return 直前に訪問したノードで発見したか
     */
    @Override
    public final boolean isFound() {
        return found;
    }

    /**
     * 何もしない.
     */
    @Override
    public final void reset() {

        // Does not clear roots, so repeated walks with the same collector accumulate nodes.
        return;
    }

    //-----------------------------------------------//
    // NodeStreamChecker
    //-----------------------------------------------//
    /**
     * ノードを訪問.
     *
     * @param node 対象ノード
     * @param ctx Walkerコンテキスト
     */
    @Override
    public final void visitNode(final NodeLinkApi node,
            final NodeWalker ctx) {
        // 仮想ルート： System.UI.VirtualNode ,  Key:Root , Value:true|false
        boolean root = node.getBooleanAttribute("System.UI.VirtualNode", "Root");

        // found is reset on every visit, so isFound reports only the most recent node.
        found = false;

        if (root) {
            // The starting node is excluded by equals, so any root equal to it is never collected.
            if (node.equals(this.origin) == false) {
                roots.add(node);

                node.getAttribute(
                        "System.UI.VirtualNode", "LinkedOriginalPath");

                found = true;
                return;
            }
        }
        return;
    }

    /**
     * ノードから離れるとき.
     *
     * @param node ノード
     * @param ctx ctx
     */
    @Override
    public final void leaveNode(final NodeLinkApi node,
            final NodeWalker ctx) {
        return;
    }

    /**
     * リンクを訪問した.
     *
     * @param link ノードリンク
     */
    @Override
    public final void visitLink(final NodeLinkApi link) {

        return;
    }

    /**
     * コンテキストをセット（何もしない）.
     *
     * @param obj オブジェクト
     */
    @Override
    public final void setContext(final Object obj) {
        return;
    }

    /**
     * コンテキストを取得.　（nullを返す）
     *
     * @return null
     */
    @Override
    public final Object getContext() {

        return (Object) null;
    }




}
