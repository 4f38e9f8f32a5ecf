/*
 * Closes the options dialog after syncing its state: it sets the tree viewer's drawing-debug flag
 * from the checkbox, asks the network and view/edit panels to save, and then hides the dialog.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;

/**
 * 閉じるボタンを押したときの処理
 * 
 *
 */
final class CloseButtonListener implements ActionListener {
	private PreferencesDialog dialog;
	CloseButtonListener(PreferencesDialog value){
		dialog = value;
	}
	public final void actionPerformed(ActionEvent e) {
		// The flag becomes 1 only when the logger is in debug mode and the box is ticked. Every
		// other combination writes 0. A null treeViewer is skipped in both branches.
		if (Logger.isDebugMode() && dialog.drawDebugCheckBox.isSelected()) {
			// デバッグモードで描画デバッグが選択されていれば描画デバッグを有効にする。
			if (dialog.treeViewer != null) {
				dialog.treeViewer.drawDebug = 1;
				Logger.log("drawDEBUG ON.", 3);
			}
		} else {
			if(dialog.treeViewer != null) {
			// それ以外は描画デバッグを無効にする。
			dialog.treeViewer.drawDebug = 0;
			Logger.log("drawDEBUG OFF.", 3);
			}
		}
		
		// ネットワークの設定を保存
		dialog.networkPanel.saveSettings();

		// ビューの設定を保存
		dialog.viewEditPanel.saveSettings();
		
		// 開いたダイアログを閉じる
		dialog.self.setVisible(false);
	}
}
