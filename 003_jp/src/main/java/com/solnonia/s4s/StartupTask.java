/*
 * Runs the app's post-launch steps in order. It records license info, applies the system look and
 * feel and requires EULA agreement, then registers file handlers and restores or creates window
 * state and file history. Next it shows the main frame, hands over a startup file, queues an
 * update check and shows a getting-started hint. Everything sits inside one outer try, so an
 * exception in any step stops the steps after it and is only printed. It fills fields shared with
 * S4SApp, and on a normal run it leaves appStateStore and fileHistory non-null.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.app.desktop.DesktopController;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.AppState;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.License;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.key.LicenseUtils;
import jp.or.solnonia.common.core.key.record.LicenseRecord;
import jp.or.solnonia.common.ui.hints.HintOptions;
import jp.or.solnonia.common.ui.hints.HintPopup;
import jp.or.solnonia.common.ui.hints.HintResources;
import jp.or.solnonia.common.util.CursorRingBuffer;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.serializers.CsvImporter;

/**
 *アプリ起動後のバッググラウンド処理タスク
 */
final class StartupTask implements Runnable {
	private S4SApp app;
	
	StartupTask(S4SApp app) {
		this.app = app;
	}
	
	public final void run() {
		try {
			try {
				// The first code is set before reading. The second is set only after the record
				// loads, decodes and formats. Any exception skips the second call and is
				// discarded.
				AppEnv.setLicenseCode((byte) 1);
				LicenseRecord license = new LicenseRecord();
				license.load( AppEnv.getSpiFilePath() );
				license.decode();
				String licenseText = LicenseUtils.formatLicense(license, false);

				AppEnv.logAtLevel("\n--- License Info from Support Info ---\n" + licenseText, 1);

				AppEnv.setLicenseCode((byte) 2);
			} catch(Exception ex) { }
			
			// This check runs after the block above, so it sees whichever code that block left
			// set.
			if(License.hasBasicFlag( AppEnv.getLicenseCode() ) == true ) {
				this.app.closeNextFrame();
			}
			
			AppEnv.logAtLevel("OS:" + AppEnv.getOsName(), 1);
			if(AppEnv.isWindows()){
				AppEnv.logAtLevel("OSType: Windows", 1);
			}
			if(AppEnv.isMac()){
				AppEnv.logAtLevel("OSType: MacOS", 1);
			}
			if(AppEnv.isLinux()){
				AppEnv.logAtLevel("OSType: Linux", 1);
			}
			
			S4SApp.instance.setTreeBackground();
			
		    try {
				// システム標準のLook&Feelに変更
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				// This reapplies the new look and feel to components the main frame already has. A
				// failure is printed and startup continues.
				SwingUtilities.updateComponentTreeUI(S4SApp.instance.mainFrame);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }			
			
			// EULAの確認
			String backup = S4SApp.readEulaBackup();
			String current = S4SApp.readEula();
			// Agreement is asked again when no backup copy exists or its size differs from the
			// current EULA; the comparison uses size alone.
			if(FileUtils.exists2(backup) == false  || FileUtils.fileSize(backup) != FileUtils.fileSize(current) ){
				// EULAに同意
				if( S4SApp.showAgreementDialog(current) == true ) {
					// Copying the accepted text to the backup lets the next launch skip the dialog
					// while the sizes still match.
					FileUtils.copyFile(current, backup);
				} else {
					// 起動不可
					AppEnv.logAtLevel("Failed EULA and exit app.", 1);
					// Declining ends the process here with status -1, before any state is
					// restored.
					System.exit(-1);
				}
			}
			
			S4SApp mainApp = this.app;
			FileOpener.registerHandler(mainApp);
			FileOpener.registerHandler(new CsvImporter());
			
			JMenu recentFilesMenu = mainApp.recentFilesMenu;
			// Here mainApp is used through its DesktopController type; desktop and mainApp are the
			// same object.
			DesktopController desktop = mainApp;
			
			// 保存済みのアプリ状態の読み込み
			String stateFile = AppEnv.getUserDataDir() + "appstate.s4s";
			boolean stateLoaded = false;
			if(stateFile != null && FileUtils.exists2(stateFile)) {
				desktop.appStateStore = new AppState();
				try {
					desktop.appStateStore.load(stateFile);
					stateLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A file that exists but fails to load leaves stateLoaded false. The partly filled
			// store is then dropped and defaults are used, just as when no file exists.
			if(stateLoaded == false) {
				desktop.appStateStore = null;
			}
			
			if(desktop.appStateStore == null) {
				desktop.appStateStore = new AppState();
				// The frame's current bounds and extended state are stored under its name, so the
				// fresh store has an entry for it.
				desktop.appStateStore.putWindowBounds(desktop.mainFrame.getName(), desktop.mainFrame.getX(), desktop.mainFrame.getY(), desktop.mainFrame.getWidth(), desktop.mainFrame.getHeight(),
						desktop.mainFrame.getExtendedState());
				if(!AppEnv.isStateLocked()) {
					desktop.appStateStore.setDirty(true);
				}
				float scale = AppEnv.getUiScale();
				// The default size is 800 by 600 times the UI scale, truncated; a scale of 1.5
				// gives 1200 by 900, which is then centered on screen.
				int width = (int)(800.0f * scale);
				int height = (int)(600.0f * scale);
				desktop.mainFrame.setSize(width, height);
				desktop.mainFrame.setPreferredSize(new Dimension(width, height));
				desktop.mainFrame.setLocationRelativeTo(null);
			} else {
				AppEnv.logAtLevel("Deteced & Loaded saved application states.", 1);
				AppEnv.logAtLevel("restore mainframe:" + desktop.mainFrame.getName(), 1);
				// Each lookup is keyed by the frame's name. A missing size falls back to an
				// unscaled 800 by 600, and a missing location keeps the current one. An extended
				// state of -1 is left unapplied.
				Dimension size = desktop.appStateStore.getSize(desktop.mainFrame.getName());
				if(size != null) {
					desktop.mainFrame.setSize(size);
					desktop.mainFrame.setPreferredSize(size);
				} else {
					desktop.mainFrame.setSize(800, 600);
					desktop.mainFrame.setPreferredSize(new Dimension(800, 600));
				}
				Point location = desktop.appStateStore.getLocation(desktop.mainFrame.getName());
				if(location != null) {
					desktop.mainFrame.setLocation(location);
				}
				int extendedState = desktop.appStateStore.getExtendedState(desktop.mainFrame.getName());
				if(extendedState != -1) {
					desktop.mainFrame.setExtendedState(extendedState);
				}
				
				AppEnv.logAtLevel("restore filehistory", 1);
				// History loads into a ring buffer limited to fileHistorySize, and the
				// recent-files menu is rebuilt only when saved items exist.
				int historySize = desktop.fileHistorySize;
				CursorRingBuffer history = new CursorRingBuffer();
				Labeled[] historyItems = desktop.appStateStore.getFileHistory();
				if(historyItems != null) {
					history.load(historySize, historyItems);
					desktop.fileHistory = history;
					desktop.rebuildFileHistoryMenu(desktop.fileHistory, recentFilesMenu);
				}
			}
			// Every path reaches this point, so fileHistory is a non-null buffer with capacity
			// fileHistorySize before resources are initialized.
			if(desktop.fileHistory == null) {
				desktop.fileHistory = new CursorRingBuffer();
				desktop.fileHistory.setCapacity(desktop.fileHistorySize);
			}
			desktop.initResources();
			AppEnv.setHook(mainApp.appStateStore);
			// The frame is shown only after its size and location are set, so it opens at the
			// restored or default bounds.
			S4SApp.instance.mainFrame.setVisible(true);
			
			// autoOpenFile
			if( S4SApp.openPath != null && ! S4SApp.openPath.equals("") ) {
				// A non-empty startup path is handed to isSupported only after the frame is
				// visible.
				S4SApp.instance.isSupported(S4SApp.openPath);
			}
			
			//
			// Update確認は最後に
			//
			final S4SApp mainApp2 = this.app;
			// Enable Update
			if( !UpdateCheckSettings.isEnabled() ){
				AppEnv.logAtLevel("Skip Update Check by user's choice.", 1);
			} else {
				// Expected version text is a dotted number, an optional b, a space, then b with a
				// build number, a space and more. For "1.5 b123 x", group 1 is 1.5, group 4 is
				// null and group 5 is 123; "1.5b b123 x" sets group 4 to b.
				Pattern mgrVerPat = Pattern.compile("((\\d|\\.)+)((b)\\s|\\s)b(\\d+)\\s.*");
				String localAppVer = AppEnv.getAppVersion();
				
				AppEnv.logAtLevel("Local App Ver.=" + localAppVer, 1);
				
				Matcher matcher = mgrVerPat.matcher(localAppVer);
				boolean isBeta = false;
				matcher.find();
				String localAppMgrVer = matcher.group(1);
				String localAppVerValue;
				// フラグ有り？
				if( matcher.group(4) != null && matcher.group(4).equals("b") ) {
					isBeta = true;
					localAppVerValue =  matcher.group(5);
				} else {
					localAppVerValue =  matcher.group(5);
				}
				AppEnv.logAtLevel("LocalAppMgrVer=" + localAppMgrVer + " LocalAppVer=" + localAppVerValue, 1);

				if(localAppVerValue != null && localAppMgrVer != null ){
					float parsedMgrVer = StringUtil.parseFloat(localAppMgrVer);
					int localMgrVerPersed = StringUtil.parseInt(localAppVerValue);
					// A negative parsed build number counts as 0.
					if(localMgrVerPersed < 0) {
						localMgrVerPersed = 0;
					}
  
					// The merged number is the dotted version times 100000, rounded, plus the
					// build, plus 500 when not beta. So 1.5 build 123 gives 150000 + 123 + 500 =
					// 150623, and the beta form gives 150123.
					int mergedMgrVer = Math.round(parsedMgrVer * 100000.0f);
					AppEnv.logAtLevel("localMgrVerPersed:" + mergedMgrVer, 1);

					mergedMgrVer += localMgrVerPersed;
					if(isBeta == false) {
						mergedMgrVer += 500;
					}
					AppEnv.logAtLevel("local Merged Ver = " + mergedMgrVer, 1);
					
					// The product name stays empty when none of the three OS checks match.
					String productName = "";
					if(AppEnv.isLinux()){
						productName = "Linux";
					}else if(AppEnv.isWindows()){
						productName = "Windows";
					}else if(AppEnv.isMac()){
						productName = "MacOS";
					}
					String licenseType  = "NONE";
					String appVer = StringUtil.urlEncode(AppEnv.getAppVersion());
					String appLanguage = Locale.getDefault().toString();
					
					String query = "?lp=" + productName + "&ver=" + appVer + "&ld=" + licenseType+ "&al=" + AppEnv.getLanguage() + "&ll=" + appLanguage;
					
					// The check is queued on the event dispatch thread with the query and the
					// merged number instead of running inline.
					SwingUtilities.invokeLater(new UpdateCheckTask(mainApp2, query, mergedMgrVer));
				}
			}
			
			HintResources uiResourcesForConfig = AppEnv.getUiResources().getHints();
			HintOptions uiOptions = AppEnv.getUiOptions().getHintOptions();
			String hintString = "/Categories/Hints/QuickStart/GettingStarted";
			// The getting-started hint is shown last, after the update check has been queued.
			HintPopup.show(uiResourcesForConfig, hintString, uiOptions, false);
			
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
