/*
 * Runs when the user picks the disable radio button. It erases the recorded privacy choice for the
 * current app version, flushes the dialog preferences, and stores the check as disabled.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.prefs.Preference;
import jp.or.solnonia.common.ui.prefs.Preferences;

// 更新チェック「無効」なら無効を保存して同意状態記録を消す

final class UpdateDisableListener implements ActionListener {
	private PreferencesDialog e;
	UpdateDisableListener(PreferencesDialog value){
		e = value;
	}
	public final void actionPerformed(ActionEvent evt) {
		Preference pref = null;
		Preferences prefs = Logger.getPreferenceManager().getDialogPreferences();
		pref = prefs.getNode("/");
		String keyName = "/Dialog/Privacy/UpdateCheck/" + Logger.getAppVersion();
		// With the record removed, enabling the check again later shows the privacy dialog once
		// more.
		pref.removeAttribute(keyName, "choice");
		pref.flush(true);
		PreferencesDialog.storeUpdateCheck(false);
	}
}
