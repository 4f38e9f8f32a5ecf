/*
 * Key handler for the body editor: Ctrl/Command+Z and +Y drive standardUndoManager, Escape closes
 * through handleEscape, and Shift+Tab sends focus back to the title editor. Before each undo or
 * redo it asks the dialog to start a composite edit. An event is consumed only when an undo or
 * redo actually ran, so otherwise the key reaches the editor.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;

/**
 * ショートカットキーアクセス。
 * 本文にフォーカスがある場合のショートカットキー操作を行う
 *
 */
final class BodyKeyHandler extends KeyAdapter {
    private NodeEditDialog editor;
    
    
    BodyKeyHandler(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        int modifierEx;
        final int keyCode = e.getKeyCode();
        
        switch(keyCode) {
        
        // startBodyCompositionIfNeed runs on every Z press, even without the modifier and even
        // when nothing can be undone.
        case KeyEvent.VK_Z:
            // コンポジットでキャプチャ
            editor.startBodyCompositionIfNeed("BodyUndo", editor.standardUndoManager);
            if (DrawingUtils.isCommandModifierDown(e)) {
                if (editor.standardUndoManager.canUndo()) {
                    editor.standardUndoManager.undo();
                    e.consume();
                } 
            }
            
            break;
            
        case KeyEvent.VK_Y:
            // コンポジットでキャプチャ
            editor.startBodyCompositionIfNeed("BodyRedo", editor.standardUndoManager);
            // Y mirrors Z: a redo with nothing pending leaves the event unconsumed.
            if (DrawingUtils.isCommandModifierDown(e)) {
                if (editor.standardUndoManager.canRedo()) {
                    editor.standardUndoManager.redo();
                    e.consume();
                } 
            }
            break;
        
        case KeyEvent.VK_ESCAPE:
            // if it come on down, close/via Escape.
            editor.handleEscape();
            return;
            
        case KeyEvent.VK_TAB:
            
            modifierEx = e.getModifiersEx();
            // Plain Tab is neither handled nor consumed here; only Shift+Tab moves focus.
            if ((modifierEx & KeyEvent.SHIFT_DOWN_MASK) != 0) {
                // and via ShiftDown.
                
                Logger.log("Tab+Shiftdown.", 1);
                // タイトルへとfocus移譲する
                editor.nodeNameEditor.requestFocus();
            }
            break;
        }
    }
    
}
