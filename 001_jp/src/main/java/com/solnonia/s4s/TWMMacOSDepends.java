/*
 * Installs desktop handlers that send the operating system's About, print, quit, preferences and
 * open-file requests to the given application. Each handler captures the app and calls one of its
 * methods.
 */
package com.solnonia.s4s;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.PrintFilesEvent;
import java.awt.desktop.PrintFilesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.util.List;

import jp.or.solnonia.common.system.file.FileHelper;

public class TWMMacOSDepends {
	/**
	 * @category Mac OSX 依存処理
	 * @param app ハンドラの処理先となるアプリケーション
	 */
	public static void setupFrameForMacSpecific(S4SApp app) {
		final Desktop desktop = Desktop.getDesktop();
		if (desktop == null) {
			return;
		}
		
		desktop.setAboutHandler(new AboutHandler() {
			@Override
			public void handleAbout(AboutEvent e) {
				app.showAboutBox();
			}
		});
		
		// @category Printing Handler
		desktop.setPrintFileHandler(new PrintFilesHandler() {
			@Override
			public void printFiles(PrintFilesEvent e) {
				// The files named in the event are ignored; showPrintPreview() works on whatever the
				// application currently has.
				app.showPrintPreview();
			}
		});
		
		// @category Quitting Handler
		desktop.setQuitHandler(new QuitHandler() {
			@Override
			public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
				// 終了処理はアプリケーション側に任せ、OS による終了は取り消す
				app.exit();
				// Cancelling leaves the process running, so app.exit() alone decides whether and
				// how the application ends.
				response.cancelQuit();
			}
		});
		
		// @category Preferences Handler
		desktop.setPreferencesHandler(new PreferencesHandler() {
			@Override
			public void handlePreferences(PreferencesEvent e) {
				// The preferences request opens the settings dialog with null.
				app.showSettingsDialog(null);
			}
		});
		
		desktop.setOpenFileHandler(new OpenFilesHandler() {
			@Override
			public void openFiles(OpenFilesEvent e) {
				// Each file is passed on only if it is non-null, an existing regular file and has
				// the extension s4s, tvm or mm compared without case, e.g. Map.S4S. Every file
				// that qualifies gets its own app.test call with its absolute path.
				List<File> lst = e.getFiles();
				for (File fi: lst) {
					if (fi != null) {
						if (fi.isFile() && fi.exists()) {
							String absPath = fi.getAbsolutePath();
							String ext = FileHelper.getExtension(absPath);
							if (ext != null) {
								if (ext.equalsIgnoreCase("s4s") 
								||  ext.equalsIgnoreCase("tvm") ||  ext.equalsIgnoreCase("mm"))
								app.test(fi.getAbsolutePath());
							}
						}
					}
				}
			}
		});
	}
}
