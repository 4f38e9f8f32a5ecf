/*
 * Marks the HTML pane modified whenever the thumbnail size spinner's value changes.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 画像サムネイル化の閾値スピナーリスナ.
 */
final class ThumbnailSizeListener implements ChangeListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	ThumbnailSizeListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
		
	public void stateChanged(final ChangeEvent e) {
		// This is called directly on the pane.
		this.pane.setModified(true);
	}

}
