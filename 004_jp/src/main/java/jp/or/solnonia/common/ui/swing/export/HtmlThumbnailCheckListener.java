/*
 * Marks the HTML pane modified through its pane member whenever the thumbnail check box's model
 * changes.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 画像サムネイル表示切替チェックボックスリスナ.
 */
final class HtmlThumbnailCheckListener implements ChangeListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	HtmlThumbnailCheckListener(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
		
	public void stateChanged(final ChangeEvent e) {
		// The event is ignored and only the flag is set.
		this.pane.pane.setModified(true);
	}

}
