/*
 * Sets the PowerPoint pane's modified flag whenever the thumbnail width spinner changes, whether
 * by the user or by the loader.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** サムネイル表示にする画像の幅を指示するスピナーの変更リスナ */
final class ThumbnailSpinnerChangeListener implements ChangeListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	ThumbnailSpinnerChangeListener(PowerPointPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public final void stateChanged(ChangeEvent arg0) {
		// A loader-driven change is cleared again when PowerPointSettingsLoader finishes.
		this.owner.setModified(true);
	}

	/* [INSTANCE VARIABLES] */
	private PowerPointPreferencePane owner;
}
