/*
 * Holds process-wide application settings in static fields and derives from them the directories,
 * debug output, status messages, environment report and UI scaling that callers read. Callers
 * configure it through setters such as the app name, version, directory names, language and
 * callbacks before using the getters, because paths like the system home are rebuilt from the
 * current field values on every call. Debug text goes to the registered Printer when one is set
 * and to standard output otherwise, filtered by debugLevel. Run-permission and edition answers
 * combine the edition byte, the trial flag and the devel flag with results from FrameDecoder.
 */
package jp.or.solnonia.common.core;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.listener.Printer;
import jp.or.solnonia.common.listener.Reporter;
import jp.or.solnonia.common.proxy.HttpUtils;
import jp.or.solnonia.common.ui.preferences.PreferenceManager;
import jp.or.solnonia.common.ui.preferences.PreferenceSet;
import jp.or.solnonia.common.util.ByteUtils;

/**
 * AppEnvironment コンフィグ関連の定数クラス
 * static 設定可能 
 * 
 */

public final class AppEnvironment {
	
	/**
	 * Receives debug text once set; while null, logDebug and logDebugAt print to standard output
	 * instead.
	 */
	private static Printer debugCallBack = null;
	private static Reporter statusBarCallBack = null;
	
	/**
	 * Shared instance returned by getUiSettings, so every caller works on the same settings
	 * object.
	 */
	private static PreferenceSet uiSettings = new PreferenceSet();
	private static String lang = "ja";
	private static PreferenceManager preferenceManager = new PreferenceManager();
	private static String appName = null;
	private static String appVersion = null;
	private static Object mainObject = null;
	private static byte edition = 0x00;
	private static boolean trialExpired = false;
	/**
	 * Starts true, so isRunnable skips the status check and getEditionName appends "(Devel)" until
	 * disableDevel is called.
	 */
	private static boolean devel = true;
	private static boolean portable = false;

	/**
	 * Stays -1 until acquireUserLockPort stores a computed port.
	 */
	private static int userLockPort = -1;
	/**
	 * Default 3 lets logDebugAt messages of level 1 to 3 through, and logDebug prints whenever
	 * this is above 0.
	 */
	private static int debugLevel = 3;

	private static String configDirName = "conf";
	private static String appDirName    = "TWMAppCommon";
	private static String systemDirName  = ".s4s";
	private static String userDirName    = "user";
	/**
	 * Menu shortcut modifier mask from the toolkit, or -1 when no display is available.
	 */
	private static int screenMaskKey    = - 1;


	static {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		try{
			// Throws HeadlessException on a machine without a display, which the catch turns into
			// the -1 marker.
			screenMaskKey = toolkit.getMenuShortcutKeyMask();
		} catch (HeadlessException e) {
			// Ok , No Display
			screenMaskKey = -1;
		}
		new LinkedHashMap<>();

	}

	
	public static void setAppHandler(AppState appHandler) {
	}
	

	public static void setEdition(byte edition) {
		AppEnvironment.edition = edition;
	}
	
	public static byte getEdition() {
		return edition;
	}
	
	public static boolean checkLicense(byte checkType) {
		// Passes the current edition and trial flag to FrameDecoder and returns its verdict.
		boolean result = FrameDecoder.decodeFrame(edition, (byte) 0x46, trialExpired, false);
		FrameDecoder.getLastStatus();
		return result;
	}
	
	public static boolean isRunnable() {
		// Reads the version stored by setAppVersion, so that setter is expected to have been
		// called first.
		String nameExtend = AppEnvironment.getAppVersion();
		boolean qualHitFlg = false;
		boolean full = false;
		// A version ending in "ff", for example "2.1ff", marks a full build that may run even when
		// the decoder rejected it.
		if(nameExtend.endsWith("ff")){
			full = true;
		}
		// In devel mode the decoder status is never consulted and the method returns true.
		if(!devel){
			int vdr = FrameDecoder.getLastStatus();
			logDebugAt("vdr=" + vdr,1);
			// Only the REJECTED status blocks; any other status lets the method return true.
			if(vdr == DecodeStatus.REJECTED){
				qualHitFlg = true;
			}
			// バージョン名が "ff" で終わる場合は拒否状態でも実行可能
			if(qualHitFlg && !full){
				return false;
			}
		}
		return true;
	}
	
