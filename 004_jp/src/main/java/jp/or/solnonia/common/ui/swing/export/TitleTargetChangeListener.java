/*
 * Marks an ExcelExportPane modified whenever the component it listens to reports a state change.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 設定変更時にペインを変更済みにするリスナ.
 */
final class TitleTargetChangeListener implements ChangeListener {
	/** コンポーネントへの参照. */
	private ExcelExportPane owner;
	
	/**
	 * コンストラクタ.
	 * @param pane コンポーネントへの参照を親クラスから受け取ります。
	 */
	TitleTargetChangeListener(final ExcelExportPane pane) {
		this.owner = pane;
	}

	/**
	 * 状態が変化したときに呼び出されるメソッドです。
	 * @param event 無視します。
	 */
	public void stateChanged(final ChangeEvent event) {
		// The event itself is ignored; any change at all sets the flag.
		this.owner.setModified(true);
	}
}
