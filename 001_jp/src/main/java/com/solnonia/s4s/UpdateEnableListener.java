/*
 * Runs when the user picks the enable radio button. It tries to store the check as enabled, which
 * may show the privacy dialog, and reverts the radio buttons when that fails.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * 更新チェック「有効」にしたら、プライバシーポリシーの同意状態を確認する
 * 
 *
 */
final class UpdateEnableListener implements ActionListener {
	private PreferencesDialog e;
	private JRadioButton disableRadio;
	UpdateEnableListener(PreferencesDialog value, JRadioButton value2){
		e = value;
		disableRadio = value2;
	}
	public final void actionPerformed(ActionEvent evt) {
		boolean retOfPrivacy;
		retOfPrivacy = PreferencesDialog.storeUpdateCheck(true);  // 同意して有効の値を保存する
		// A false result means consent was declined or the setting node was missing.
		if(retOfPrivacy == false) {
			// setSelected does not fire action events, so UpdateDisableListener does not run. The
			// group does unselect the enable button, and UpdateChoiceChangeListener records false.
			disableRadio.setSelected(true); // 非同意でUIも非活性に
		}
	}
}
