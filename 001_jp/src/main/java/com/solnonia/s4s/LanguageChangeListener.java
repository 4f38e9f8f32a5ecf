/*
 * Lets the user change the language from the options dialog. It builds a modal selector dialog,
 * passes it to the dialog's LangManager, and refreshes the read-only language field. It then
 * always shows a notice that the app must restart.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMLangSelectorDialog;

final class LanguageChangeListener implements ActionListener {
	// 開いたダイアログのクラス
	private PreferencesDialog dialog;
	LanguageChangeListener(PreferencesDialog value){
		dialog = value;
	}
	public final void actionPerformed(ActionEvent e) {
		// 言語設定ダイアログ
		TWMLangSelectorDialog langDialog = new TWMLangSelectorDialog();
		langDialog.setLocationRelativeTo(null);
		langDialog.setModal(true);
		dialog.languageHelper.applyEnvironment(langDialog, true);
		
		// 表示している中身を変更する
		if(dialog.languageHelper.detectResources() == true) {
			String translatedValue = dialog.languageHelper.translate(Logger.getCurrentLanguage());
			dialog.languageField.setText(translatedValue);
		}
		
		// The notice appears whatever the user chose, even if nothing changed. Its message text
		// falls back to an empty string.
		Logger.showMessage(dialog.basicResources.getText("", "Dialogs/NeedToRestartAppDialog/Message"),
				dialog.basicResources.getText("お知らせ", "Dialogs/NeedToRestartAppDialog/Title"));
	}
}
