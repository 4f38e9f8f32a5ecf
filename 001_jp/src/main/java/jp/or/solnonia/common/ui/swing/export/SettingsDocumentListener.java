/*
 * Forwards each document event on a path text field to HtmlExportPane.setModified(true), treating
 * inserts, removals and attribute changes alike.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * パス文字列に変更が加わったときに呼び出されるリスナです。
 * 
 */
final class SettingsDocumentListener implements DocumentListener {

    /** インスタンスへの参照 */
    private HtmlExportPane owner;

    /**
     * インスタンスを初期化します。
     * @param owner 呼び出し元インスタンス
     */
    SettingsDocumentListener(HtmlExportPane owner) {
        this.owner = owner;
    }

    /**
     * イベントリスナメソッド
     * @param e DocumentEventオブジェクト
     */
    @Override
    public final void removeUpdate(DocumentEvent e) {
        // Any removal, including clearing the whole path, marks the owner modified in the same way
        // an insertion does.
        this.owner.setModified(true);
    }

    /**
     * イベントリスナメソッド
     * @param e DocumentEventオブジェクト
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.owner.setModified(true);
    }

    /**
     * イベントリスナメソッド
     * @param e DocumentEventオブジェクト
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        this.owner.setModified(true);
    }
}
