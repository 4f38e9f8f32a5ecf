/*
 * Keeps the undone-task checkbox of a SearchDialog enabled only while the task-node-only checkbox
 * is selected, re-checking this on every change event.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EnableToggleListener implements ChangeListener {
    private SearchDialog dialog;

    EnableToggleListener(SearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void stateChanged(ChangeEvent changeevent) {
        dialog.undoneTaskCheck.setEnabled(dialog.taskNodeOnlyCheck.isSelected());
    }
}
