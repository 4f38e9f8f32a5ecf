/*
 * Marks the ExcelExportPane modified on every state change of the title-output checkbox, even in
 * timeline mode, where the checkbox is disabled.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 「タイトル出力」チェックボックスの状態が変更されたときに呼び出されるリスナです。
 * 
 */
final class OutputTitleStateListener implements ChangeListener {

    private ExcelExportPane owner;

    OutputTitleStateListener(ExcelExportPane owner) {
        this.owner = owner;
    }
    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.setModified(true);
    }
}
