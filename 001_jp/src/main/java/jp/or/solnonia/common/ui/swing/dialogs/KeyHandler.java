/*
 * Handles key presses in the inline editor. Tab ends the inline edit and opens the node in the
 * detail editor through the view's edit controller. Y or Z with the command modifier runs redo or
 * undo on the editor's undoManager. After the switch, every key event is also passed to
 * GuiUtils.runOnEscape along with a FallbackKeyAction.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class KeyHandler extends KeyAdapter {
    final InlineTextField editor;

    KeyHandler(final InlineTextField _ed) {
        editor = _ed;
    }

    @Override
    public final void keyPressed(final KeyEvent _e) {
        switch (_e.getKeyCode()) {
            case KeyEvent.VK_TAB:
                Logger.log("tab input detected. switch to detail edit.", 1);
                // finishInput runs first so that the edited text is on the node before the detail
                // editor opens it.
                editor.finishInput();
                editor.treeView.getEditController().invoke("editNode", editor.node, null, true);
                break;
            case KeyEvent.VK_Y:
                if (DrawingUtils.isCommandModifierDown(_e)) {
                    if (editor.undoManager.canRedo()) {
                        editor.undoManager.redo();
                        // The key is consumed only when a redo actually ran; otherwise the field's
                        // default handling still sees it.
                        _e.consume();
                    }
                }
                break;
            case KeyEvent.VK_Z:
                if (DrawingUtils.isCommandModifierDown(_e)) {
                    if (editor.undoManager.canUndo()) {
                        editor.undoManager.undo();
                        // Likewise, the key is consumed only when an undo ran.
                        _e.consume();
                    }
                }
                break;
        }
        GuiUtils.runOnEscape(_e, new FallbackKeyAction(this));
    }
}
