/*
 * Lets the user pick an XML file and opens it as type "twilog" through openFileWithType. Before
 * the dialog, app.activeFrame is refreshed from the desktop pane's selected frame, which may be
 * null. Cancelling the dialog opens nothing and leaves only that refresh.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.desktop.MainWindowController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

final class OpenTwilogListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        MainWindowController base = this.app;
        String type = "twilog";
        base.activeFrame = (TreeViewFrame) base.desktopPane.getSelectedFrame();
        JFileChooser chooser = new JFileChooser();
        switch (type) {
            case "twilog":
                chooser.setFileFilter(new FileNameExtensionFilter("ツイログファイル", "xml"));
                // Turning off the all-files filter leaves the .xml filter as the only choice in
                // the dialog.
                chooser.setAcceptAllFileFilterUsed(false);
                if (chooser.showOpenDialog(base.mainFrame) == JFileChooser.APPROVE_OPTION) {
                    base.openFileWithType(chooser.getSelectedFile().getPath(), type);
                }
                return;
            default:
                return;
        }
    }
    
    private S4SApp app;
    
    OpenTwilogListener(S4SApp app) {
        this.app = app;
    }
}
