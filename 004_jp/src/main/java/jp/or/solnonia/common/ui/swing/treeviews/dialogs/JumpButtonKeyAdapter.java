/*
 * Key listener on the jump button that passes each key press, with the node-by-id dialog's self
 * reference, to SwingDialogUtil.handleEscape.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class JumpButtonKeyAdapter extends KeyAdapter {
    private TWMSelectNodeByIdDialog dialog;
    JumpButtonKeyAdapter(TWMSelectNodeByIdDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
	SwingDialogUtil.handleEscape(dialog.self, e);
    }
}
