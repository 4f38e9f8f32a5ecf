package jp.or.solnonia.common.util.node.view;

import jp.or.solnonia.common.ui.icon.IconFrame;

/**
 * このインタフェースの実装クラスは、ノードのアイコン画像とそのオーバーレイを提供します。<br>
 */
public interface NodeDecoration {

    /**
     * 未選択時の画像フレームを取得します。<br>
     */
    IconFrame getNormalIcon();

    /**
     * 選択時の画像フレームを取得します。<br>
     */
    IconFrame getSelectedIcon();

    /**
     * このNodeDecorationがオーバーレイするNodeDecorationを取得します。<br>
     * @return 自インスタンスの上にオーバーレイされる NodeDecorationインスタンスです。
     */
    NodeDecoration getOverlay();
}
