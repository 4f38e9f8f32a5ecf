/*
 * Change listener whose stateChanged has an empty body, so every change event it receives is
 * ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NoOpChangeListener implements ChangeListener{

	@Override
	public final void stateChanged(ChangeEvent e) {
		//do nothing.
	}

}
