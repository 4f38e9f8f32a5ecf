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
		// Removes this version's stored consent first, so enabling again shows the privacy dialog;
		// then saves it and turns the update-check preference off.
		choiceSave.findDirectory(xpath);
		choiceSave.findNode(xpath).removeAttribute(null, "choice");
		choiceSave.save(true);
		
		PreferencesDialog.applyUpdateCheck(false);
	}
}