	public static void setTrialExpired(boolean expired) {
		trialExpired = expired;
	}
	
	public static void disableDevel(boolean checked)	{
		devel = false;
	}
	
	public static boolean isDevel() {
		return devel;
	}

	public static Object getMainObject() {
		return mainObject;
	}

	public static void setMainObject(Object main) {
		mainObject = main;
	}
	public static int getScreenMaskKey() {
		return screenMaskKey;
	}
	public static void setConfigDirName(String newName) {
		configDirName =newName;
	}
	
	public static void setReserved(String hostname)	{
	}

	public static synchronized void setDebugCallBack(Printer example) {
		System.out.println("Set DebugCallBack.");
		debugCallBack = example;
	}
	
	public static void setDebugLevel(int level) {
		System.out.println("Set DebugLevel:" + level);
		debugLevel = level;
	}
	
	/**
	 * 環境レポートを返す
	 */
	public static String getEnvironmentReport() {
  		// Each line is a "label: value" pair, with blank lines separating groups.
  		StringBuffer buf = new StringBuffer();
		buf.append("AppName: " + appName + "\n");
		buf.append("AppVer: " + appVersion + "\n\n");
		buf.append(" OS： " + System.getProperty("os.name") + "\n");
		buf.append(" Java： " + System.getProperty("java.version") + "\n");
		buf.append(" JavaVM： " + System.getProperty("java.vm.version") + "\n");
		buf.append(" JavaVMbits： " + System.getProperty("sun.arch.data.model") + "\n");
		buf.append(" ScreenResolution(PPI)： " + Toolkit.getDefaultToolkit().getScreenResolution() +"\n");
		buf.append(" JavaUIScaling： " + System.getProperty("sun.java2d.uiScale") +"\n");
		buf.append(" Lang: " + lang + "\n\n");
		buf.append(" PortableMode: " + portable + "\n");
		buf.append(" DebugLevel： " + debugLevel + "\n");
		buf.append(" TrialExpired： " + trialExpired + "\n\n");
		
		buf.append(" UserName： " + System.getProperty("user.name") + "\n");
	
		buf.append(" UserLockPort： " + userLockPort + "\n");
		buf.append(" UserHome："+ getUserHome() + "\n");

		buf.append(" SystemHome："+ getSystemHome() + "\n");

		// Built like getSystemConfigHome but with userDirName in place of systemDirName.
		String userConfigHome = getUserHome() + appDirName + "/" + userDirName +"/" + configDirName + "/";
		buf.append(" UserConfigHome： " + userConfigHome +"\n\n");
		buf.append(" SystemConfigHome： " + getSystemConfigHome() +"\n\n");
		// getExecutableDir shows a dialog and exits the program when no main object is set, so
		// setMainObject must come before this report.
		buf.append(" DirWExecutable："+ getExecutableDir() + "\n");
		buf.append(" CWD： " + FileUtils.getParentOfWorkingDir() + "\n\n");
		buf.append(" MemStat："+ getMemoryStat() + "\n\n");


		// Lists each key of the FileOpener handler map as a loaded extension.
		HashMap<String, ?> handlers = FileOpener.getHandlers();
		Set<String> keys = handlers.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String cl = it.next();
			buf.append(" Loaded FileHandler [." +cl+ "]" + "\n");
		}
		buf.append("\n");
		byte[] sysid = getMacAddress();
		String sysidHex = null;
		// With no matching network interface the report shows "SystemID：null".
		if(sysid !=null) {
			sysidHex = ByteUtils.toHexString(sysid);
		}
		buf.append(" SystemID："+ sysidHex +"\n");
		return buf.toString();
	}
	
	public static int getDebugLevel() {
		return debugLevel;
	}

	public static String getWorkingDir() {
		return FileUtils.getParentOfWorkingDir();
	}

	public static void logDebug(String msg) {
		String msg2 = "debug: " + msg;
		// Any positive level enables this output, unlike logDebugAt, which compares against a
		// requested level.
		if(debugLevel > 0) {
			if(debugCallBack != null) {
				debugCallBack.print(msg2 + "\n");
			} else {
				System.out.println(msg2);
			}
		}
	}

	public static void logDebugAt(String msg,int level) {
		
		
		// With debugLevel 3, a call at level 1 prints and a call at level 4 is dropped.
		if(debugLevel >= level) {
	    long id = Thread.currentThread().getId();
			// Index 2 of the stack trace is the method that called logDebugAt, since index 0 is
			// getStackTrace and index 1 is this method.
			String msg2 = "debug Th=" + id + "[" 
			+ Thread.currentThread().getStackTrace()[2].getFileName() + "("
			+ Thread.currentThread().getStackTrace()[2].getLineNumber() + ")]: "
			+ Thread.currentThread().getStackTrace()[2].getClassName() + "::"
			+ Thread.currentThread().getStackTrace()[2].getMethodName() + "()" + " . " 
			+ msg;
			if(debugCallBack != null) {
				debugCallBack.print(msg2 + "\n");
			}else {
				System.out.println(msg2);
			}
		}
	}

	public static void showErrorDialog(String msg, String title) {
		if(title == null) {
			// When no title is given, the caller's file, line, class and method become the title,
			// using the same stack index as logDebugAt.
			title = "[" 
					+ Thread.currentThread().getStackTrace()[2].getFileName() + "("
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + ")]: "
			+ Thread.currentThread().getStackTrace()[2].getClassName() + "::"
			+ Thread.currentThread().getStackTrace()[2].getMethodName() + "()";
		}

		JOptionPane.showMessageDialog(null, msg, title, JOptionPane.PLAIN_MESSAGE);
	}

	public static synchronized void showStatus(String message) {
		// Without a registered Reporter the message is not lost but written to the debug log at
		// level 1.
		if(statusBarCallBack != null) {
			statusBarCallBack.report(message);
		} else {
			logDebugAt("!statusBarCallBack is NULL. to be shown msg:[" + message + "]",1);
		}
	}
	
	public static byte[] getMacAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			NetworkInterface ni;
			// Returns the first interface that qualifies, in the order the system enumerates them,
			// so later adapters are never considered.
			while (nis.hasMoreElements()) {
				ni = nis.nextElement();
				String name = ni.getName();
				byte[] ha = ni.getHardwareAddress();
				String mac = null;
				if(ha != null) {
					mac = ByteUtils.toHexString(ha);
				}
				// Requires a physical, non-loopback interface with a 6-byte hardware address whose
				// name starts with "eth" or "en".
				if(!(ni.isLoopback() || ni.isVirtual())
						&& ha != null
						&& ( ha.length == 6)
						&& (name.startsWith("eth") || name.startsWith("en")) 
						){
					logDebugAt(name + ":[" + mac + "] " + ni.getDisplayName(),3);
					return ha;						
				}
			}
		} catch (SocketException e) {
			// On a SocketException the error is printed and the method falls through to return
			// null.
			e.printStackTrace();
		}
		return null;
	}

	
	public static String getUserName() {
		return System.getProperty("user.name");
	}
	
	public static String getUserHome() {
		// In portable mode all derived paths are rooted at the parent of the working directory
		// instead of the user's home.
		if(portable) {
			return FileUtils.getParentOfWorkingDir();
		}
		return FileUtils.normalizePath(System.getProperty("user.home"));
	}

	// setAppDirNameの後に呼び出せば、動的に代える事ができる。
	public static void setUserDirName(String dirName) {
		userDirName = dirName;
	}

	public static void setSystemDirName(String dirName) {
		systemDirName = dirName;
	}

	
	public static String getExecutableDir() {
		// Without a main object the code source cannot be located, so the program ends with exit
		// code 1.
		if(mainObject == null) {
			JOptionPane.showMessageDialog(null,"Fatal Error: Main is NULL : Code=1 Exit Program. ");
			System.exit(1);
		}
		// Uses the location of the class of mainObject, which for a packaged program is the jar
		// file itself.
		File executableJar = new File(mainObject.getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
		try {
			// A literal '+' is escaped to %2B first so URLDecoder keeps it instead of turning it
			// into a space; the parent of the decoded path is returned.
			return FileUtils.getParentPath(URLDecoder.decode(executableJar.getAbsolutePath().replace("+", "%2B"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getSystemHome() {
		// Plain string concatenation: for a user home of "/home/a/" and the default names this
		// yields "/home/a/TWMAppCommon/.s4s/".
		return getUserHome() + appDirName + "/" + systemDirName + "/";
	}
	
	public static String getSystemConfigHome() {
		// Logs the working directory each time the path is requested.
		logDebugAt("CWD:" + FileUtils.getParentOfWorkingDir(),1);
		return getUserHome() + appDirName + "/" + systemDirName + "/" + configDirName + "/";
	}
	
	public static String getSpiFile() {
		return getSystemHome() + "spi.afd";
	}
	
	public static void setAppDirName(String dirName) {
		appDirName = dirName;
	}
	
	public static void setStatusBarCallBack(Reporter object)	{
		statusBarCallBack = object;
	}
	
	public static String getOsName() 	{
		return System.getProperty("os.name");
	}

	public static boolean isLinux() {
	        // Each OS test is a case-insensitive substring match on os.name and returns false when
	        // the property is absent.
	        String osStr = System.getProperty("os.name");
	        if (osStr == null)
	            return false;
	        if (osStr.toLowerCase().contains("linux"))
	            return true;

	        return false;
	}
	
	public static boolean isMac() {
	        String osStr = System.getProperty("os.name");
	        if (osStr == null)
	            return false;
	        if (osStr.toLowerCase().contains("mac"))
	            return true;

	        return false;
	}

	public static boolean isWindows() {
	        String osStr = System.getProperty("os.name");
	        if (osStr == null)
	            return false;
	        if (osStr.toLowerCase().contains("windows"))
	            return true;

	        return false;
	}

	public static String getOsLabel() {
		// Checks run in Windows, Mac, Linux order, and any other system yields an empty string.
		if(isWindows()) return "Windows";
		if(isMac())     return "MacOSX";
		if(isLinux())   return "Linux";
		return "";
	}

	public static String getMemoryStat() {
		DecimalFormat nf1 = new DecimalFormat("#,###");
		DecimalFormat nf2 = new DecimalFormat("##.#");

		String result;
		// Total and max are converted to whole megabytes before the ratio is taken.
		long free = Runtime.getRuntime().freeMemory() ;
		long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
		long max = Runtime.getRuntime().maxMemory() /1024 /1024;
		// For 256 MB allocated of a 1024 MB maximum this gives 25, shown as "25%".
		double ratio = (double)(total * 100) / max;
		    
		// Japanese text is used only when lang is exactly "ja"; every other value, including null,
		// gets English.
		if (lang != null && lang.equals("ja")){
			result = "メモリ : " + nf1.format(total)  + " / "  + nf1.format(max) + "MB ("+ nf2.format(ratio) + "%確保)";
		}else {
			result = "Memory : " + nf1.format(total)   + " / "  + nf1.format(max) + "MB ("+ nf2.format(ratio) + "% allocated)";
		}
		return result;
	}

	/**
	 * UserLockポートのオフセットを計算して保持し、返す。
	 */
	public static int acquireUserLockPort(int basePort, int port) {
		// Stores the offset port before returning it, so getUserLockPort and the environment
		// report see the same value afterward.
		return userLockPort =  HttpUtils.addPortOffset(basePort,port);
	}
	
	public static int getUserLockPort() {
		return userLockPort;
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String newName) {
		appName = newName;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static boolean isPortable() {
		return portable;
	}

	public static void enablePortable(boolean mode) {
		portable = true;
	}

	public static Dimension getMaxWindowSize() {
		GraphicsEnvironment e =
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Maximum window bounds are the usable desktop area, excluding areas such as taskbars.
		Rectangle rect = e.getMaximumWindowBounds();
		return rect.getSize();
	}
	
	/**
	 * Zero means not yet computed; getUiScale fills it on first use and then keeps it for the rest
	 * of the run.
	 */
	private static float uiScale = 0;
	
	public static final float getUiScale() {
		if(uiScale == 0) {
			float nativeResolution = (float) java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
			if(nativeResolution < 1) {
				uiScale = 1;
			} else {
				// Scale is relative to 96 PPI: a 144 PPI screen gives 1.5, a 96 PPI screen gives
				// 1.0.
				uiScale = (float)(nativeResolution / 96);
			}
		}
		return uiScale;
	}
	
	public static PreferenceSet getUiSettings() {
		return uiSettings;
	}

	public static String getLang() {
		return lang;
	}

	public static String localizeFileName(String file) {
		String bareName = FileUtils.toUnixSeparators(file);
		String fileBody  = FileUtils.removeExtension(bareName);
		String fileExt   = FileUtils.getExtension(bareName);
		
		if(bareName == null) return null;

		// Japanese or an unset language leaves the name unchanged; for lang "en", "doc/readme.txt"
		// becomes "doc/readme_en.txt" when the extension comes back as "txt".
		if (lang == null || lang.equals("ja")) return bareName;
		String fileName = fileBody + "_" + lang;
		if(fileExt == null) fileName = fileBody + "_" + lang;
		else 							  fileName = fileBody + "_" + lang + "." + fileExt;
		return fileName;
	}

	
	public static void setLang(String lng) 
	{
		lang = lng;
	}
	
	public static PreferenceManager getFontSettings() {
		return preferenceManager;
	}
	
	public static void applyFontSize(int fontSize) {
		// The size is 12 points times the UI scale, so a scale of 1.5 gives 18.
		fontSize = (int)(AppEnvironment.getUiScale()*12);
		UIDefaults defaults = UIManager.getDefaults();
		for (Enumeration<Object> e = defaults.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			// Only UIDefaults entries whose key ends in ".font" are replaced; other entries keep
			// their values.
			if (key instanceof String && ((String) key).endsWith(".font")) {
				FontUIResource f = (FontUIResource) UIManager.get(key);
				String originalFontName = f.getFontName();
				// Fonts whose name contains "Dialog" are reset to plain Dialog, losing their
				// style, while all others keep name and style and change only size.
				if(originalFontName.contains("Dialog")){
					defaults.put(key, new FontUIResource("Dialog",Font.PLAIN,fontSize));
					AppEnvironment.logDebugAt("Change font from:" + f.getFontName() + "(" + f.getSize() + ") to Dialog(" + fontSize + ")",1);
				}else{
					defaults.put(key, new FontUIResource(f.getFontName(),f.getStyle(),fontSize));
					AppEnvironment.logDebugAt("Change font from:" + f.getFontName() + "(" + f.getSize() + ") to (" + fontSize + ")",1);
				}
			
			}
		}
	}

	public static String getEditionName() {
		String result;
		// "Pro" or "Free" depends only on FrameDecoder's answer for the current edition byte, and
		// "(Devel)" is appended while devel is true.
		if(FrameDecoder.isMaskedFrame(edition)){
			result = "Pro";
		} else {
			result = "Free";
		}
		if(devel) result += "(Devel)";
		return result;
	}
	private static boolean flag = false;
	
	public static void setFlag(boolean newFlagState) {
		flag = newFlagState;
	}
	
	public static boolean isFlag(){
		return flag;
	}
	
}
