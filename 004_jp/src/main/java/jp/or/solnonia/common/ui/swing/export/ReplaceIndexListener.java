/*
 * Marks the HTML pane modified on every insert, removal or attribute change in the index
 * placeholder field's document.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Indexプレースホルダ置換文字列のパス変更リスナ.
 */
final class ReplaceIndexListener implements DocumentListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	ReplaceIndexListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
	
	public void removeUpdate(final DocumentEvent e) {
		// Fires for deletions, including the removal step of setText, so loading a value also sets
		// the flag.
		this.pane.setModified(true);
	}
	
	public void insertUpdate(final DocumentEvent e) {
		pane.setModified(true);
	}
	
	public void changedUpdate(final DocumentEvent e) {
		pane.setModified(true);
	}
}
