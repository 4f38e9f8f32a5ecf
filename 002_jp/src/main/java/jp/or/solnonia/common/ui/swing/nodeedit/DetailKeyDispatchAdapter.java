/*
 * Key listener that passes each key press, together with the detail dialog's editDialog, to
 * UiUtils.handleEscape.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class DetailKeyDispatchAdapter extends KeyAdapter {
	private DetailDialog owner;

	DetailKeyDispatchAdapter(final DetailDialog owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void keyPressed(KeyEvent e) {
		UiUtils.handleEscape(owner.editDialog, e);
	}
}
