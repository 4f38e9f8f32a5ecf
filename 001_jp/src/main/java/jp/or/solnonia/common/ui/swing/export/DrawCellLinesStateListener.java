/*
 * Marks the ExcelExportPane modified whenever the hidden, disabled cell-lines checkbox changes
 * state, for example when LoadSettingsTask selects it while loading.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * チェックボックス：セル線状態変化に反応するリスナー
 * 
 */
final class DrawCellLinesStateListener implements ChangeListener {

    private ExcelExportPane owner;

    /**
     * リスナ生成
     * @param owner 親インスタンス
     */
    DrawCellLinesStateListener(ExcelExportPane owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.setModified(true);
    }
}
