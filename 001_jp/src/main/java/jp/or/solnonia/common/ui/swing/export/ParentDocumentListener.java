/*
 * Forwards each document event from a text field to HtmlExportPane.setModified(true). Insertions,
 * removals and attribute changes are all treated alike.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * テキストフィールドの内容が変更されたときに呼び出されるリスナです。
 * 
 */
final class ParentDocumentListener implements DocumentListener {

    /** インスタンスへの参照 */
    private HtmlExportPane owner;

    /**
     * インスタンスを初期化します。
     * @param owner 呼び出し元のインスタンス
     */
    ParentDocumentListener(HtmlExportPane owner) {
        this.owner = owner;
    }

    /**
     * イベントリスナメソッド
     * @param e DocumentEventオブジェクト
     */

    @Override
    public final void removeUpdate(DocumentEvent e) {
        // Deleting text counts as a change just as inserting it does. Clearing a field therefore
        // also marks the owner modified.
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
