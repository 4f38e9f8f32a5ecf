/*
 * Opens the settings dialog, with a null argument, whenever the action it listens to fires, by
 * forwarding the event to the S4SApp it was built with.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 設定ダイアログイベントリスナー
 */
final class AppCommandListener implements ActionListener {
    private S4SApp app;
    /**
     * コンストラクタ
     * @param app APPオブジェクト
     */
    AppCommandListener(S4SApp app) {
        this.app = app;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.showSettingsDialog(null);
    }
}
