/*
 * Runnable that closes the dialog held by its AboutDialogKeyListener owner.
 */
package com.solnonia.s4s;

final class AboutDialogKeyTask implements Runnable
{
	private AboutDialogKeyListener owner;
	AboutDialogKeyTask(AboutDialogKeyListener owner)
	{
		this.owner = owner;
	}
	@Override
	public final void run()
	{
		owner.dialog.close();
	}

	
}
