/*
 * Sets the owning HTML preference pane's modified flag whenever the check control it watches
 * reports a change.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 設定値の変更を記録する変更リスナ */
final class ModifiedOnCheckListener implements ChangeListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	ModifiedOnCheckListener(HtmlPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public final void stateChanged(ChangeEvent arg0) {
		// Toggling on and then off again leaves the flag set, because nothing here compares the
		// state with the loaded value.
		this.owner.setModified(true);
	}

	/* [INSTANCE VARIABLES] */
	private HtmlPreferencePane owner;
}
