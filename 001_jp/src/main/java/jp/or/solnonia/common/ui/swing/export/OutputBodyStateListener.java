/*
 * Marks the ExcelExportPane modified on every state change of the body-output checkbox, including
 * the setSelected call made by LoadSettingsTask while loading.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 「本文出力」チェックボックスの状態が変更されたときに呼び出されるリスナです。
 * 
 */
final class OutputBodyStateListener implements ChangeListener {

    private ExcelExportPane owner;

    /**
     * リスナインスタンスを初期化します。
     * @param owner 呼び出し元クラスのインスタンス
     */

    OutputBodyStateListener(ExcelExportPane owner) {
        this.owner = owner;
    }
    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.setModified(true);
    }
}
