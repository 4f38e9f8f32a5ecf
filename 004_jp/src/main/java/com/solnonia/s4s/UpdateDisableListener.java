package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.config.PreferenceTree;

final class UpdateDisableListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent e) {
		PreferenceTree choiceSave = AppEnvironment.getTreeModel().getSubStore().findShell("/");
		String xpath = "/Dialog/Privacy/UpdateCheck/" + AppEnvironment.getAppVersion();
		// Writes to the per-version privacy node and saves it before the update-check preference
		// is turned off.
		choiceSave.setValue(xpath, "choice");
		choiceSave.save(true);
		
		PreferencesDialog.applyUpdateCheck(false);
	}
}
