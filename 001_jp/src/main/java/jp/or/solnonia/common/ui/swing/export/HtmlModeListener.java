/*
 * Reacts to each state change of the template-mode radio button. It calls setModified(true) on the
 * pane's self member, then shows the template and replacement rows when template mode is selected,
 * and shows the stylesheet row and embed check box otherwise.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * HTML出力モードの切り替えを処理するリスナー
 */
final class HtmlModeListener implements ChangeListener {
	
	private HtmlExportPane pane;

	/**
	 * コンストラクタ
	 * 
	 * @param parent 親ペイン
	 */
	HtmlModeListener(HtmlExportPane parent) {
		this.pane = parent;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void stateChanged(ChangeEvent e) {
		this.pane.self.setModified(true);
		
		// テンプレートHTMLを使用オンオフボタン選択状態を調べ、
		// 対応する設定エリアの表示/非表示を切り替える
		boolean selected = this.pane.templateModeRadio.isSelected();
		this.pane.templateRow.setVisible(selected);
		this.pane.replacementRow.setVisible(selected);
		this.pane.embedStyleCheck.setVisible(! selected);
		this.pane.styleRow.setVisible(! selected);
	}

}
