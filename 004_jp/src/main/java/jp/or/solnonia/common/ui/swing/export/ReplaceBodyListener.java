/*
 * Marks the HTML pane modified whenever the body placeholder field's document changes; all three
 * DocumentListener callbacks do the same thing.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 本文プレースホルダ置換文字列のパス変更リスナ.
 */
final class ReplaceBodyListener implements DocumentListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	ReplaceBodyListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
		
	public void removeUpdate(final DocumentEvent e) {
		// setText replaces text by removing and then inserting, so one programmatic change can
		// arrive here and in insertUpdate.
		pane.setModified(true);
	}
	
	public void insertUpdate(final DocumentEvent e) {
		pane.setModified(true);
	}
	
	public void changedUpdate(final DocumentEvent e) {
		pane.setModified(true);
	}
}
