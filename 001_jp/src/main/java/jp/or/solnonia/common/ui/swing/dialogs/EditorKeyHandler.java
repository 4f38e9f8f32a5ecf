/*
 * Key handler for the title editor. Escape closes through handleEscape. Tab always moves focus to
 * the body editor of the selected tab, and Enter does the same when line feeds are not allowed.
 * Ctrl/Command+Z and +Y drive the title's own nodeNameUndoManager. A consumed event gets no
 * default handling, so Tab inserts no tab there and a blocked Enter inserts no line break.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;

/**
 * タイトル用ペインのショートカットキーと Enter / Tab キーの処理。
 *
 */
final class EditorKeyHandler extends KeyAdapter {
    private NodeEditDialog editor;
    
    
    EditorKeyHandler(NodeEditDialog r) {
        editor = r;
    }
    
    public final void keyPressed(KeyEvent e) {
        switch(e.getKeyCode()) {
        case KeyEvent.VK_ESCAPE:
            // if it come on down, close/via Escape.
            editor.handleEscape();
            return;
            
        // With no allowLineFeedCheck, or with it selected, Enter is left unconsumed and reaches
        // the title editor normally.
        case KeyEvent.VK_ENTER:
            // 改行許可チェックボックスが選択されていないときのみ
            if (editor.allowLineFeedCheck != null) {
                if (!editor.allowLineFeedCheck.isSelected()) {
                    // これ以降のEnterイベントを消費する。
                    e.consume();
                    if (editor.isStandardTabSelected()) {
                        editor.standardEditor.requestFocus();
                    } else {
                        editor.visualEditor.requestFocus();
                    }
                    return;
                }
            }
            break;
        case KeyEvent.VK_TAB:
            e.consume();
            if (editor.isStandardTabSelected()) {
                editor.standardEditor.requestFocus();
                Logger.log("Send focus request to swing std body editor.", 1);
            } else {
                editor.visualEditor.requestFocus();
                Logger.log("Send focus request to jfx rich body editor.", 1);
            }
            return;
            
        // Z with the modifier but nothing to undo is not consumed and falls through to the editor.
        case KeyEvent.VK_Z:
            if (DrawingUtils.isCommandModifierDown(e)) {
                if (editor.nodeNameUndoManager.canUndo()) {
                    editor.nodeNameUndoManager.undo();
                    e.consume();
                    return;
                } 
            }
            break;
            
        // Redo works on the title undo manager, which is separate from the body's
        // standardUndoManager.
        case KeyEvent.VK_Y:
            if (DrawingUtils.isCommandModifierDown(e)) {
                if (editor.nodeNameUndoManager.canRedo()) {
                    editor.nodeNameUndoManager.redo();
                    e.consume();
                } 
            }
            break;
        }
    }

}
