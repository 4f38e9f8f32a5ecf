/*
 * Marks the owning ExportSettingsPane as modified on every insert, removal or attribute change in
 * the heading text document it listens to.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * ＜概要＞
 * 見出しサイズ変更における入力文字列のモデル変更イベントリスナーです
 * 
 */
final class HtmlHeadingDocumentListener implements DocumentListener {
	private ExportSettingsPane owner = null;
	
	HtmlHeadingDocumentListener(ExportSettingsPane owner) {
		this.owner = owner;
	}

	/**
	 * Insert and remove events also fire when code calls setText, so filling the field from
	 * settings marks the pane modified too.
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
