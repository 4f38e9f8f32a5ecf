/*
 * Marks the ExcelExportPane modified on every insertion, removal or attribute change in the
 * insert-position field's document. Typing, deleting, and setText from LoadSettingsTask all count,
 * so any edit makes saveSettings write the label.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 「表挿入位置文字列」にテキストが入力された際に発生するリスナです。
 * 
 */
final class InsertPositionDocumentListener implements DocumentListener {

    /** 親インスタンス */
    private ExcelExportPane owner;

    /**
     * インスタンスを作成します。
     * @param owner 親インスタンス
     */
    InsertPositionDocumentListener(ExcelExportPane owner) {
        this.owner = owner;
    }
    @Override
    public final void removeUpdate(DocumentEvent e) {
        this.owner.setModified(true);
    }
    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.owner.setModified(true);
    }
    @Override
    public final void changedUpdate(DocumentEvent e) {
        this.owner.setModified(true);
    }
}
