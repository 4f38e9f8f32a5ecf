/*
 * Marks the HTML pane modified whenever the template path field's document changes, whether the
 * text is typed, chosen with chooseFile or loaded by ConfigLoader.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** テンプレートのパス変更リスナ.
 */
final class TemplatePathListener implements DocumentListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	TemplatePathListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
		
	public void removeUpdate(final DocumentEvent e) {
		// The same call is made from every callback, so what kind of document change happened does
		// not matter.
		pane.setModified(true);
	}
	
	public void insertUpdate(final DocumentEvent e) {
		pane.setModified(true);
	}
	
	public void changedUpdate(final DocumentEvent e) {
		pane.setModified(true);
	}
}
