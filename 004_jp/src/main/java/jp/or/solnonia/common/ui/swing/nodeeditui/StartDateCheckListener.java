/*
 * Keeps the start-date spinner enabled exactly when its checkbox is ticked. When the box is ticked
 * while the spinner is still disabled, and the loaded task has a start date of 0, the spinner is
 * first reset to today's midnight.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 開始日のチェックボックスにチェックされたらSpinnerのEnabledを変更するリスナー
 *
 */
final class StartDateCheckListener implements ChangeListener {
    private TaskEditDialog owner;

    StartDateCheckListener(TaskEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // The isEnabled test must run before setEnabled below, so the reset happens only on the
        // change from unticked to ticked.
        if (owner.startDateCheck.isSelected() && !owner.startDateSpinner.isEnabled()
                && owner.taskInfo != null && owner.taskInfo.getStartDate() == 0L)
            owner.startDateSpinner.setValue(owner.today);
        owner.startDateSpinner.setEnabled(owner.startDateCheck.isSelected());
    }
}
