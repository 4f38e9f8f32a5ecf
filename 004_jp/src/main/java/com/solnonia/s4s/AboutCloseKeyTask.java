/*
 * Runnable handed to SwingDialogUtil.runOnEscape by AboutCloseKeyListener; running it calls
 * close() on the listener's dialog, hiding the dialog without disposing it.
 */
package com.solnonia.s4s;

final class AboutCloseKeyTask implements Runnable {

	// --- [ Fields ] ---------------------------------------------------------

	private AboutCloseKeyListener owner = null;

	// --- [ Constructors ] ---------------------------------------------------

	AboutCloseKeyTask(final AboutCloseKeyListener owner) { this.owner = owner; }

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void run() { owner.dialog.close(); }
}
