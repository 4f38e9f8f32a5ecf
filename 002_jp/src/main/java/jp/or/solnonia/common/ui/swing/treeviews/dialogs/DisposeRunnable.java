/*
 * Runnable that, when run, disposes the dialog held by the escape key listener it was built with.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

final class DisposeRunnable implements Runnable {
	private EscapeKeyListener keyListener;

	DisposeRunnable(EscapeKeyListener d) {
		keyListener = d;
	}

	public final void run() {
		keyListener.dialog.dispose();
	}
}//class DisposeRunnable
