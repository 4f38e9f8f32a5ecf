/*
 * Key handler for the search dialog that logs each pressed key code at debug level 1, then passes
 * the event to SwingDialogUtil.handleEscape with the dialog's selfRef.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class SearchKeyHandler extends KeyAdapter {
	private TextSearchDialog dialog;

	SearchKeyHandler(TextSearchDialog dialog) { this.dialog = dialog; }
    public final void keyPressed(KeyEvent ke) {
        AppEnvironment.logDebug("kc="+ke.getKeyCode()+" on SearchDialog.", 1);
        SwingDialogUtil.handleEscape(this.dialog.selfRef, ke);
    }
}
