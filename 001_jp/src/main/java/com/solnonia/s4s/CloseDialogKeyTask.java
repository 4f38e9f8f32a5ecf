package com.solnonia.s4s;

final class CloseDialogKeyTask implements Runnable {
	//
	/// The key adapter.
	private CloseDialogKeyAdapter keyAdapter = null;
	
	// 
	/**
	 * @param inKeyAdapter the key adapter.
	 */
	CloseDialogKeyTask(CloseDialogKeyAdapter inKeyAdapter) {
		this.keyAdapter = inKeyAdapter;
	}
	
	//
	@Override
	public final void run() {
		// Reaches the dialog through the adapter's package-visible final field.
		this.keyAdapter.dialog.dismiss();
	}

}
