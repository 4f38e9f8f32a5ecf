/*
 * Key handler on the node-name editor. Escape goes to the dialog's quit handling. Tab, and Enter
 * while line feeds are not allowed, are consumed so they insert nothing; instead they move focus
 * to whichever body editor tab is selected, the Swing pane or the visual editor.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.AppEnvironment;

final class NodeBodyKeyAdapter extends KeyAdapter {
	private jp.or.solnonia.common.ui.swing.nodeedit.NodeEditDialog dialog;
	NodeBodyKeyAdapter(jp.or.solnonia.common.ui.swing.nodeedit.NodeEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dialog.handleEscape();
		}
		if (e.getKeyCode() == KeyEvent.VK_TAB) {
			// Consuming the event keeps the tab character out of the name text.
			e.consume();
			if (dialog.isStandardEditorSelected()) {
				dialog.standardBodyEditor.requestFocus();
				AppEnvironment.logDebugAt("Send focus request to swing std body editor.", 1);
			} else {
				dialog.visualEditor.requestFocus();
				AppEnvironment.logDebugAt("Send focus request to jfx rich body editor.", 1);
			}
		}
		if (dialog.allowLineFeedBox != null && dialog.allowLineFeedBox.isSelected() != true) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				e.consume();
				if (dialog.isStandardEditorSelected()) {
					dialog.standardBodyEditor.requestFocus();
				} else {
					dialog.visualEditor.requestFocus();
				}
			}
		}
	}
}
