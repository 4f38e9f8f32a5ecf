/*
 * Forwards every action event to the S4SApp's showAboutBox(), so the component it is attached to
 * opens the about box.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * バージョン情報を開くリスナー
 */
final class AppRunListener implements ActionListener {
    private S4SApp app;
    /**
     * コンストラクタ
     * @param app APPオブジェクト
     */
    AppRunListener(S4SApp app) {
        this.app = app;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.showAboutBox();
    }
}
