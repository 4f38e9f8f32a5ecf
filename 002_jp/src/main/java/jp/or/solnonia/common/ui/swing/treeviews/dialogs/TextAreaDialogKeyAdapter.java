/*
 * Registered on the TextAreaDialog itself, it passes each key press and the dialog's self
 * reference to UiUtils.handleEscape.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

@SuppressWarnings("serial")
final class TextAreaDialogKeyAdapter extends KeyAdapter {
	private TextAreaDialog dialog = null;

	TextAreaDialogKeyAdapter(TextAreaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void keyPressed(KeyEvent keyevent) {
		UiUtils.handleEscape(dialog.self, keyevent);
	}
}
