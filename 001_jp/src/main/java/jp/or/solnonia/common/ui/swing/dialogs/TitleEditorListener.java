/*
 * Marks the dialog modified on any insert, removal or attribute change in the document it listens
 * to, and logs each one at level 1. It sets the same setBodyModified flag as the body listener, so
 * a title edit isn't told apart from a body edit.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.core.Logger;

/**
 * タイトル用ペインの編集キャプチャ。
 * ここでは変化をキャプチャするのにとどめる
 *
 */
final class TitleEditorListener implements DocumentListener {
    private NodeEditDialog editor;
    
    
    TitleEditorListener(NodeEditDialog d) {
        editor = d;
    }
    
    public void removeUpdate(DocumentEvent changes) {
        Logger.log("title editorPane modified.", 1);
        editor.setBodyModified(true);
    }
    
    public void insertUpdate(DocumentEvent changes) {
        Logger.log("title editorPane modified.", 1);
        editor.setBodyModified(true);
    }
    
    public void changedUpdate(DocumentEvent changes) {
        Logger.log("title editorPane modified.", 1);
        editor.setBodyModified(true);
    }
    
}
