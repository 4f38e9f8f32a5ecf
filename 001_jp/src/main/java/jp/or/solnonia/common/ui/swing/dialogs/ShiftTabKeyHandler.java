/*
 * Key handler that calls handleEscape on Escape and sends focus to the title editor on Shift+Tab;
 * neither event is consumed.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.Logger;

/**
 * Escape と Shift+Tab のキー処理。
 *
 */
final class ShiftTabKeyHandler extends KeyAdapter {
    private NodeEditDialog editor;
    
    
    ShiftTabKeyHandler(NodeEditDialog r) {
        editor = r;
    }
    
    public final void keyPressed(KeyEvent e) {
        final int keyCode = e.getKeyCode();
        if ( keyCode == KeyEvent.VK_ESCAPE) {
            // if it come on down, close/via Escape.
            editor.handleEscape();
        }
        
        
        // Escape does not return early, but its key code can't also be Tab, so this check never
        // fires for it.
        if (keyCode == KeyEvent.VK_TAB) {
            int modifierEx = e.getModifiersEx();
            if ((modifierEx & KeyEvent.SHIFT_DOWN_MASK) != 0) {
                // and via ShiftDown.
                
                Logger.log("Tab+Shiftdown.", 1);
                // タイトルへとfocus移譲する
                editor.nodeNameEditor.requestFocus();
                return;
            }
            
        }
        
        
    }
}
