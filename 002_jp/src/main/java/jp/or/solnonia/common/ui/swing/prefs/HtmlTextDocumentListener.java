/*
 * Sets the owning ExportSettingsPane's modified flag whenever the text document it listens to
 * changes in any way.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * ＜概要＞
 * 入力文字列のモデル変更イベントリスナーです
 * 
 */
final class HtmlTextDocumentListener implements DocumentListener {
	private ExportSettingsPane owner = null;
	
	HtmlTextDocumentListener(ExportSettingsPane owner) {
		this.owner = owner;
	}

	/**
	 * The event's details are ignored; only the fact that a change happened matters.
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
