/*
 * Runs a language change: it opens a centered, modal language selector and applies the choice
 * through the dialog's LangManager. It then refreshes the read-only language field with the
 * current language's name and tells the user that a restart is needed.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMLangSelectorDialog;

final class LanguageChangeListener implements ActionListener {
	private PreferencesDialog owner;
	
	LanguageChangeListener(PreferencesDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Let the user pick a language, then show the new selection
		TWMLangSelectorDialog langDialog = new TWMLangSelectorDialog();
		
		langDialog.setLocationRelativeTo(null);
		langDialog.setModal(true);
		owner.languageSettings.apply(langDialog, true);
		// The field is refreshed only when language resources are detected; otherwise it keeps its
		// old text, but the restart notice below still appears.
		if (owner.languageSettings.detectResources()) {
			String presentLangText = owner.languageSettings.lookupLang(AppEnvironment.getLanguage());
			owner.languageField.setText(presentLangText);
		}
		// The change takes effect after a restart
		AppEnvironment.showError(
				owner.messages.localize("", "Dialogs/NeedToRestartAppDialog/Message"),
				owner.messages.localize("お知らせ", "Dialogs/NeedToRestartAppDialog/Title")
		);
	}

	
}
