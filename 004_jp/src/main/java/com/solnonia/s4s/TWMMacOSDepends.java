/*
 * Registers macOS desktop handlers that route the system's About, Print, Preferences, Quit and
 * Open-file requests to the given S4SApp. It returns without registering anything if
 * Desktop.getDesktop() yields null. Opened files are filtered to existing regular files with an
 * s4s, tvm or mm extension, compared case-insensitively, and each match is passed to app.test() in
 * the order the system lists them.
 */
package com.solnonia.s4s;

import java.awt.Desktop;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.util.List;

import jp.or.solnonia.common.system.file.FileHelper;

/**
 * MacOS依存のメソッドのライブラリクラス
 */
public class TWMMacOSDepends {

    /**
     * macOS固有のデスクトップハンドラ（About・印刷・終了・ファイルを開く・環境設定）のセットアップ
     * @param app APPオブジェクト
     */
    public static void setupFrameForMacSpecific(S4SApp app) {
        Desktop li_App_Native = Desktop.getDesktop();
        if (li_App_Native == null)  return;

        li_App_Native.setAboutHandler(e -> app.showAboutBox());
        li_App_Native.setPrintFileHandler(e -> app.printMap());
        li_App_Native.setPreferencesHandler(e -> app.showSettingsDialog(null));
        li_App_Native.setQuitHandler((e, r) -> {
            app.quit();
            // After app.quit() returns, the pending system quit is cancelled, so the platform
            // itself does not terminate the process here.
            r.cancelQuit();
        });
        li_App_Native.setOpenFileHandler(new OpenFilesHandler() {
            @Override
            public void openFiles(OpenFilesEvent e) {
                List<File> flist = e.getFiles();
                for (File f : flist) {
                    if (f == null || !f.isFile() || !f.exists()) {
                        continue;
                    }
                    String ext = FileHelper.getExtension(f.getAbsolutePath());
                    if (ext == null) continue;
                    if (ext.equalsIgnoreCase("s4s") || ext.equalsIgnoreCase("tvm") || ext.equalsIgnoreCase("mm")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        app.test(f.getAbsolutePath());
                    }
                }
                li_App_Native.setPreferencesHandler(e2 -> app.showSettingsDialog(null));
            }
        });
    }

}
