/*
 * Handles the button that commits pending edits and closes the node editor: it applies only when
 * something changed, then detaches the edited element and hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//--- button handlers ---------------------------------------------------
final class ApplyAndCloseListener implements  ActionListener
{
    private NodeEditDialog editor;

    ApplyAndCloseListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        this.editor.applyIfModified();
        // Clearing the element after applying makes the change listeners, which check it for null,
        // stop writing to the node.
        this.editor.treeElement = null;
        this.editor.self.setVisible(false);
    }
}
