/*
 * Marks the HTML pane modified whenever the style sheet path field's document changes, including
 * changes made by setText from ConfigLoader or chooseFile.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** HTML用スタイルシートのパス変更リスナ.
 */
final class StylePathListener implements DocumentListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	StylePathListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
	
	public void removeUpdate(final DocumentEvent e) {
		// All three callbacks set the same flag, so any kind of edit counts as a change.
		pane.setModified(true);
	}
	
	public void insertUpdate(final DocumentEvent e) {
		pane.setModified(true);
	}
	
	public void changedUpdate(final DocumentEvent e) {
		pane.setModified(true);
	}
	
}
