/*
 * Runnable that setVisible(true) posts for HTML nodes. When it later runs on the event thread, it
 * moves keyboard focus into the owner's HTML editor pane, but only if the pane exists and accepts
 * focus requests.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import jp.or.solnonia.common.core.AppEnv;

final
class FocusEditorTask
		implements
 Runnable {

	private NodeEditDialog owner;

	FocusEditorTask ( final NodeEditDialog dialog ) {
		this.owner = dialog;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run () {
		if (owner.htmlEditor != null) {
			if (owner.htmlEditor.isRequestFocusEnabled()) {
			 owner.htmlEditor.requestFocusInWindow();
			 AppEnv.logAtLevel ("Focus: JFXView", 1);
			}
		}
	}

} // --- END
