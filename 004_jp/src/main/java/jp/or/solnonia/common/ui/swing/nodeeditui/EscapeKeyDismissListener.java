/*
 * Calls the detail view's onEscapeKeyHit when Escape is pressed in the attached component. All
 * other keys have no effect.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Escapeキーの押下を詳細ビューに通知するリスナー。
 */
final class EscapeKeyDismissListener extends KeyAdapter {
    private TWMNodeDetailView detailView;

    EscapeKeyDismissListener(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            detailView.onEscapeKeyHit();
        }
    }
}
