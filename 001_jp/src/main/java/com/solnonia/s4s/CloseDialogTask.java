/*
 * Calls dismiss on the dialog of the DialogCloseKeyAdapter that creates it for each key press.
 */
package com.solnonia.s4s;

final class CloseDialogTask implements Runnable {
	//
	/// The key adapter.
	private DialogCloseKeyAdapter keyAdapter = null;
	
	//
	/**
	 * @param inKeyAdapter
	 */
	CloseDialogTask(final DialogCloseKeyAdapter inKeyAdapter) {
		this.keyAdapter = inKeyAdapter;
	}
	
	@Override
	public final void run() {
		keyAdapter.dialog.dismiss();
	}

}
