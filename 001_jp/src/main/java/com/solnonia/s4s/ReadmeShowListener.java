/*
 * Shows the acknowledgements when the thanks button is pressed. It loads README.tvm from the share
 * folder as a tree and takes the third node from the end. That node is turned into text with
 * TextTreeSerializer and shown in a modal text dialog, after which the about box is hidden.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TextAreaDialog;
import jp.or.solnonia.common.util.io.TreeFileLoader;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.serializers.TextTreeSerializer;

/**
 * 謝辞を表示するリスナ
 */
final class ReadmeShowListener implements ActionListener {
	// 
	/// The dialog.
	private AboutDialog dialog = null;
	
	/**
	 * 謝辞を表示するリスナのコンストラクタ
	 * @param inDialog ダイアログ
	 */
	ReadmeShowListener(AboutDialog inDialog) {
		this.dialog = inDialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent argE) {
		String shareFolder = Logger.getShareFolder();
		String readmeFilename = Logger.resolvePath(shareFolder + ".s4s/system/docs/README.tvm");
		try {
			// A loaded object of another type throws ClassCastException here, which the catch
			// below prints.
			DataModelTree tree = (DataModelTree) TreeFileLoader.load(readmeFilename);
			MapNode[] list = tree.getNodes();
			// Needs at least three nodes: with ten it picks index 7, and with two the index is -1,
			// which throws and is caught below.
			MapNode target = list[list.length - 3];
			
			String text = TextTreeSerializer.toText(tree, target);
			
			TextAreaDialog dlg = new TextAreaDialog();
			dlg.setTitle(target.getTitle());
			dlg.showText(text);
			dlg.setAlwaysOnTop(true);
			dlg.setModal(true);
			float sf = Logger.getScaleFactor();
			// 400 by 400 scaled by the display factor, so 1.5 gives 600 by 600, then centred on
			// the screen.
			dlg.setBounds(0, 0, (int)(400 * sf), (int)(400 * sf));
			dlg.setLocationRelativeTo(null);
			dlg.hideCopyButton(false);
			// Modal, so this returns only after the text dialog closes, and the about box is
			// hidden afterwards.
			dlg.setVisible(true);
			
			dialog.setVisible(false);
			
		} catch (Exception argEx) {
			Exception e = argEx;
			e.printStackTrace();
		}
	}
}
