/*
 * Registered on the dialog's text area, it hands each key press there to UiUtils.handleEscape
 * along with the owning dialog's self reference.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

@SuppressWarnings("serial")
final class TextAreaKeyAdapter extends KeyAdapter {
	private TextAreaDialog dialog = null;

	TextAreaKeyAdapter(TextAreaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
    public final void keyPressed(KeyEvent keyevent) {
		UiUtils.handleEscape(dialog.self, keyevent);
	}
}
