/*
 * Focus listener installed by the toolbox constructor; it holds no state and only logs focus gain
 * and loss at debug level 1.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class MiniToolBoxFocusListener extends FocusAdapter {

	public final void focusLost(FocusEvent e) {
		AppEnvironment.logDebug(
				"MiniToolBox FocusLost.", 1);

	}

	public final void focusGained(FocusEvent e) {
		AppEnvironment.logDebug(
				"MiniToolBox FocusGained.", 1);

	}
}
