/*
 * Runnable that asks for keyboard focus on the detail dialog's textView, then logs the request at
 * debug level 1.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import jp.or.solnonia.common.core.AppEnvironment;

final class FocusTextViewRunnable implements Runnable {
	private DetailDialog owner;

	FocusTextViewRunnable(final DetailDialog owner) {
		this.owner = owner;
	}// end of FocusTextViewRunnable(final DetailDialog owner)

	@Override
	public final void run() {
		owner.textView.requestFocusInWindow();
		AppEnvironment.logDebugAt("Focus: TextView", 1);
	}
}
