/*
 * Marks an HtmlExportPane modified whenever the watched checkbox changes state. It reaches
 * setModified through the owner's self field, not through the owner itself.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * カスタマイズチェックボックスの変更時に呼び出されるリスナです。
 * 
 */
final class ParentStateListener implements ChangeListener {

    /** インスタンスへの参照 */
    private HtmlExportPane owner;

    /**
     * インスタンスを初期化します。
     * @param owner 呼び出し元
     */
    ParentStateListener(HtmlExportPane owner) {
        this.owner = owner;
    }

    /** イベントリスナメソッド */
    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.self.setModified(true);
    }
}
