/*
 * Opens the folder that holds the active frame's file with the default system handler. A missing
 * path, a missing folder or a failed open all end in the same error dialog.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileUtils;

/**
 * フォルダオープンリスナ
 */
final class OpenFolderListener implements ActionListener {
    private S4SApp app;
    OpenFolderListener(S4SApp app){
        this.app = app;
    }
    @Override
    public final void actionPerformed(ActionEvent event) {
        // With no active frame the listener returns without a dialog, unlike the other failure
        // cases.
        if (app.activeFrame == null) return;
        String filePath = app.activeFrame.filePath;
        if (filePath != null){
            String dir = FileUtils.getParentDirectory(filePath);
            if (FileUtils.exists2(dir)){
                try {
                    FileOpener.openFileDefault(dir);
                    // This return is the only way to skip the error dialog below.
                    return;
                } catch (IOException e) {
                    // An IOException falls through to the error dialog.
                    e.printStackTrace();
                }
            }
        }
        AppEnv.showErrorDialog("フォルダを開けませんでした。", "エラー");
    }
}
