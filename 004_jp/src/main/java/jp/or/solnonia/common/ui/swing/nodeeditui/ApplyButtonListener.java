/*
 * Commits the node editor's current edits when the apply button fires, leaving the dialog open and
 * still bound to its element.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyButtonListener implements  ActionListener
{
    private NodeEditDialog editor;

    ApplyButtonListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        this.editor.applyChanges();
    }
}
