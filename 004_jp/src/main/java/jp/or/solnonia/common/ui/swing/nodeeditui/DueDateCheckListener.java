/*
 * Keeps the due-date spinner enabled exactly when its checkbox is ticked. When the box is ticked
 * while the spinner is still disabled, and the loaded task has a due date of 0, the spinner is
 * first reset to today's midnight.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 終了日のチェックボックスにチェックされたらSpinnerのEnabledを切り替えるリスナー
 *
 */
final class DueDateCheckListener implements ChangeListener {
    private TaskEditDialog owner;

    DueDateCheckListener(TaskEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // This test must come before setEnabled below, so the reset happens only on the change
        // from unticked to ticked.
        if (owner.dueDateCheck.isSelected() && !owner.dueDateSpinner.isEnabled()
                && owner.taskInfo != null && owner.taskInfo.getDueDate() == 0L)
            owner.dueDateSpinner.setValue(owner.today);
        owner.dueDateSpinner.setEnabled(owner.dueDateCheck.isSelected());
    }
}
