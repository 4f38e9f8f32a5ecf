/*
 * Keeps the dialog's updateCheckEnabled field equal to the enable radio button's selection. It
 * runs on every change event of that button, including selection changes made through the button
 * group or by setSelected.
 */
package com.solnonia.s4s;

import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// 有効のままにするか無効に変更するかの状態を変数に持つ
final class UpdateChoiceChangeListener implements ChangeListener {
	private PreferencesDialog e;
	private JRadioButton enableRadio;
	UpdateChoiceChangeListener(PreferencesDialog value, JRadioButton value2){
		e = value;
		enableRadio = value2;
	}
	public final void stateChanged(ChangeEvent arg0) {
		boolean currentState = enableRadio.isSelected();
		e.updateCheckEnabled = currentState; // 「有効」の選択状態を保持する
	}
}
