/*
 * Marks the dialog's body as modified whenever the document it listens to reports an insert, a
 * removal or an attribute change, and logs each one at level 1.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.core.Logger;

/**
 * 本文用ペインの編集キャプチャ
 *
 */
final class BodyDocumentListener implements DocumentListener {
    private NodeEditDialog editor;
    
    
    BodyDocumentListener(NodeEditDialog d) {
        editor = d;
    }
    
    public void removeUpdate(DocumentEvent changes) {
        Logger.log("editorPane modified.", 1);
        editor.setBodyModified(true);
    }
    
    public void insertUpdate(DocumentEvent changes) {
        Logger.log("editorPane modified.", 1);
        editor.setBodyModified(true);
    }
    
    /**
     * changedUpdate reports attribute changes rather than text changes, yet it still sets the
     * modified flag.
     */
    public void changedUpdate(DocumentEvent changes) {
        Logger.log("editorPane modified.", 1);
        editor.setBodyModified(true);
    }
    
}
