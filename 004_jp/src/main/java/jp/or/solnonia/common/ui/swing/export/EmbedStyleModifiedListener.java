/*
 * Raises the modified flag of the HTML preference pane's pane field on each state change of the
 * component it listens to.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 親の設定画面に変更を通知する変更リスナ */
final class EmbedStyleModifiedListener implements ChangeListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	EmbedStyleModifiedListener(HtmlPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public final void stateChanged(ChangeEvent arg0) {
		// This goes through the owner's pane field rather than the owner, and reacts the same to
		// every event, whatever its source.
		this.owner.pane.setModified(true);
	}

	/* [INSTANCE VARIABLES] */
	private HtmlPreferencePane owner;
}
