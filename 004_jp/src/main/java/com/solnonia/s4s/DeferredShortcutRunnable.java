package com.solnonia.s4s;

/**
 * Closes the dialog held by its owning adapter; owner must be non-null.
 */
final class DeferredShortcutRunnable implements Runnable
{
	private ShortcutKeyAdapterB owner;
	DeferredShortcutRunnable(ShortcutKeyAdapterB shortcutKeyAdapterB)
	{
		this.owner = shortcutKeyAdapterB;
	}
	@Override
	public final void run()
	{
		owner.dialog.close();
	}

	
}
