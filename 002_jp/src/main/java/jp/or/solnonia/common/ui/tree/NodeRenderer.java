package jp.or.solnonia.common.ui.tree;

import jp.or.solnonia.common.ui.swing.editmenu.animation.IntervalWorker;

/**
 * インタラクティブなノード描画のためのフロントエンド.
 */
public interface NodeRenderer {
    /**
     * レベルを返す.
     * @return レベル
     */
    int getLevel( );
    
    /**
     * アクティブならば、trueが返る. 
     * @return アクティブならばtrue
     */
    boolean isActive( );
    
    /**
     * リフレッシュする.
     */
    void refresh( );
    
    /**
     * ワーカーを設定する.
     * @param iw ワーカー
     */
    void setWorker( IntervalWorker iw );
    
    /**
     * 現在のラベル名を取得する.
     * @return ラベル名
     */
    String getLabel( );
}
