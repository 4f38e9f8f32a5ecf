/*
 * Key listener that forwards each key press, with TextSearchDialog's selfRef, to
 * SwingDialogUtil.handleEscape; its code matches EscapeKeyAdapter.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class ReplaceFieldEscapeKeyAdapter extends KeyAdapter {
    private TextSearchDialog dialog;
    ReplaceFieldEscapeKeyAdapter(TextSearchDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
	SwingDialogUtil.handleEscape(dialog.selfRef, e);
    }
}
