/*
 * Marks the ExcelExportPane modified on any state change of the use-template checkbox, including
 * the setSelected call made while loading settings.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 「雛形を使用する」チェックボックスに変更があったときに呼び出されるリスナです。
 * 
 */
final class UseTemplateStateListener implements ChangeListener {

    private ExcelExportPane owner;

    /**
     * リスナインスタンスを初期化します。
     * @param owner 呼び出し元のオブジェクト
     */
    UseTemplateStateListener(ExcelExportPane owner) {
        this.owner = owner;
    }
    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.setModified(true);
    }
}
