/*
 * Reports each state change of the embed-stylesheet check box by calling setModified(true) on the
 * pane's self member; nothing in the event itself is read.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * スタイルシート埋め込みチェックボックスのリスナー
 */
final class EmbedStyleListener2 implements ChangeListener {
	
	private HtmlExportPane pane;

	/**
	 * コンストラクタ
	 * 
	 * @param parent 親ペイン
	 */
	EmbedStyleListener2(HtmlExportPane parent) {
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
