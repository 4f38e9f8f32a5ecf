/*
 * Runs the app's start-up sequence in a fixed order. It closes the first frame, checks trial
 * expiry for trial licenses, logs the OS, applies the system look and feel, and then requires
 * acceptance of the EULA. After that it registers file openers, shows the main frame, and opens
 * any launch path. Because of this order, the main frame becomes visible only after the EULA has
 * been accepted. An exception from any unguarded step is printed and skips all remaining steps,
 * but the app itself keeps running.
 */
package com.solnonia.s4s;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.LicenseCheck;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.files.PathUtil;
import jp.or.solnonia.common.ui.file.csv.CsvImportAction;
import jp.or.solnonia.common.ui.prefs.NaviItemHandler;
import jp.or.solnonia.common.ui.prefs.PrefsOptions;
import jp.or.solnonia.common.ui.prefs.PrefsRoot;

/**
 * アプリ起動時の各種処理一覧
 */
final class StartupTask implements Runnable {
	private S4SApp app;
	
	StartupTask(S4SApp app) {
		this.app = app;
	}
	
	@Override public final void run() {
		try {
			// A failure here is swallowed so that the rest of start-up still runs.
			try { app.closeFirstFrame(); } catch (Exception e) {}
			if(LicenseCheck.isTrial(Logger.getLicense())) {
				app.checkTrialExpiry();
			}
			Logger.log("OS:"+Logger.getOsName(), 1);
			if (Logger.isWindows()) Logger.log("OSType: Windows", 1); 
			if (Logger.isMac()) Logger.log("OSType: MacOS", 1); 
			if (Logger.isLinux()) Logger.log("OSType: Linux", 1); 
			S4SApp.instance.setupDesktopBackground();
			try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					SwingUtilities.updateComponentTreeUI(S4SApp.instance.mainFrame);
			} catch (Exception e) { e.printStackTrace(); }
			// EULAが初回起動または更新された場合
			String eulaArchivePath = S4SApp.readEulaArchive();
			String eulaPath = S4SApp.readEula();
			// The EULA is shown when no archived copy exists or when the archive's modification
			// time differs from the current EULA, for example after the EULA file has been
			// replaced.
			if(!PathUtil.exists(eulaArchivePath) || (PathUtil.lastModified(eulaArchivePath) != PathUtil.lastModified(eulaPath))) {
				if(S4SApp.showSelectionDialog(eulaPath)) {
					PathUtil.copy(eulaPath, eulaArchivePath); // 同意したEULAを保存
				} else {
					Logger.log("Failed EULA and exit app.", 1);
					// Declining exits with status -1 before any file opener is registered or the
					// main frame is shown.
					System.exit(-1);
				}
			}
			// ファイルのオープン対象にcsvImportActionを加える
			FileOpener.register(app);
			FileOpener.register(new CsvImportAction());
			app.installRecentFilesMenu(app.recentFilesMenu);
			Logger.setStateStore(app.appStateStore);
			S4SApp.instance.mainFrame.setVisible(true);
			// A null or empty openPath skips opening a file.
			if (S4SApp.openPath != null && !S4SApp.openPath.equals("")) {
				S4SApp.instance.accepts(S4SApp.openPath);
			}
			app.checkForUpdates();
			PrefsRoot prefsRoot = Logger.getPrefsTree().getRoot();
			PrefsOptions prefsOptions = Logger.getPrefsView().getOptions();
			NaviItemHandler.navigateToChoice(prefsRoot, "/Categories/Hints/QuickStart/GettingStarted", 
				prefsOptions, false);
			NaviItemHandler.navigateToChoice(Logger.getPrefsTree().getRoot(), "/Categories/Info/NewFeatures",
				Logger.getPrefsView().getOptions(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
