/*
 * Marks the dialog modified on every change to the path field text, so that saveLink knows there
 * is something to write.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * パスエディットフィールドのイベントを
 * 修正の操作として扱うことを定義する
 * インターナルクラス 
 */
final class PathDocumentListener implements DocumentListener {

	private LinkEditDialog self;
	
	/**
	 * @param ancestor オーナーとなるダイアログ
	 */
	PathDocumentListener(final LinkEditDialog ancestor) {
		super();
		self = ancestor;
	}
	
	/**
	 * Also fires for the setText call in loadTreeElement, which is why that method clears the flag
	 * after filling the field.
	 */
	public final void removeUpdate(final DocumentEvent e) {
		AppEnvironment.logDebug("modified.", 1);
		self.setModified(true);
	}

	public final void insertUpdate(final DocumentEvent e) {
		AppEnvironment.logDebug("modified.", 1);
		self.setModified(true);
	}

	public final void changedUpdate(final DocumentEvent e) {
		AppEnvironment.logDebug("modified.", 1);
		self.setModified(true);
	}
	
}
