/*
 * Key listener on the Id text field of TWMSelectNodeByIdDialog; it hands each key press with the
 * dialog's self reference to SwingDialogUtil.handleEscape.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class SelectIdKeyAdapter extends KeyAdapter {
    private TWMSelectNodeByIdDialog dialog;
    SelectIdKeyAdapter(TWMSelectNodeByIdDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
	SwingDialogUtil.handleEscape(dialog.self, e);
    }
}
