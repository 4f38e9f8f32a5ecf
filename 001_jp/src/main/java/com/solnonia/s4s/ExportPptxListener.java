package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * PowerPoint Document 形式の文書の保存(ExportPptxListener)
 */
final class ExportPptxListener implements ActionListener {

	private S4SApp app = null;

	/**
	 * The format key is fixed for this listener; every click calls exportFile with "pptx".
	 */
	ExportPptxListener(S4SApp app) {
		this.app = app;
	}

	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		// 名前を付けて保存
		this.app.exportFile("pptx");
	}
}
