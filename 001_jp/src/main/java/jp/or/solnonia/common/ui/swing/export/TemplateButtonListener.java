/*
 * Forwards a press of the template button to HtmlExportPane.chooseFile, always passing the fixed
 * argument "Template" and ignoring the event itself.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * [テンプレート]ボタン押下により呼び出されるリスナです。
 * 
 */
final class TemplateButtonListener implements ActionListener {

    private HtmlExportPane owner;

    /**
     * インスタンスを初期化します。
     * @param dialog 主ダイアログのインスタンス
     */
    TemplateButtonListener(HtmlExportPane dialog) {
        this.owner = dialog;
    }

    /**
     * イベントリスナメソッド
     * @param e イベントオブジェクト
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.chooseFile("Template");
    }
}
