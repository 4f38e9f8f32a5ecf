/*
 * Change listener that marks the Word pane modified whenever the thumbnail checkbox changes, going
 * through the base-class self reference.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class WordThumbnailCheckListener implements ChangeListener {

	private WordExportPane pane;
	/**
	 * @param wordExportPane
	 */
	WordThumbnailCheckListener(final WordExportPane wordExportPane) {
		this.pane = wordExportPane;
	}

	@Override
	public final void stateChanged(final ChangeEvent arg0) {
		this.pane.pane.setModified(true);
	}
}
