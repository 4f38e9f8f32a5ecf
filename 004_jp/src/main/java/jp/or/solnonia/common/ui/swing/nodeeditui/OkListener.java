/*
 * Handles OK. When a tree view is attached, it first records an editNode step on that view's undo
 * manager for the edited element. It then saves the task info and hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OKが押された時に、モデルにデータを再生成して閉じる ActionListener<br>
 * モデルの保存処理は
 * {@link TaskEditDialog#saveTaskInfo()}を呼び出す。
 *
 */
final class OkListener implements ActionListener {
    private TaskEditDialog owner;

    OkListener(TaskEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The undo call comes before saveTaskInfo, so it runs while the node still holds its
        // earlier task info. It is made even when saveTaskInfo then writes nothing.
        if (owner.treeView != null) {
            owner.treeView.getUndoManager().execute("editNode", owner.treeElement, null, false,
                    "modify task-info.", true);
        }
        owner.saveTaskInfo();
        owner.dialog.setVisible(false);
    }
}
