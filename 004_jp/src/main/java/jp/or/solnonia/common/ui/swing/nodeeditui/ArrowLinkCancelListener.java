/*
 * Closes an arrow-link edit dialog on any action by hiding the host's self component; the host is
 * fixed at construction, and nothing is written back to a model.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * アクション発生時にダイアログを非表示にするだけのリスナー（モデルの更新はしない）
 *
 */
final class ArrowLinkCancelListener implements ActionListener {
    private ArrowLinkEditDialog host;

    /**
     * 親ダイアログへの参照を保持する
     * @param host 親ダイアログへの参照
     */
    ArrowLinkCancelListener(ArrowLinkEditDialog host) {
        this.host = host;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        host.self.setVisible(false);
    }
}
