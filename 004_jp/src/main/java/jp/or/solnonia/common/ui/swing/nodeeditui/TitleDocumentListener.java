/*
 * Treats every change to the title document as a modification. Each change logs a debug line and
 * calls setBodyModified(true), the same flag that body edits set.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * 表題欄での文字列変更を、編集済みフラグに反映するリスナー。
 */
final class TitleDocumentListener implements DocumentListener {
    private NodeEditDialog editor;

    TitleDocumentListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        AppEnvironment.logDebug("title editorPane modified.", 1);
        // A title change alone is enough to mark the node as modified.
        editor.setBodyModified(true);
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        AppEnvironment.logDebug("title editorPane modified.", 1);
        editor.setBodyModified(true);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        AppEnvironment.logDebug("title editorPane modified.", 1);
        // Attribute-only changes reported by styled documents count as well.
        editor.setBodyModified(true);
    }
}
