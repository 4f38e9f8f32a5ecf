/*
 * Marks the task edit dialog as modified when the watched component reports any property change.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class DoneChangeListener implements PropertyChangeListener {
	private TaskEditDialog dialog = null;
	DoneChangeListener(final TaskEditDialog owner) {
		this.dialog = owner;
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		// OkActionListener saves only when this flag is true.
		dialog.modified = true;
	}

}
