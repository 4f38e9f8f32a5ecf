package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * Key listener on the About dialog itself; Escape closes it through AboutDialogKeyTask.
 */
final class AboutDialogKeyListener extends KeyAdapter
{
	final AboutDialog dialog;
	AboutDialogKeyListener(AboutDialog adialog)
	{
		this.dialog = adialog;
	}
	
	@Override
	public final void keyPressed(KeyEvent evt) 
	{
		SwingDialogUtil.runOnEscape(evt, new AboutDialogKeyTask(this));
	}

	
	
}
