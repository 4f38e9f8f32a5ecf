/*
 * Scans a folder the user picks into the current map. It checks in turn for a controller, for a
 * root node, and for a saved map location that PathUtil turns into a relative path. Each failed
 * check either shows a warning and logs it or quietly returns. On success a LinkScanner fills the
 * root's MapNode, and the panel is repainted and marked modified.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.linkscan.LinkScanner;
import jp.or.solnonia.common.errors.PreferenceException;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.tree.model.MapNode;

final class CreateFolderMapListener implements ActionListener {
    private S4SApp app;
    CreateFolderMapListener(S4SApp mainApp) {
        this.app = mainApp;
    }
    public final void actionPerformed(ActionEvent e) {
    	// With no controller there is no map to add to, so the user is told and the action is
    	// logged before returning.
    	if (this.app.mainController == null) {
			JOptionPane.showMessageDialog(this.app.mainFrame, 
				this.app.menuMessages.getMessage(
					"フォルダマップを作成するには、マップを追加する保存済みのファイルを開くか、\n"
					+ "新規にマップを作成して、リンク基準となるフォルダに保存する準備が必要です。",
					"Tools/CreateFolderMap/NoMapSaved"));
			Logger.log("Map not saved. Canceled to Create Map.", 1);
			return;
		}

		if (this.app.mainController != null) {
			TreeViewPanel mainPanel = this.app.mainController.loadMessages();
			GraphNode root = null;
			// fall back to the "Main" tree when the model has no root node
			if ((root = mainPanel.mapModel.rootNode) == null) {
				root = mainPanel.mapModel.getTreeById("Main");
			}

			// With neither a root node nor a "Main" tree there is nothing to scan into, so it
			// returns without any message.
			if (root == null) {
				return;
			}

			// A null exitPending is treated as an unsaved map and gets the same warning as the
			// relative-path check below.
			if (this.app.mainController.exitPending == null) {
				JOptionPane.showMessageDialog(this.app.mainFrame, 
					this.app.menuMessages.getMessage(
						"マップが未保存です。フォルダマップ作成には、\n"
						+ "ファイル相対リンク基準となるフォルダに一度マップを保存する必要があります。",
						"Tools/CreateFolderMap/Warnings/NoMapSaved"));
				Logger.log("Map not saved. Canceled to Create Map.", 1);
				return;
			}

			String mapFile = null;
			// The relative form of the saved location is kept in mapFile and later becomes the
			// scanner's root path; a result that is still not relative stops the action.
			if (!PathUtil.isRelative(mapFile = PathUtil.toRelativePath(this.app.mainController.exitPending))) {
				JOptionPane.showMessageDialog(this.app.mainFrame, 
					this.app.menuMessages.getMessage(
						"マップが未保存です。フォルダマップ作成には、\n"
						+ "ファイル相対リンク基準となるフォルダに一度マップを保存する必要があります。",
						"Tools/CreateFolderMap/Warnings/NoMapSaved"));
				Logger.log("Map not saved. Canceled to Create Map.", 1);
				return;
			}

			MapNode mapNode = null;
			if ((mapNode = (MapNode) root.getUserObject()) != null) {
				JFileChooser fc = null;
				(fc = new JFileChooser()).setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Cancelling the folder chooser skips the scan and leaves the map unchanged.
				if (fc.showOpenDialog(this.app.mainFrame) == JFileChooser.APPROVE_OPTION) {
					File baseDir = fc.getSelectedFile();
					String dir = baseDir.getAbsolutePath();

					LinkScanner scanner = null;
					scanner = new LinkScanner();
					scanner.setRootPath(mapFile);
					scanner.setBindViews(true);
					scanner.setMaxDepth(-1);
					scanner.setTreeContext(mainPanel.getTreeById("Main"));
					scanner.setAllowAnyFile(false);
					scanner.setEnabled(false);

					try {
						// Repaint and setModified run only when the scan returns normally; a
						// PreferenceException is printed and shown to the user, and the map is not
						// marked modified.
						scanner.scan(dir, mapNode);
						mainPanel.repaint();
						mainPanel.setModified(true);
					} catch (PreferenceException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(this.app.mainFrame, e1.toString());
					}

					return;
				}
			}

			return;
		}
    } 

}
