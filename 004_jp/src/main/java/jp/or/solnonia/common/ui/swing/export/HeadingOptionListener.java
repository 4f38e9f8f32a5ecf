package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 見出しレベルオプションチェックボックスリスナ.
 */
final class HeadingOptionListener implements ChangeListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	HeadingOptionListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
		
	/**
	 * アイテム状態変化時の処理.
	 * @param e イベント・オブジェクト
	 */
	public final void stateChanged(final ChangeEvent e) {
		// Button ChangeEvents also fire on hover and press, and each one marks the pane modified.
		this.pane.pane.setModified(true);
	}

}
