/*
 * Runnable that disposes the preview frame held by the escape-key adapter it was built with.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

final class PreviewDisposeTask implements Runnable {
	public final void run() {
		owner.frame.dispose();
	}

	private PreviewEscapeKeyAdapter owner;

	PreviewDisposeTask(PreviewEscapeKeyAdapter ka) {
		owner = ka;
	}
}
