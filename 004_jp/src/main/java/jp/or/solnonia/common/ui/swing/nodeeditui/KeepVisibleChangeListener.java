/*
 * Mirrors a checkbox into the detail view's keepVisible flag and into its window's always-on-top
 * state, so the window stays above others while the box is checked.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * 最前面に表示を維持するチェックボックスの状態変更リスナー。
 */
final class KeepVisibleChangeListener implements ChangeListener {

	private TWMNodeDetailView detailView;

	KeepVisibleChangeListener (TWMNodeDetailView dv) {
		this.detailView = dv;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		AppEnvironment.logDebug("keepVisible state chenged.", 1);
		// The event source must be a JCheckBox; any other source throws ClassCastException.
		JCheckBox chk = (JCheckBox)(e.getSource());
		// stateChanged also fires on hover and press. Because it re-applies the current selection
		// each time, the result is the same.
		if (chk.isSelected()) {
			detailView.keepVisible = true;

			// On platforms without always-on-top support, only keepVisible changes.
			if (detailView.self.isAlwaysOnTopSupported()) {
				detailView.self.setAlwaysOnTop(true);
			}
		} else {
			detailView.keepVisible = false;
			if (detailView.self.isAlwaysOnTopSupported()) {
				detailView.self.setAlwaysOnTop(false);
			}
		}
	}
}
