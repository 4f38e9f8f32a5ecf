/*
 * On each action event from the use-template checkbox, enables templateBox when the checkbox is
 * selected and disables it otherwise. It does not touch the modified flag.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 「雛形を使用する」チェックボックスに対するActionListenerクラス
 * 
 */
final class UseTemplateActionListener implements ActionListener {

    private ExcelExportPane owner;

    /**
     * リスナインスタンスを初期化します。
     * @param owner 呼び出し元のオブジェクト
     */
    UseTemplateActionListener(ExcelExportPane owner) {
        this.owner = owner;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.templateBox.setEnabled(this.owner.useTemplateCheckBox.isSelected());
    }
}
