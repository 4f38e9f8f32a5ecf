/*
 * Enables the undone-only checkbox of TextSearchDialog only while the task-node-only checkbox is
 * selected, updating on every state change of the latter.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TaskNodeOnlyChangeListener implements ChangeListener {
    private TextSearchDialog dialog;

    TaskNodeOnlyChangeListener(TextSearchDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent arg0) {
	// Disabling leaves the undone-only box's selected state as it was.
	dialog.undoneOnlyCheck.setEnabled(dialog.taskNodeOnlyCheck.isSelected());
    }

}
