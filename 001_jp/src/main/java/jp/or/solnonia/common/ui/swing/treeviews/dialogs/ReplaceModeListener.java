/*
 * Keeps the dialog's controls in step with the search/replace radio pair. On each change of the
 * replace button it shows or hides the replace row and swaps the action button's label and the
 * keyword tooltip. Both buttons share one group, so picking search also deselects replace and
 * fires this listener.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ReplaceModeListener implements ChangeListener {
	private SearchDialog dialog;
	ReplaceModeListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void stateChanged(ChangeEvent e) {
		dialog.replaceBox.setVisible(dialog.replaceRadio.isSelected());
		if (dialog.replaceRadio.isSelected()) {
			dialog.searchButton.setText(SearchDialog.messages.getText("置換", "RadioBtn/Replace"));
			dialog.searchKeyField.setToolTipText(SearchDialog.messages.getText("置換の際は検索キーワードは１つのみ指定できます（半角スペース使用可）",
							"InputTextArea/SearchKey/ToolTipText/Replace"));
			// Replace always runs case-sensitive: the box is forced on and locked. Leaving replace
			// unlocks it and resets it to off, so any earlier choice is lost.
			dialog.caseSensitiveBox.setEnabled(false);
			dialog.caseSensitiveBox.setSelected(true);
		} else {
			dialog.searchButton.setText(SearchDialog.messages.getText("検索", "RadioBtn/Search"));
			dialog.searchKeyField.setToolTipText(SearchDialog.messages.getText("半角スペース区切りでAND条件検索ができます", "InputTextArea/SearchKey/ToolTipText/Search"));
			dialog.caseSensitiveBox.setEnabled(true);
			dialog.caseSensitiveBox.setSelected(false);
		}
	}
}
