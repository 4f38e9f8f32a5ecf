/*
 * Prepares the result list when it takes focus: it selects the first row if nothing is selected,
 * or sends focus back to the keyword field when the list is empty. When IME control is enabled,
 * focus gain saves the input method's composition state into the dialog's compositionEnabled field
 * and turns composition off, and focus loss restores that saved value.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jp.or.solnonia.common.core.Logger;

final class ResultListFocusListener extends FocusAdapter {
	private SearchDialog dialog;
	ResultListFocusListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void focusGained(FocusEvent e) {
		super.focusGained(e);
		Logger.log("Focus Gained on search result.", 1);
		int sel = dialog.resultList.getSelectedIndex();
		if (sel < 0) {
			// 選択がなければ0番目を選択状態にする
			int size = dialog.resultList.getModel().getSize();
			// Example: with three results and no selection, row 0 becomes selected, so Enter or
			// Space has a target at once.
			if (size > 0) {
				dialog.resultList.setSelectedIndex(0);
			} else {
				dialog.searchKeyField.requestFocusInWindow();
			}
		}
		if (Logger.isImeControlEnabled()) {
			// IMEの状態を保存し、一時的に無効化する
			dialog.compositionEnabled = dialog.resultList.getInputContext().isCompositionEnabled();
			dialog.resultList.getInputContext().setCompositionEnabled(false);
		}
	}

	@Override
	public final void focusLost(FocusEvent e) {
		// 保存したIMEの状態を戻す
		if (Logger.isImeControlEnabled()) {
			dialog.resultList.getInputContext().setCompositionEnabled(dialog.compositionEnabled);
			super.focusLost(e);
		}
	}
}
