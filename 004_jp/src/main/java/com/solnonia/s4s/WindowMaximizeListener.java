/*
 * When the window it watches becomes maximized, resizes the scroll area of every open tree frame
 * that is itself maximized to the main frame's new size.
 */
package com.solnonia.s4s;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

final class WindowMaximizeListener implements WindowStateListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	WindowMaximizeListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void windowStateChanged(final WindowEvent wevt) {

		// The new state must equal one of the three maximized values exactly; a combined state
		// such as MAXIMIZED_BOTH plus ICONIFIED matches none and is ignored.
		switch (wevt.getNewState()) {

			case JFrame.MAXIMIZED_HORIZ:
			case JFrame.MAXIMIZED_VERT:
			case JFrame.MAXIMIZED_BOTH: {

				AppEnvironment.logDebug("##### Frame Maximized.", 1);

				// 内部フレームも最大化されている場合は、新しい
				// サイズに合わせて大きさを変更する

				TreeViewFrame tree;
				for (Object openFrame : app.openFrames) {

					// Entries of openFrames are cast to TreeViewFrame; null ones are skipped.
					tree = (TreeViewFrame) openFrame;

					if ((tree != null) && tree.isMaximum()) {

						tree.setScrollSize(app.mainFrame.getSize());
					}
				}

				AppEnvironment.logDebug("##### sync internal frame size.", 1);
			}
		}
	}
}
