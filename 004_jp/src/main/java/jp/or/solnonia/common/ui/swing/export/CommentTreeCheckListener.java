/*
 * Each change event it receives calls setModified(true) on the export options pane stored at
 * construction.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 設定値の変更を記録する変更リスナ */
final class CommentTreeCheckListener implements ChangeListener {
	private ExportOptionsPane pane;

	CommentTreeCheckListener(ExportOptionsPane mpane) {
		super();
		this.pane = mpane;
	}

	@Override
	public final void stateChanged(final ChangeEvent arg0) {
		// The event argument is never read, so every notification counts as a change.
		this.pane.setModified(true);
	}
}
