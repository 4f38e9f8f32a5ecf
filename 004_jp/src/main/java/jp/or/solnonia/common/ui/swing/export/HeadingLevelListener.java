package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 見出しレベル スピナーリスナ.
 */
final class HeadingLevelListener implements ChangeListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	HeadingLevelListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
	
	/** 見出しレベルが変化するときに呼び出されるメソッド.
	 * 
	 * @param e ChangeEvent  
	 */
	public void stateChanged(final ChangeEvent e) {
		// Every spinner value change marks the pane modified.
		this.pane.setModified(true);
	}

}
