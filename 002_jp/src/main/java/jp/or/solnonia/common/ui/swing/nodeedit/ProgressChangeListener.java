/*
 * Keeps the progress spinner enabled exactly while the progress checkbox is selected.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProgressChangeListener implements ChangeListener {
	private TaskEditDialog dialog = null;
	ProgressChangeListener(final TaskEditDialog owner) {
		this.dialog = owner;
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		// A checkbox's ChangeListener also fires on rollover and press, so this just copies the
		// state each time, and repeat calls are harmless.
		dialog.progressSpinner.setEnabled(dialog.progressBox.isSelected());
	}

}
