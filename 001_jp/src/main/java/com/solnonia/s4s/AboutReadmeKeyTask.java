/*
 * Runnable that closes the dialog held by its AboutReadmeKeyListener owner.
 */
package com.solnonia.s4s;

final class AboutReadmeKeyTask implements Runnable {
	private AboutReadmeKeyListener owner;

	AboutReadmeKeyTask(AboutReadmeKeyListener owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.dialog.close();
    } 

}
