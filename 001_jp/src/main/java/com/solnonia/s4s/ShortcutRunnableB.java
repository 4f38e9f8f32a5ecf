/*
 * When run, closes the about dialog that it reaches through the adapter's owner field.
 */
package com.solnonia.s4s;

final class ShortcutRunnableB implements Runnable {
	private ShortcutKeyAdapterB sca;

	ShortcutRunnableB(ShortcutKeyAdapterB sca) {
		this.sca = sca;
	}

	public final void run() {
		this.sca.owner.closeDialog();
    } 

}
