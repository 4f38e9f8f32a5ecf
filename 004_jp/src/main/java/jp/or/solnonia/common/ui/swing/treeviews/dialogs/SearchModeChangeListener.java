/*
 * Switches TextSearchDialog between search and replace modes whenever the replace radio button's
 * state changes, showing the replacement box, relabeling the action button and the field tooltip,
 * and locking or freeing the case-sensitive checkbox.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SearchModeChangeListener implements ChangeListener {
    private TextSearchDialog dialog;

    SearchModeChangeListener(TextSearchDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent arg0) {
	// 置換のときは置換後文字列の項目も表示
	dialog.replaceBox.setVisible(dialog.replaceRadio.isSelected());
	if(dialog.replaceRadio.isSelected()) {
	    dialog.searchButton.setText(TextSearchDialog.messageShell.localize("置換", "RadioBtn/Replace"));
	    dialog.searchField.setToolTipText(TextSearchDialog.messageShell.localize("置換の際は検索キーワードは１つのみ指定できます（半角スペース使用可）", "InputTextArea/SearchKey/ToolTipText/Replace"));
	    // Replace mode forces case-sensitive matching and disables the checkbox so the user cannot
	    // turn it off.
	    dialog.caseSensitiveCheck.setEnabled(false);
	    dialog.caseSensitiveCheck.setSelected(true);
	} else {
	    dialog.searchButton.setText(TextSearchDialog.messageShell.localize("検索", "RadioBtn/Search"));
	    dialog.searchField.setToolTipText(TextSearchDialog.messageShell.localize("半角スペース区切りでAND条件検索ができます", "InputTextArea/SearchKey/ToolTipText/Search"));
	    // A disabled checkbox means the dialog is leaving replace mode, so the forced tick is
	    // cleared; in search mode the box is already enabled and the user's own choice is kept.
	    if(!dialog.caseSensitiveCheck.isEnabled()) {
		dialog.caseSensitiveCheck.setSelected(false);
	    }
	    dialog.caseSensitiveCheck.setEnabled(true);

	}
    }

}
