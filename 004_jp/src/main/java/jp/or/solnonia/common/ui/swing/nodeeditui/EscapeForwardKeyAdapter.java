/*
 * Passes every key press to SwingDialogUtil.runOnEscape along with an EscapeDispatchTask that
 * reaches the detail view's onEscapeKeyHit.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * Escapeキー押下時に詳細ビューへ通知するキーアダプタ。
 */
final class EscapeForwardKeyAdapter extends KeyAdapter {

    /**
     * Package-visible so that EscapeDispatchTask can read it.
     */
    final TWMNodeDetailView detailView;

    EscapeForwardKeyAdapter(TWMNodeDetailView dv) {
        super();
        this.detailView = dv;
    }

    @Override
    public final void keyPressed(KeyEvent ke) {
        SwingDialogUtil.runOnEscape(ke, new EscapeDispatchTask(this));
        super.keyPressed(ke);
    }
}
