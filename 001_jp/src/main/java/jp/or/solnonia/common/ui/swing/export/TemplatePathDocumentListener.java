/*
 * Marks the ExcelExportPane modified on every change to the template path text. The change can
 * come from typing, from browseTemplatePath, or from LoadSettingsTask.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * テンプレートのパス文字列変更を検出するリスナオブジェクトです。
 * 
 */
final class TemplatePathDocumentListener implements DocumentListener {

    /** 親インスタンス */
    private ExcelExportPane owner;

    /** インスタンスを構築します。 */
    TemplatePathDocumentListener(ExcelExportPane owner) {
        this.owner = owner;
    }

    /**
     * イベントリスナメソッド
     * @param e 変更イベント
     */
    @Override
    public final void removeUpdate(DocumentEvent e) {
        // Removals count too, so clearing the path before typing a new one also sets the flag.
        this.owner.setModified(true);
    }

    /**
     * イベントリスナメソッド
     * @param e 変更イベント
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.owner.setModified(true);
    }

    /**
     * イベントリスナメソッド
     * @param e 変更イベント
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        this.owner.setModified(true);
    }

}
