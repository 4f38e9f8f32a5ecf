/*
 * Key listener on the text area of TWMTextAreaDialog that passes each key press and the dialog's
 * self reference to SwingDialogUtil.handleEscape.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class TextAreaKeyAdapter extends KeyAdapter {
    private TWMTextAreaDialog dialog;
    TextAreaKeyAdapter(TWMTextAreaDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
	SwingDialogUtil.handleEscape(dialog.self, e);
    }
}
