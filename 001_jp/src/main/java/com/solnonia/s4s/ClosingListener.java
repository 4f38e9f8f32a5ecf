package com.solnonia.s4s;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * アプリケーション終了(ClosingListener)
 */
final class ClosingListener extends WindowAdapter {
	/**
	 * 親フレーム
	 */
	private S4SApp app = null;
	
	/**
	 * Closing
	 * @param app 親フレーム
	 */
	ClosingListener(S4SApp app) {
		// Holds the application so a window close request is handed to its quit routine rather
		// than handled here.
		super();
		this.app = app;
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public final void windowClosing(WindowEvent e) {
		// アプリケーションを終了
		this.app.exit();
	}
}
