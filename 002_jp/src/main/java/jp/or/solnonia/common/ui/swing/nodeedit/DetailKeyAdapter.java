/*
 * Key listener that hands each key press to UiUtils.onEscape, together with a runnable that closes
 * the owning DetailDialog.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class DetailKeyAdapter extends KeyAdapter {
	/**
	 * Package-visible because DetailCloseRunnable reads it to find the dialog to close.
	 */
	final DetailDialog owner;
	
	DetailKeyAdapter(final DetailDialog owner) {
		super();
		this.owner = owner;
	}// end of DetailKeyAdapter

	@Override
	public final void keyPressed(KeyEvent e) {
		UiUtils.onEscape(e, new DetailCloseRunnable(this));
		// KeyAdapter's own keyPressed is empty, so this call adds no behaviour.
		super.keyPressed(e);
	}
}
