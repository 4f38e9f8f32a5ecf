package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * Key listener on the About dialog's Readme button; Escape runs an AboutReadmeKeyTask.
 */
final class AboutReadmeKeyListener extends KeyAdapter
{
	final AboutDialog dialog;
	AboutReadmeKeyListener(AboutDialog adialog)
	{
		this.dialog = adialog;
	}
	
	@Override
	public final void keyPressed(KeyEvent evt) 
	{
		SwingDialogUtil.runOnEscape(evt, new AboutReadmeKeyTask(this));
	}

	
	
}
