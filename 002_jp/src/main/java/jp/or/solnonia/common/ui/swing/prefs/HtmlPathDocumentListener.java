/*
 * Marks the owning ExportSettingsPane as modified on any change to the CSS path document it is
 * attached to.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * ＜概要＞
 * CSSファイルパスにおけるモデル変更イベントリスナーです
 * 
 */
final class HtmlPathDocumentListener implements DocumentListener {
	private ExportSettingsPane owner = null;
	
	HtmlPathDocumentListener(ExportSettingsPane owner) {
		this.owner = owner;
	}

	/**
	 * Fires for setText called from code as well as for typing, since both change the document.
	 */
	public final void removeUpdate(DocumentEvent ev) {
		owner.setModified(true);
	}

	public final void insertUpdate(DocumentEvent ev) {
		owner.setModified(true);
	}

	public final void changedUpdate(DocumentEvent ev) {
		owner.setModified(true);
	}
}
