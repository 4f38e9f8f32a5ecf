/*
 * Flags the HTML export pane as modified on every insertion, removal or attribute change in the
 * stylesheet path field's document, by calling setModified(true) directly on the pane rather than
 * on its self member.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * スタイルシートの場所の入力を監視するリスナー
 */
final class PathDocumentListener implements DocumentListener {
	
	private HtmlExportPane pane;

	/**
	 * コンストラクタ
	 * 
	 * @param parent 親ペイン
	 */
	PathDocumentListener(HtmlExportPane parent) {
		this.pane= parent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void removeUpdate(DocumentEvent e) {
		this.pane.setModified(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void insertUpdate(DocumentEvent e) {
		this.pane.setModified(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void changedUpdate(DocumentEvent e) {
		this.pane.setModified(true);
	}

}
