package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Word Document 形式の文書の保存(ExportDocxListener)
 */
final class ExportDocxListener implements ActionListener {

	private S4SApp app = null;

	/**
	 * The format key is fixed for this listener; every click calls exportFile with "docx".
	 */
	ExportDocxListener(S4SApp app) {
		this.app = app;
	}

	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		// 名前を付けて保存
		this.app.exportFile("docx");
	}
}
