/*
 * Reports each state change of the heading-level check box by calling setModified(true) on the
 * pane's self member; nothing in the event itself is read.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 見出しレベル設定チェックボックスのリスナー
 */
final class HeadingCheckListener implements ChangeListener {
	
	private HtmlExportPane pane;

	/**
	 * コンストラクタ
	 * 
	 * @param parent 親ペイン
	 */
	HeadingCheckListener(HtmlExportPane parent) {
		this.pane = parent;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void stateChanged(ChangeEvent e) {
		this.pane.self.setModified(true);
	}

}
