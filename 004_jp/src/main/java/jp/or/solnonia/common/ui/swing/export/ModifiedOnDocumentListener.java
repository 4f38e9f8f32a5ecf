/*
 * Marks the HTML preference pane modified on any edit to the document it watches, whether text is
 * inserted, removed or has its attributes changed.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 文書が編集された場合の設定値変更リスナ */
final class ModifiedOnDocumentListener implements DocumentListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	ModifiedOnDocumentListener(HtmlPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public final void removeUpdate(DocumentEvent arg0) {
		// A programmatic setText fires a remove and then an insert, so loading a value into the
		// field also sets the flag until the loader clears it.
		this.owner.setModified(true);
	}

	/**
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public final void insertUpdate(DocumentEvent arg0) {
		this.owner.setModified(true);
	}

	/**
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public final void changedUpdate(DocumentEvent arg0) {
		this.owner.setModified(true);
	}

	/* [INSTANCE VARIABLES] */
	private HtmlPreferencePane owner;
}
