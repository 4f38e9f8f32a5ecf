package jp.or.solnonia.common.ui.tree;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

/**
 * ツリーノードが選択されたときに通知を受け取るinterface。
 *
 */
public interface SelectionListener {
    /**
     * ノードが選択されたときに呼び出されます。
     */
    void onNodeSelected(TWMUIViewTreeElemIntf selectedNode);
}
