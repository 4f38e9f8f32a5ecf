package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class InlineEditKeyListener extends KeyAdapter {
    final NodeInlineEditor editor;

    InlineEditKeyListener(NodeInlineEditor instance) {
        this.editor = instance;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            // Tab commits the inline text first, then opens the detailed node editor.
            case KeyEvent.VK_TAB:
                AppEnvironment.logDebug("tab input detected. switch to detail edit.", 1);
                editor.clearSelection();
                editor.treeView.getUndoManager().execute("editNode", editor.element, null, true);
                break;
            // Undo runs only with the shortcut modifier held and when there is something to
            // undo.
            case KeyEvent.VK_Z:
                if ((AppIconProvider.isShortcutDown(e))
                        && (editor.undoManager.canUndo())) {
                    editor.undoManager.undo();
                    e.consume();
                }
                break;
            // Y redoes under the same conditions.
            case KeyEvent.VK_Y:
                if ((AppIconProvider.isShortcutDown(e))
                        && (editor.undoManager.canRedo())) {
                    editor.undoManager.redo();
                    e.consume();
                }
                break;
            default:
                break;
        }

        // Escape is checked on every key, including the keys handled above.
        SwingDialogUtil.runOnEscape(e, new DeferredCommitTask(this));
    }
}
