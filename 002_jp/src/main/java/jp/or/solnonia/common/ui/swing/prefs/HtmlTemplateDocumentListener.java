/*
 * Sets the owning ExportSettingsPane's modified flag for every insert, removal or attribute change
 * in the template path document.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * ＜概要＞
 * テンプレートパスにおけるモデル変更イベントリスナーです
 * 
 */
final class HtmlTemplateDocumentListener implements DocumentListener {
	private ExportSettingsPane owner = null;
	
	HtmlTemplateDocumentListener(ExportSettingsPane owner) {
		this.owner = owner;
	}

	/**
	 * A replacement through setText arrives as a remove followed by an insert, which sets the flag
	 * twice with the same effect.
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
