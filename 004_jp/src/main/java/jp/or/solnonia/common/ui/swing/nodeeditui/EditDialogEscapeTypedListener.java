/*
 * Asks the node editor to close when Escape arrives as a typed character rather than as a key
 * press; requestClose decides what closing involves.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EditDialogEscapeTypedListener extends KeyAdapter
{
    private NodeEditDialog editor;

    EditDialogEscapeTypedListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void keyTyped(final KeyEvent e)
    {
        // The key character is read from a key-typed event.
        final int keyCode;
        // The typed character is widened to int and compared with VK_ESCAPE, whose value equals
        // the Escape character code 27.
        keyCode = e.getKeyChar();
        switch (keyCode)
        {
        case java.awt.event.KeyEvent.VK_ESCAPE:
            this.editor.requestClose();
            break;
        default:
        }
    }
}
