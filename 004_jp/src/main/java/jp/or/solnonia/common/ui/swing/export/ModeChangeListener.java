/*
 * Shows either the template rows or the style rows of an HtmlExportPane whenever the template
 * radio's state changes, and marks the pane modified.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * HtmlExportPane用 テンプレートモード切替リスナ.
 */
final class ModeChangeListener implements ChangeListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	ModeChangeListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
	
	/** テンプレートモード切替時に呼び出されるメソッド.
	 * テンプレートモードの選択状態に応じて、使用できるフォームの種類を制限する。
	 * @param e ChangeEvent  
	 */
	public void stateChanged(final ChangeEvent e) {
		// The flag is set before the layout changes, on every change event from the radio.
		this.pane.pane.setModified(true);
		
		// The radio's current selection decides the layout: true shows templatePathRow and
		// replacementRow and hides the style row and the embed check box, and false does the
		// reverse.
		boolean use = this.pane.templateModeRadio.isSelected();
		// テンプレートモード時に有効にする行を有効化
		this.pane.templatePathRow.setVisible(use);
		this.pane.replacementRow.setVisible(use);
		
		// 簡易モード時に有効にする行を有効化
		this.pane.embedStyleCheck.setVisible(!use);
		this.pane.stylePathRow.setVisible(!use);
	}

}
