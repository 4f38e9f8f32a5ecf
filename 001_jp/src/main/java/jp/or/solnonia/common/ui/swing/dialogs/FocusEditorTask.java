/*
 * Runnable that NodeDetailDialog queues to move keyboard focus into its HTML pane, but only once
 * the pane exists and accepts focus requests.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import jp.or.solnonia.common.core.Logger;

final class FocusEditorTask implements Runnable {

	private NodeDetailDialog dialog = null;

	FocusEditorTask(NodeDetailDialog owner)
	{
		dialog = owner;
	}

	@Override
	public final void run() {
		if (dialog.jfxEditor != null && dialog.jfxEditor.isRequestFocusEnabled())
		{
			dialog.jfxEditor.requestFocusInWindow();
			Logger.log("Focus: JFXView", 1);
		}
	}
}
