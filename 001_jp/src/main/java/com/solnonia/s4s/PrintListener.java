package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 印刷(PrintListener)
 */
final class PrintListener implements ActionListener {
	/**
	 * 親フレーム
	 */
	private S4SApp app = null;
	
	/**
	 * Print
	 * @param app 親フレーム
	 */
	PrintListener(S4SApp app) {
		// Held so the menu action can hand printing to the shared application object.
		this.app = app;
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// 印刷
		this.app.showPrintPreview();
	}
}
