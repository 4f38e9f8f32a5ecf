/*
 * Saves a timestamped copy of the active frame's map beside its file. A new document is given the
 * root of the frame's first document, marked modified, saved under the new path and then closed. A
 * dialog reports success or failure either way.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.map.MapDocument;

/**
 * バックアップリスナ
 */
final class BackupListener implements ActionListener {
    private S4SApp app;
    BackupListener(S4SApp app){
        this.app = app;
    }
    @Override
    public final void actionPerformed(ActionEvent event) {
        // With no active frame there is nothing to back up, so the listener returns without a
        // message.
        if (app.activeFrame == null) return;
        // バックアップ作成
        String filePath = app.activeFrame.filePath;
        // A frame with no path, or whose file no longer exists, is skipped silently.
        if (filePath != null && FileHelper.fileExists(filePath)){
            String dir = FileHelper.getParentPath(filePath);
            String fileName = FileHelper.getFileNameWithoutExtension(filePath);
            // The name is joined straight onto the parent path, and the extension is always .tvm.
            // For example, notes.tvm becomes notes__ plus the formatted time plus .tvm.
            String copyFilePath = dir + fileName + "__" + CharTypes.formatTimestamp(new Date()) + ".tvm";
            MapDocument copyDoc = new MapDocument();
            try {
                // Only the frame's first document is copied, and its root is passed in as is.
                copyDoc.setMapRoot(((MapDocument)app.activeFrame.getDocuments().get(0)).getMapRoot());
                copyDoc.setModified(true);
                copyDoc.saveAs(copyFilePath);
                copyDoc.saveAndClose();
                // Success is also shown through the error dialog helper, with the result as the
                // title.
                AppEnvironment.showError("バックアップ完了：" + copyFilePath , "バックアップ結果");
            } catch (Exception e) {
                AppEnvironment.showError("バックアップ失敗：" + copyFilePath + " ("+ e.getLocalizedMessage() +")", "バックアップ結果");
                e.printStackTrace();
            }
        }
    }
}
