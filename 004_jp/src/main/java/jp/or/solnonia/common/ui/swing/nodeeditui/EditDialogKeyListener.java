/*
 * Handles key presses in the node editor: Escape requests closing, Tab and, in single-line mode,
 * Enter move focus into whichever body editor the selected tab shows, and the shortcut key with Y
 * or Z redoes or undoes memo edits through the editor's undo manager.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

final class EditDialogKeyListener extends KeyAdapter
{
    private NodeEditDialog editor;

    EditDialogKeyListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void keyPressed(final KeyEvent e)
    {
        switch (e.getKeyCode())
        {
        case java.awt.event.KeyEvent.VK_ESCAPE:
            this.editor.requestClose();
            break;
        case java.awt.event.KeyEvent.VK_TAB:
            // Tab is consumed so Swing's focus traversal does not also move focus to the next
            // component.
            e.consume();
            if (this.editor.isBodyTabSelected())
            {
                this.editor.bodyEditor.requestFocus();
                AppEnvironment.logDebug("Send focus request to swing std body editor.",
                        1);
            }
            else
            {
                this.editor.visualEditor.requestFocus();
                AppEnvironment
                        .logDebug("Send focus request to jfx rich body editor.",
                                1);
            }
            break;
        case java.awt.event.KeyEvent.VK_ENTER:
            // Enter is intercepted only when the line-feed checkbox exists and is cleared; if it
            // is checked or absent, the event passes on to the focused component unconsumed.
            if (this.editor.lineFeedCheckBox != null && !this.editor.lineFeedCheckBox
                    .isSelected())
            {
                e.consume();
                if (this.editor.isBodyTabSelected())
                {
                    this.editor.bodyEditor.requestFocus();
                }
                else
                {
                    this.editor.visualEditor.requestFocus();
                }
            }
            break;
        //--- body specific key click
        case java.awt.event.KeyEvent.VK_Y:
            if (AppIconProvider.isShortcutDown(e))
            {
                // The event is consumed only when a redo or undo actually ran, so the keystroke is
                // left for other handlers when the history has nothing to replay.
                if (this.editor.memoUndoManager.canRedo())
                {
                    this.editor.memoUndoManager.redo();
                    e.consume();
                }
            }
            break;
        case java.awt.event.KeyEvent.VK_Z:
            if (AppIconProvider.isShortcutDown(e))
            {
                if (this.editor.memoUndoManager.canUndo())
                {
                    this.editor.memoUndoManager.undo();
                    e.consume();
                }
            }
            break;
        default:
        }
    }
}
