/*
 * Window that wraps one DebugLogPanel and forwards each string it receives as a StringConsumer to
 * that panel, so callers can feed log text to the dialog directly.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.BoxLayout;
import javax.swing.JDialog;

import jp.or.solnonia.common.system.callback.StringConsumer;

/**
 *
 *ログを表示するダイアログ.
 *
 *
 * 
 */
public final class DebugLogDialog extends JDialog implements StringConsumer {

	private DebugLogPanel logPanel=null;
	public DebugLogDialog() {
		setTitle("デバッグログ");
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
		logPanel = new DebugLogPanel();
		getContentPane().add(logPanel);
		logPanel.setLayout(new BoxLayout(logPanel, BoxLayout.X_AXIS));
		// Fixed pixel size, not scaled by the DPI factor used elsewhere in this package.
		setSize(602, 475);
		
		invalidate();
	}
	
	
	@Override
	public final void accept(String obj) {
		// No separator is added here or in the panel, so callers supply their own line breaks.
		this.logPanel.accept(obj);
	}

}
