/*
 * Opens the template file chooser by calling ExcelExportPane.browseTemplatePath each time the
 * browse button fires an action event.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * テンプレートファイルの場所を指定する[参照]ボタンが押されたときに呼び出されるリスナです。
 * 
 */
final class BrowseTemplateActionListener implements ActionListener {

    private ExcelExportPane owner; // 親インスタンス

    BrowseTemplateActionListener(ExcelExportPane pane) {
        this.owner = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.browseTemplatePath();
    }
}
