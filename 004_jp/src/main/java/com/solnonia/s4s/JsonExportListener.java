/*
 * Forwards each action event to the S4SApp's exportFile() with the format string "json", so the
 * attached menu item or button starts a JSON export.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Jsonエクスポートリスナー
 */
final class JsonExportListener implements ActionListener {
    private S4SApp app;
    /**
     * コンストラクタ
     * @param app APPオブジェクト
     */
    JsonExportListener(S4SApp app) {
        this.app = app;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.exportFile("json"); //$NON-NLS-1$
    }
}
