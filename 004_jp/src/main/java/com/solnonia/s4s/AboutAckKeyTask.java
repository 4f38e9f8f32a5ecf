/*
 * Runnable handed to SwingDialogUtil.runOnEscape by AboutAckKeyListener; running it calls close()
 * on the listener's dialog, which hides the dialog rather than disposing it.
 */
package com.solnonia.s4s;

final class AboutAckKeyTask implements Runnable {

	// --- [ Fields ] ---------------------------------------------------------

	private AboutAckKeyListener owner = null;

	// --- [ Constructors ] ---------------------------------------------------

	AboutAckKeyTask(final AboutAckKeyListener owner) { this.owner = owner; }

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void run() { owner.dialog.close(); }
}
