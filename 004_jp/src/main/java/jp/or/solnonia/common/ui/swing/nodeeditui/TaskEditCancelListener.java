/*
 * Hides the task edit dialog when Cancel is pressed. Nothing here calls saveTaskInfo, and the next
 * showTaskInfo reloads every control from the node, so unsaved edits are dropped.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * キャンセルが押された時に閉じるだけのActionListener<br>
 * （キャンセル情報をタスクモデルに書き込む必要はない）
 *
 */
final class TaskEditCancelListener implements ActionListener {
    private TaskEditDialog owner;

    TaskEditCancelListener(TaskEditDialog owner) {
        this.owner = owner;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.dialog.setVisible(false);
    }
}
