/*
 * Marks the text export pane modified whenever the wrap column spinner changes, so detachShell
 * will write the value.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 1行の折り返しの指示オプションスピナーの変更リスナ */
final class WordWrapSpinnerListener implements ChangeListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	WordWrapSpinnerListener(TextPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public final void stateChanged(ChangeEvent arg0) {
		// This also fires when TextSettingsLoader applies a stored value, and that loader clears
		// the flag afterwards.
		this.owner.setModified(true);
	}

	/* [INSTANCE VARIABLES] */
	private TextPreferencePane owner;
}
