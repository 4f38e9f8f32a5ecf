package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that saves the current document through exportFile with the fixed key "xlsx".
 */
final class ExportXlsxListener implements ActionListener {
	/**
	 * 親フレーム
	 */
	private S4SApp app = null;
	
	/**
	 * Excel保存用コンストラクタ
	 * @param app 親フレーム
	 */
	ExportXlsxListener(S4SApp app) {
		this.app = app;
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// 名前を付けて保存
		this.app.exportFile("xlsx");
	}
}
