/*
 * Builds a folder map. It first checks that the active map has been saved to a folder that still
 * exists, then asks the user for a directory and has a FileLinkScanner scan it into the root node
 * of the map's main view. The scanner's base path is the folder holding the map file, and the
 * messages shown here call that folder the base for file-relative links, which is why an unsaved
 * map is refused. Each failed check shows a localized message or returns silently, and nothing is
 * scanned unless the user approves the chooser.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.link.FileLinkScanner;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * フォルダマップ生成リスナー
 */
final class CreateFolderMapListener implements ActionListener {
    private S4SApp app;
    /**
     * コンストラクタ
     * @param app APPオブジェクト
     */
    CreateFolderMapListener(S4SApp app) {
        this.app = app;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // A map must be open; without an active frame the user is told to open or create one, and
        // nothing else happens.
        if (this.app.activeFrame == null) {
            JOptionPane.showMessageDialog(this.app.mainFrame, this.app.menuMessages2.localize("フォルダマップを作成するには、マップを追加する保存済みのファイルを開くか、\n新規にマップを作成して、リンク基準となるフォルダに保存する準備が必要です。", "Tools/CreateFolderMap/NoMapSaved")); //$NON-NLS-1$
            AppEnvironment.logDebug("Map not saved. Canceled to Create Map.", 1); //$NON-NLS-1$
            return;
        }
        if (this.app.activeFrame != null) {
            TWMTreeViewComponent treeView = this.app.activeFrame.getTreeView();
            // The view to fill is chosen in fallback order: the controller's default view, then
            // its main view, then the view looked up by the name "Main"; if all three are null the
            // action ends without a message.
            TWMUIViewTreeElemIntf view = treeView.mapController.defaultView;
            if (view == null) {
                view = treeView.mapController.mainView;
            }
            if (view == null) {
                view = treeView.mapController.getView("Main"); //$NON-NLS-1$
            }
            if (view == null) {
                return;
            }
            // The scan's base path comes from the map file's location, so a map that has never
            // been saved has no base and is refused.
            if (this.app.activeFrame.filePath == null) {
                JOptionPane.showMessageDialog(this.app.mainFrame, this.app.menuMessages2.localize("マップが未保存です。フォルダマップ作成には、\nファイル相対リンク基準となるフォルダに一度マップを保存する必要があります。", "Tools/CreateFolderMap/Warnings/NoMapSaved")); //$NON-NLS-1$
                AppEnvironment.logDebug("Map not saved. Canceled to Create Map.", 1); //$NON-NLS-1$
                return;
            }
            String baseDirPath = FileHelper.getParentPath(this.app.activeFrame.filePath);
            // A file path whose parent folder no longer exists gets the same warning as an unsaved
            // map.
            if (!FileHelper.fileExists(baseDirPath)) {
                JOptionPane.showMessageDialog(this.app.mainFrame, this.app.menuMessages2.localize("マップが未保存です。フォルダマップ作成には、\nファイル相対リンク基準となるフォルダに一度マップを保存する必要があります。", "Tools/CreateFolderMap/Warnings/NoMapSaved")); //$NON-NLS-1$
                AppEnvironment.logDebug("Map not saved. Canceled to Create Map.", 1); //$NON-NLS-1$
                return;
            }
            // The chosen view's user object is taken as the root node that receives the scan; a
            // null root ends the action quietly.
            TWMNode rootnode = (TWMNode) view.getUserObject();
            if(rootnode != null){
	            final JFileChooser fc = new JFileChooser();
	            // Only folders can be picked, and cancelling the chooser leaves the map untouched.
	            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	            if (fc.showOpenDialog(this.app.mainFrame) == JFileChooser.APPROVE_OPTION) {
	                String scanPath = fc.getSelectedFile().getAbsolutePath();
	                FileLinkScanner scanner = new FileLinkScanner();
	                scanner.setBasePath(baseDirPath);
	                scanner.setBindView(true);
	                scanner.setMaxDepth(-1);
	                // The tree context is looked up by the name "Main" on the tree view itself,
	                // whichever view supplied the root node.
	                scanner.setTreeContext(treeView.getView("Main")); //$NON-NLS-1$
	                scanner.setAcceptAnyFile(false);
	                // The tree is repainted and marked modified only after a scan succeeds. A
	                // ConfigException is shown to the user, and the map is left unmarked.
	                try {
	                    scanner.scan(scanPath, rootnode);
	                    treeView.repaint();
	                    treeView.setModified(true);
	                } catch (ConfigException ex) {
	                    ex.printStackTrace();
	                    JOptionPane.showMessageDialog(this.app.mainFrame, ex.toString());
	                }
	            }
            }
        }
    }
    
}
