/*
 * Opens a modal task editor for the node editor's current element when the task button is pressed,
 * doing nothing when no element or node is bound.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

//--- task editor invoker -----------------------------------------------
final class TaskEditButtonListener implements  ActionListener
{
    private NodeEditDialog editor;

    TaskEditButtonListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // show task dialog.
        final TWMUIViewTreeElemIntf treeElement;
        treeElement = this.editor.getTreeElement();
        final TWMNode node;
        // The node is fetched only when an element exists, avoiding a call on null.
        node = treeElement != null ? (TWMNode) treeElement.getUserObject() : null;
        if (treeElement != null && node != null)
        {
            // A new task dialog is created on each click and kept in taskDialog.
            this.editor.taskDialog = new TaskEditDialog();
            this.editor.taskDialog.showTaskInfo(treeElement);
            this.editor.taskDialog.setLocationRelativeTo(this.editor.self);
            this.editor.taskDialog.setResizable(false);
            // Because the dialog is modal, setVisible(true) blocks until the user closes it, so
            // dispose runs only afterwards and frees the window while taskDialog still holds the
            // reference.
            this.editor.taskDialog.setModal(true);
            this.editor.taskDialog.setVisible(true);
            this.editor.taskDialog.dispose();
        }
    }
}
