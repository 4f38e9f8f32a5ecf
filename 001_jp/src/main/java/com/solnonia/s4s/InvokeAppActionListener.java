/*
 * Forwards every action event to the app's showAboutDialog and ignores the event's own contents.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeAppActionListener implements ActionListener {
	private S4SApp app;

	InvokeAppActionListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent e) {
		this.app.showAboutDialog();
    } 

}
