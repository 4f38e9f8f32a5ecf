/*
 * Each time the task edit dialog is shown, this asks for keyboard focus on the dialog window
 * itself via requestFocusInWindow; TaskEditDialog registers it next to DialogKeyListener.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Dialogを表示したときにフォーカスをリクエストするリスナー
 *
 */
final class DialogShownListener extends ComponentAdapter {
    private TaskEditDialog owner;

    DialogShownListener(TaskEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void componentShown(ComponentEvent e) {
        owner.dialog.requestFocusInWindow();
    }
}
