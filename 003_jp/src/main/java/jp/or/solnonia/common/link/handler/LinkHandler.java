package jp.or.solnonia.common.link.handler;

import jp.or.solnonia.common.util.node.TwmDataDirNode;

//コンフィグ独自リンク　ハンドラインタフェース定義

public interface LinkHandler {
    /**
     * 処理可能か
     */
    public boolean isSupported(String linkValue);

    /**
     * 処理実行
     */
    public void handle(TwmDataDirNode node, Object option);

    /**
     * 利用法リスト
     */
    public String[] getNames();
}
