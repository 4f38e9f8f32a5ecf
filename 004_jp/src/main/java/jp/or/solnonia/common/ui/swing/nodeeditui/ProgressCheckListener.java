/*
 * Enables the progress spinner exactly when the progress checkbox is ticked. saveTaskInfo reads
 * the same checkbox to decide whether the stored level is kept positive or negated.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 進捗率のCheckBoxにチェックした時SpinnerのEnabledを切り替えるリスナー
 *
 */
final class ProgressCheckListener implements ChangeListener {
    private TaskEditDialog owner;

    ProgressCheckListener(TaskEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        owner.progressSpinner.setEnabled(owner.progressCheck.isSelected());
    }
}
