/*
 * Marks the PowerPoint pane's pane field modified whenever the thumbnail check box changes,
 * including when the loader sets it.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 画像のサムネイル表示を指示するチェックボックスの変更リスナ */
final class ThumbnailCheckListener implements ChangeListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	ThumbnailCheckListener(PowerPointPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public final void stateChanged(ChangeEvent arg0) {
		// Goes through owner.pane, whereas the spinner's listener sets the flag on the owner
		// itself.
		this.owner.pane.setModified(true);
	}

	/* [INSTANCE VARIABLES] */
	private PowerPointPreferencePane owner;
}
