/*
 * Keeps maximized internal map frames filling the desktop when the main frame is maximized. On a
 * maximize state change it walks app.internalFrames and gives each frame that is itself maximized
 * the desktop pane's current size, logging before and after.
 */
package com.solnonia.s4s;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.List;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.MapFrame;

final class FrameMaximizeListener implements WindowStateListener {
	//
	/// The application model.
	private S4SApp app = null;
	
	// 
	/// Constructs a listener.
	FrameMaximizeListener(S4SApp inApp) {
		this.app = inApp;
	}

	@Override
	public final void windowStateChanged(final WindowEvent arge) {
		int newState = arge.getNewState();
		// Compared with ==, so a combined state such as maximized plus iconified does not match
		// and nothing is resized.
		if (newState == Frame.MAXIMIZED_BOTH || newState == Frame.MAXIMIZED_HORIZ
				|| newState == Frame.MAXIMIZED_VERT) {
			
			Logger.log("##### Frame Maximized.", 1);
			
			List<MapFrame> frames = app.internalFrames;
			for (MapFrame frame : frames) {
				MapFrame mapFrame = frame;
				// Null entries are skipped, and frames that are not maximized keep their size.
				if (mapFrame != null) {
					if (mapFrame.isMaximum()) {
						Dimension dimension = app.desktopPane.getSize();
						mapFrame.applySize(dimension);
					}
				}
			}
			
			Logger.log("##### sync internal frame size.", 1);

		}
	}
}
