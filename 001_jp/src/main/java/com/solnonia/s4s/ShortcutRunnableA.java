package com.solnonia.s4s;

final class ShortcutRunnableA implements Runnable {
	private ShortcutKeyAdapterA sca;

	ShortcutRunnableA(ShortcutKeyAdapterA sca) {
		this.sca = sca;
	}

	/**
	 * Closes the about dialog that owns the key adapter.
	 */
	public final void run() {
		this.sca.dialog.close();
    } 

}
