/*
 * Same Escape handling as the scroll-pane listener, but attached to the body text area. Escape
 * pressed while the text has focus hides the owning dialog.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * ESCキーリスナ (テキストエリア).
 */
final
class EscapeTextListener
		extends
		KeyAdapter {

	EscapeTextListener ( final NodeEditDialog owner ) {
		this.owner = owner;
	}

	private NodeEditDialog owner;


	@Override
	public final void keyPressed (KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
			this.owner.closeOnEscape ();
		}
	}

} // --- END KeyAdapter.
