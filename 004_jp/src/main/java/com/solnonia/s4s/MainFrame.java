package com.solnonia.s4s;

import javax.swing.JFrame;

/**
 * アプリケーションのメインウインドウ
 */
final class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** アプリケーション */
	private final S4SApp app;

	/**
	 * メインウインドウを構築します。名前はウインドウ状態の保存キーになります。
	 * @param owner アプリケーション
	 */
	MainFrame(S4SApp owner) {
		this.app = owner;
		setName("mainFrame");
	}

	/**
	 * @return このウインドウを持つアプリケーション
	 */
	final S4SApp getApp() {
		return app;
	}
}
