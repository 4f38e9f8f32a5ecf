/*
 * Closes the owning DetailDialog when Escape is pressed on the component it is attached to. Other
 * keys are ignored.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ListEscapeKeyAdapter extends KeyAdapter {
	private DetailDialog owner;
	
	ListEscapeKeyAdapter(final DetailDialog owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void keyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			owner.close();
		}
	}

}
