/*
 * Marks the ExcelExportPane modified whenever the thumbnail threshold spinner's value changes,
 * including the setValue call made by LoadSettingsTask.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * しきい値スピンボタンに変更があったときに呼び出すリスナです。
 * 
 */
final class ThumbThresholdChangeListener implements ChangeListener {

    private ExcelExportPane owner;

    ThumbThresholdChangeListener(ExcelExportPane owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.setModified(true);
    }
}
