/*
 * Key listener for TextSearchDialog that first passes the key to SwingDialogUtil.handleEscape and
 * then runs search when Enter is pressed.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class SearchKeyAdapter extends KeyAdapter {
    private TextSearchDialog dialog;
    SearchKeyAdapter(TextSearchDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
	SwingDialogUtil.handleEscape(dialog.selfRef, e);
	int keycode = e.getKeyCode();
	// Any key other than Enter only gets the escape handling.
	switch (keycode) {
	case KeyEvent.VK_ENTER:
	    dialog.search();
	    break;
	}
    }
}
