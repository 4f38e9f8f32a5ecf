/*
 * When the dialog window itself gains focus, focus is forwarded to the keyword field so typing
 * goes straight into the search text.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class SearchDialogFocusListener extends FocusAdapter {
	private SearchDialog dialog;
	SearchDialogFocusListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void focusGained(FocusEvent e) {
		// 検索文字列ボックスにフォーカスを移動
		dialog.searchKeyField.requestFocusInWindow();
	}
}
