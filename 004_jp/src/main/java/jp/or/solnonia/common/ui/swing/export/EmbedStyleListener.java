package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Style Sheet埋め込み切り替えチェックボックスリスナ.
 */
final class EmbedStyleListener implements ChangeListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	EmbedStyleListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
		
	/**
	 * アイテム状態変化時の処理.
	 * @param e イベント・オブジェクト
	 */
	public void stateChanged(final ChangeEvent e) {
		// Button ChangeEvents also fire on hover and press, and each one marks the pane modified.
		this.pane.pane.setModified(true);
	}

}
