/*
 * Marks the view/edit panel's math setting as needing a save on every change event of its
 * checkbox. The checkbox value itself is read only at save time.
 */
package com.solnonia.s4s;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;

final class MathExpCheckListener implements ChangeListener {
	private ViewEditSettingsPanel e;
	MathExpCheckListener(ViewEditSettingsPanel value) {
		e = value;
	}
	public final void stateChanged(ChangeEvent arg0) {
		Logger.log("ckbSupportsMathJax state changed.", 1);
		e.mathExpEnabled = true; // 設定値について、以降に保存の必要あり
	}
}
