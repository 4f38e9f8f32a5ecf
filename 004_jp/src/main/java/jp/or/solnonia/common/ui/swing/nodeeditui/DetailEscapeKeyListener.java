/*
 * Forwards Escape presses on the component it is attached to into the detail view's
 * onEscapeKeyHit, and ignores every other key.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Escapeキーの押下を詳細ビューに通知するリスナー。
 */
final class DetailEscapeKeyListener extends KeyAdapter {
    private TWMNodeDetailView detailView;

    DetailEscapeKeyListener(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            detailView.onEscapeKeyHit();
        }
    }
}
