package jp.or.solnonia.common.ui.swing.export;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 見出しレベルオプションチェックボックスリスナ.
 */
final class HeadingOptionListener implements ChangeListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	/** 直前の選択状態. */
	private final Map<Object, Boolean>	lastSelected = new WeakHashMap<Object, Boolean>();
	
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
		// Button ChangeEvents also fire on hover and press; only a selection change marks the pane modified.
		final Object src = e.getSource();
		Boolean now = null;
		if (src instanceof AbstractButton) {
			now = Boolean.valueOf(((AbstractButton) src).isSelected());
		} else if (src instanceof ButtonModel) {
			now = Boolean.valueOf(((ButtonModel) src).isSelected());
		}
		if (now != null) {
			final Boolean prev = this.lastSelected.put(src, now);
			if (prev == null || prev.equals(now)) {
				return;
			}
		}
		this.pane.pane.setModified(true);
	}

}
