/*
 * Routes the window's close button through the editor's requestClose, so closing by the title bar
 * follows the same path as Escape.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// window closing
final class EditDialogWindowListener extends WindowAdapter
{
    private NodeEditDialog editor;

    EditDialogWindowListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void windowClosing(final WindowEvent e)
    {
        this.editor.requestClose();
    }
}
