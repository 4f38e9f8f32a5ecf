/*
 * Marks the ExcelExportPane modified whenever the join-cells checkbox changes state, whether the
 * user clicks it or LoadSettingsTask selects it.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * チェックボックス：セル結合状態変化に反応するリスナー
 * 
 */
final class JoinCellsStateListener implements ChangeListener {

    private ExcelExportPane owner;

    /**
     * リスナ生成
     * @param owner 親インスタンス
     */
    JoinCellsStateListener(ExcelExportPane owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.setModified(true);
    }
}
