/*
 * Key listener for a TextSearchDialog that passes every key press, with the dialog's selfRef, to
 * SwingDialogUtil.handleEscape and does nothing else.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class EscapeKeyAdapter extends KeyAdapter {
    private TextSearchDialog dialog;
    EscapeKeyAdapter(TextSearchDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
	SwingDialogUtil.handleEscape(dialog.selfRef, e);
    }
}
