/*
 * Menu action that stores the desktop's selected frame as the application's active frame, then
 * shows an open dialog limited to .xml files. The chosen path is passed to openFileWithType with
 * the type "twilog". Cancelling opens nothing, though the active frame has already been updated.
 */
package com.solnonia.s4s;

import jp.or.solnonia.common.ui.swing.treeviews.MapFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 *  ツイログを開く(TwilogOpenListener)<br/>
 */
final class TwilogOpenListener implements ActionListener {
	/**
	 * 親ウィンドウ
	 */
	private S4SApp app = null;
	
	/**
	 * ツイログを開く
	 * @param app 親ウィンドウ
	 */
	TwilogOpenListener(S4SApp app) {
		this.app = app;
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// The type is fixed, so the switch below always takes the "twilog" branch.
		final String ext = "twilog";
		
		// 現在選択中の TreeViews文書を取得して保持
		this.app.activeFrame = (MapFrame) app.desktop.getSelectedFrame();
		
		JFileChooser fc = new JFileChooser();
		switch (ext) {
		case "twilog":
			// ファイルフィルタを追加
			fc.setFileFilter(new FileNameExtensionFilter("ツイログファイル", "xml"));
			// Turning off the accept-all filter leaves the .xml filter as the only choice.
			fc.setAcceptAllFileFilterUsed(false);
			
			// ツイートの読み込み
			if (fc.showOpenDialog(this.app.mainFrame) == JFileChooser.APPROVE_OPTION) {
				String tlfpath = fc.getSelectedFile().getPath();
				this.app.openFileWithType(tlfpath, ext);
			}
			break;
		default:
			break;
		}
	}
}
