/*
 * Focus listener that copies the path field's text into the options pane through setExportPath
 * when the field loses focus.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * 保存先からフォーカスが外れた時に発生する。
 * 修正後パスを読み込みモデルのパスを更新するためのリスナー
 *
 */
final class PathFocusListener extends FocusAdapter {

	private ExportOptionsPane pane;
	/**
	 * @param optionsPane
	 */
	PathFocusListener(final ExportOptionsPane optionsPane) {
		this.pane = optionsPane;
	}

	@Override
	public final void focusLost(final FocusEvent arg0) {
		this.pane.setExportPath(this.pane.pathField.getText());
	}
}
