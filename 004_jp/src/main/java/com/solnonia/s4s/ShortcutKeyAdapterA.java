package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * Key listener for the About dialog; Escape runs a ShortcutKeyRunnable built from this adapter.
 */
final class ShortcutKeyAdapterA extends KeyAdapter
{
	final AboutDialog dialog;
	ShortcutKeyAdapterA(AboutDialog adialog)
	{
		this.dialog = adialog;
	}
	
	@Override
	public final void keyPressed(KeyEvent evt) 
	{
		SwingDialogUtil.runOnEscape(evt, new ShortcutRunnableA(this));
	}

	
	
}
