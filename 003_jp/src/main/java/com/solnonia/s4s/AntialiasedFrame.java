/*
 * A JFrame that switches on shape and LCD text antialiasing before painting its child components.
 * It keeps the app so that on each paint it can reset the main frame's colors.
 */
package com.solnonia.s4s;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JFrame;

final class AntialiasedFrame extends JFrame {
	private S4SApp app;

	AntialiasedFrame(S4SApp app) {
		this.app = app;
	}

	public final void paintComponents(Graphics graphics) {
		// Both colors are set to fully transparent black (alpha 0), and this repeats on every
		// paint call.
		this.app.mainFrame.setBackground( new Color( 0, 0, 0, 0 ) );
		this.app.mainFrame.setForeground(new Color(0, 0, 0, 0 ) );

		Graphics2D graphics2D = (Graphics2D)graphics;

		System.setProperty("awt.useSystemAAFontSettings", "on");
		System.setProperty("swing.aatext", "true");

		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		// The hints are set on the graphics before the call, so they carry through when the
		// children are painted.
		super.paintComponents(graphics2D);
	}
}
