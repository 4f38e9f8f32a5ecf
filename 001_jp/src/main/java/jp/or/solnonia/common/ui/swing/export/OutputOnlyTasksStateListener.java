/*
 * Marks the ExcelExportPane modified whenever the hidden tasks-only checkbox changes state. That
 * happens when LoadSettingsTask applies the stored OutputOnlyTasks flag.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 「タスクノードのみ出力」チェックボックスの状態が変化したのを検知し通知するリスナオブジェクトです。
 * 
 */
final class OutputOnlyTasksStateListener implements ChangeListener {

    private ExcelExportPane owner;

    /**
     * インスタンスを初期化します。
     * @param owner 呼び出し元のオブジェクト
     */
    OutputOnlyTasksStateListener(ExcelExportPane owner) {
        this.owner = owner;
    }
    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.setModified(true);
    }
}
