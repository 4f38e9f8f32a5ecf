/*
 * Change listener that marks the Word pane modified whenever the thumbnail size spinner's value
 * changes.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class WordThumbnailSizeListener implements ChangeListener {

	private WordExportPane pane;
	/**
	 * @param wordExportPane
	 */
	WordThumbnailSizeListener(final WordExportPane wordExportPane) {
		this.pane = wordExportPane;
	}

	@Override
	public final void stateChanged(final ChangeEvent arg0) {
		this.pane.setModified(true);
	}
}
