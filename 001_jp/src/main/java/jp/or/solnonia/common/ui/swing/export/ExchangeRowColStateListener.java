/*
 * Marks the ExcelExportPane modified on every state change of the row/column swap checkbox,
 * including the setSelected call made while loading settings.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 「行列入換」チェックボックスの状態が変更されたときに呼び出されるリスナです。
 * 
 */
final class ExchangeRowColStateListener implements ChangeListener {

    private ExcelExportPane owner;

    /**
     * リスナインスタンスを初期化します。
     * @param owner オーナのオブジェクト
     */
    ExchangeRowColStateListener(ExcelExportPane owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.setModified(true);
    }
}
