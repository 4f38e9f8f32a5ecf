/*
 * Change listener that enables the depth spinner only while the table of contents box is checked,
 * and marks the options as modified.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TocCheckListener implements ChangeListener {
	private ExportOptionsPane pane;

	TocCheckListener(ExportOptionsPane mpane) {
		super();
		this.pane = mpane;
	}

	@Override
	public final void stateChanged(final ChangeEvent arg0) {
		this.pane.depthSpinner.setEnabled(this.pane.tocCheckBox.isSelected());
		this.pane.setModified(true);
	}
}
