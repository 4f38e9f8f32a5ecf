/*
 * Menu action listener that hands every action event to the application's exit method, using the
 * app given at construction.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 終了メニューのリスナー
 */
final class ExitListener implements ActionListener {
	/** アプリケーション */
	private S4SApp app;

	/**
	 * The owner must not be null, since every action calls it.
	 */
	ExitListener(S4SApp owner) {
		app = owner;
	}

	/* アプリケーションを終了します（開いているマップは保存確認の後に閉じます）。 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		app.exit();
	}
}
