/*
 * Logs a level-1 debug message each time the tree component it is registered on is shown or
 * hidden, and changes no state.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * <p>ツリーコンポーネントの表示・非表示をログに出力します。
 */
final class ComponentVisibilityListener extends ComponentAdapter{

	@Override
	public final void componentHidden(ComponentEvent e) {
		AppEnvironment.logDebug("componentHidden",1);
	}

	@Override
	public final void componentShown(ComponentEvent e) {
		AppEnvironment.logDebug("componentShown",1);
	}
}
