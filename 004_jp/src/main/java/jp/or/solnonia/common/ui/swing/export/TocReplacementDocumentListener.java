package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 文書が編集された場合の設定値変更リスナ */
final class TocReplacementDocumentListener implements DocumentListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	TocReplacementDocumentListener(HtmlPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public final void removeUpdate(DocumentEvent arg0) {
		// Every document event marks the owner modified. This includes the remove and insert that
		// a programmatic setText on the TOC replacement field fires.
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
