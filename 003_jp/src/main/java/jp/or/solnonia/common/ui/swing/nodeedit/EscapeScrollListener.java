/*
 * Key listener on the body scroll pane. When Escape is pressed it hides the owning edit dialog
 * through closeOnEscape, and it ignores every other key.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * ESCキーリスナ (スクロールパネル).
 */
final
class EscapeScrollListener
		extends
		KeyAdapter {

	EscapeScrollListener ( final NodeEditDialog owner ) {
		this.owner = owner;
	}

	private NodeEditDialog owner;

	@Override
	public final void keyPressed (KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
			this.owner.closeOnEscape ();
		}
	}

}
