/*
 * Key listener that hands each key press in a TWMTextAreaDialog to SwingDialogUtil.handleEscape
 * together with the dialog's self reference.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class DialogKeyAdapter extends KeyAdapter {
    private TWMTextAreaDialog dialog;
    
    DialogKeyAdapter(TWMTextAreaDialog dialog) {
	this.dialog=dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
	SwingDialogUtil.handleEscape(dialog.self, e);
    }
}
