/*
 * Treats every change to the document it listens to as a body modification. Insertions, removals
 * and attribute changes each log a debug line and then call setBodyModified(true).
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * 本文欄での文字列変更を、編集済みフラグに反映するリスナー。
 */
final class EditorDocumentListener implements DocumentListener {
    private NodeEditDialog editor;

    EditorDocumentListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        AppEnvironment.logDebug("editorPane modified.", 1);
        // Only sets the flag. Clearing it is done elsewhere, for example in ResetModifiedTask.
        editor.setBodyModified(true);
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        AppEnvironment.logDebug("editorPane modified.", 1);
        editor.setBodyModified(true);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        AppEnvironment.logDebug("editorPane modified.", 1);
        // changedUpdate reports attribute changes in styled documents, so edits that only change
        // style also count.
        editor.setBodyModified(true);
    }
}
