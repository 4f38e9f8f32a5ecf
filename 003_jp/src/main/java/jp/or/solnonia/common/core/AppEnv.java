/*
 * Holds application-wide settings in static fields and provides helpers that read them: license
 * and development flags, debug logging sent to a callback or to standard output, per-user path
 * building, OS detection, memory and system reports, and Swing font scaling. Paths are
 * concatenated from the directory-name fields on every call, so setters such as setAppDirName,
 * setDataDirName, setConfigDirName and enablePortableMode must run before paths are requested if
 * the results are to reflect them. getExecutableDir needs setMainObject to have run first;
 * otherwise it shows a dialog and ends the process. Each logging call compares its level with
 * debugLevel at call time.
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
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import jp.or.solnonia.common.core.callback.DebugCallBack;
import jp.or.solnonia.common.core.callback.StatusCallBack;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.proxy.HttpFetcher;
import jp.or.solnonia.common.ui.config.UiOptions;
import jp.or.solnonia.common.ui.config.UiResources;
import jp.or.solnonia.common.util.ByteUtil;

/**
 * アプリ全体で共有する環境設定と汎用ユーティリティです。
 *
 */
public final class AppEnv {
	private static DebugCallBack debugCallBack = null;
	private static StatusCallBack statusBarCallBack=null;
	/**
	 * uiResources and uiOptions are single shared instances created at class load; their getters
	 * hand back these same objects.
	 */
	private static UiResources uiResources = new UiResources();
	private static String language = "ja";
	private static UiOptions uiOptions = new UiOptions();

	private static String appName = null;
	private static String appVersion = null;

	private static Object mainObject = null;

	/**
	 * Zero until setLicenseCode runs; read by checkLicense and by getEdition through
	 * License.hasAdvancedFlag.
	 */
	private static byte licenseCode=0;
	private static boolean trialExpired=false;
	/**
	 * Starts true and only disableDevel clears it; while true, isReleaseAllowed returns true
	 * without asking License, and getEdition appends "(Devel)".
	 */
	private static boolean devel=true;	//開発モード

	private static boolean portableMode = false;	//ポータブルモード
	/**
	 * Stays -1 until acquireUserLockPort stores a computed port.
	 */
	private static int userLockPort=-1;	//-1=未定義

	/**
	 * With the default 3, logDebug prints because the level is above 0, and logAtLevel prints
	 * messages of level 1 to 3.
	 */
	private static int debugLevel = 3;
	private static String configDirName = "conf";
	private static String appDirName = "TWMAppCommon";
	private static String dataDirName=".s4s";
	private static String userDirName="user";
	private static int menuShortcutMask = -1;

	static{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// getMenuShortcutKeyMask throws HeadlessException when no display is available, and -1
		// records that case for getMenuShortcutMask callers.
		try{
			menuShortcutMask = toolkit.getMenuShortcutKeyMask();
		}catch(HeadlessException e){
			menuShortcutMask=-1;
		}
		new LinkedHashMap<>();
	}

	public static void setHook(AppState nas){
	}

	/**
	 * ライセンスコードを設定します。
	 * @param ln ライセンスコード
	 */
	public static void setLicenseCode(byte ln){
		AppEnv.licenseCode = ln;
	}

	/**
	 * ライセンスコードを取得します。
	 * @return ライセンスコード
	 */
	public static byte getLicenseCode(){
		return licenseCode;
	}

	/**
	 * ライセンスチェックを行います。
	 * @param clid 製品コード（未使用）
	 * @return ライセンスが有効ならtrue
	 */
	public static boolean checkLicense(byte clid){
		// The check uses the stored licenseCode and trialExpired rather than clid; the status
		// fetched on the next line is not used here.
		boolean b = License.checkLicense(licenseCode, (byte)70, trialExpired, false);
		License.getStatus();
		return b;
	}
	public static boolean isReleaseAllowed(){
		// A version string ending in "ff" counts as a development build and is exempt from the
		// NotReleased block; appVersion must already be set through setAppVersion.
		boolean devBuild = appVersion.endsWith("ff");
		// Example: with devel false and status NotReleased, version "1.2.0" gives false and
		// "1.2.ff" gives true; any other status gives true.
		if(!devel){
			LicenseStatus st=License.getStatus();
			logAtLevel("vdr="+st, 1);
			if(st==LicenseStatus.NotReleased && !devBuild){
				return false;
			}
		}
		return true;
	}

	/**
	 * 試用期限が切れたことを明示的に設定します。
	 * @param pr trueなら試用期限切れ
	 */
	public static void setTrialExpired(boolean pr){
		AppEnv.trialExpired = pr;
	}

	/**
	 * 開発モードを無効にします。引数は使用しません。
	 * @param b 未使用
	 */
	public static void disableDevel(boolean b){
		AppEnv.devel = false;
	}

	/**
	 * 開発モードかどうかを返します。
	 * @return 開発モードならtrue
	 */
	public static boolean isDevel(){
		return AppEnv.devel;
	}

	/**
	 * ポートにオフセットを加えたユーザーロック用ポートを求めて記憶します。
	 * @param port 基準となるポート
	 * @param offset オフセット
	 * @return 求めたポート
	 */
	public static int acquireUserLockPort(int port, int offset){
		// The sum is produced by HttpFetcher.addPortOffset and stored so that getUserLockPort and
		// getSystemReport can report it later.
		userLockPort = HttpFetcher.addPortOffset(port, offset);
		return userLockPort;
	}
	public static int getUserLockPort(){
		return userLockPort;
	}

	//メインオブジェクトを取得
	public static Object getMainObject(){
		return mainObject;
	}

	/**
	 * AppEnvのmainを格納します。<br/>
	 * 実行ファイルの位置を知るために使用しています。<br/>
	 * @param mainClass
	 */
	public static void setMainObject(Object mainClass){
		AppEnv.mainObject=mainClass;
	}

	/**
	 * メニュー用に使用されるショートカットキーマスクを返します。
	 * 例) WindowsではCtrl, macではCommand
	 * @return　キーマスク
	 */
	public static int getMenuShortcutMask(){
		return menuShortcutMask;
	}

	public static void setConfigDirName(String dirName){
		AppEnv.configDirName = dirName;
	}
	/**
	 * 現在は何も行いません。
	 * @param v
	 */
	public static void setIgnored(String v){
	}

	/**
	 * デバッグログを取得するためのインターフェースを設定します。
	 * @param cb デバッグログを取得するためのインターフェース
	 */
	public static synchronized void setDebugCallBack(DebugCallBack cb){
		System.out.println("Set DebugCallBack.");
		AppEnv.debugCallBack=cb;
	}
	/**
	 * デバッグレベルを変更します。<br/>
	 * デバッグ表示は以下のように有効になります。<br/>
	 * 　logAtLevelが表示されるには指定したレベル以上<br/>
	 * 　logDebugは、レベル１以上<br/>
	 * @param v デバッグレベル
	 */
	public static void setDebugLevel(int v){
		System.out.println("Set DebugLevel:"+v);
		AppEnv.debugLevel = v;
	}

	/**
	 * システム情報を取得します。<br/>
	 * @return システム情報
	 */
	public static String getSystemReport(){
		StringBuffer sb = new StringBuffer();
		sb.append("AppName: "+appName+"\n");
		sb.append("AppVer: "+appVersion+"\n\n");
		sb.append(" OS： "+System.getProperty("os.name")+"\n");
		sb.append(" Java： "+System.getProperty("java.version")+"\n");
		sb.append(" JavaVM： "+System.getProperty("java.vm.version")+"\n");
		sb.append(" JavaVMbits： "+System.getProperty("sun.arch.data.model")+"\n");
		sb.append(" ScreenResolution(PPI)： "+Toolkit.getDefaultToolkit().getScreenResolution()+"\n");
		sb.append(" JavaUIScaling： "+System.getProperty("sun.java2d.uiScale")+"\n");
		sb.append(" Lang: "+language+"\n\n");
		sb.append(" PortableMode: "+portableMode+"\n");
		sb.append(" DebugLevel： "+debugLevel+"\n");
		sb.append(" TrialExpired： "+trialExpired+"\n\n");

		sb.append(" UserName： "+System.getProperty("user.name")+"\n");
		sb.append(" UserLockPort： "+userLockPort+"\n");
		sb.append(" UserHome："+AppEnv.getUserHome()+"\n");
		sb.append(" SystemHome："+AppEnv.getAppDataHome()+"\n");

		// The user config path is built inline from userDirName, while getSystemConfigHome uses
		// dataDirName; with home "/home/u/" and default names this gives
		// "/home/u/TWMAppCommon/user/conf/".
		sb.append(" UserConfigHome： "+getUserHome()+appDirName+"/"+userDirName+"/"+configDirName+"/"+"\n\n");
		sb.append(" SystemConfigHome： "+AppEnv.getSystemConfigHome()+"\n\n");
		sb.append(" DirWExecutable："+AppEnv.getExecutableDir()+"\n");
		sb.append(" CWD： "+FileUtils.getCurrentDir()+"\n\n");

		sb.append(" MemStat："+getMemoryStat()+"\n\n");

		// Each extension key registered with FileOpener becomes one line; the handler values are
		// not printed.
		HashMap<String, ?> filters = FileOpener.getHandlers();
		Set<String> keys = filters.keySet();
		for(String str : keys){
			sb.append(" Loaded FileHandler [."+str+"]\n");
		}
		sb.append("\n");

		// The MAC bytes are printed in hex as the system ID, or as "null" when getMacAddress finds
		// no matching interface.
		byte[] mac = AppEnv.getMacAddress();
		String macstr=null;
		if(mac!=null){
			macstr = ByteUtil.toHexString(mac);
		}
		sb.append(" SystemID："+macstr+"\n");
		return sb.toString();
	}
	/**
	 * デバッグレベルを取得します。<br/>
	 * デバッグ表示は以下のように有効になります。<br/>
	 * 　logAtLevelが表示されるには指定したレベル以上<br/>
	 * 　logDebugは、レベル１以上<br/>
	 * @return デバッグレベル
	 */
	public static int getDebugLevel(){
		return debugLevel;
	}

	/**
	 * 現在の作業ディレクトリを取得します。
	 * @return 現在の作業ディレクトリ
	 */
	public static String getCwd(){
		return FileUtils.getCurrentDir();
	}


	/**
	 * 標準出力にログを表示します。デバッグレベルが1以上の場合のみに表示されます。<br/>
	 * @param log ログ
	 */
	public static void logDebug(String log){
		String sb = "debug: "+log;
		// Level 0 or below silences logDebug; when a debug callback is set it takes the line and
		// standard output is skipped.
		if(debugLevel > 0){
			if(debugCallBack!=null){
				debugCallBack.appendLog(sb+"\n");
			}else{
				System.out.println(sb);
			}
		}
	}

	/**
	 * 呼び出し元に関する情報とキャラクタデータを加えて、標準出力にログを表示します。<br/>
	 * デバッグレベルが指定したログレベル以上の場合のみに表示されます。<br/>
	 * @param log ログ
	 * @param level ログレベル
	 */
	public static void logAtLevel(String log, int level){
		if(debugLevel >= level){
			long threadId = Thread.currentThread().getId();
			// Stack element 2 is the method that called logAtLevel, because element 0 is
			// getStackTrace and element 1 is logAtLevel itself; each of the four calls builds a
			// fresh trace.
			String sb="debug Th="+threadId+"["+Thread.currentThread().getStackTrace()[2].getFileName()+"("+Thread.currentThread().getStackTrace()[2].getLineNumber()+")]: "
					+Thread.currentThread().getStackTrace()[2].getClassName()+"::"
					+Thread.currentThread().getStackTrace()[2].getMethodName()+"() . "+log;

			if(debugCallBack!=null){
				debugCallBack.appendLog(sb+"\n");
			}else{
				System.out.println(sb);
			}
		}
	}
	/**
	 * エラーダイアログを表示します。<br/>
	 * @param err エラーメッセージ
	 * @param heading ヘッダ
	 */
	public static void showErrorDialog(String err, String heading){
		// When no heading is given, element 2 of the trace names the caller of showErrorDialog,
		// and its file, line, class and method become the dialog title.
		if(heading==null) heading = "["+Thread.currentThread().getStackTrace()[2].getFileName()
				+"("+Thread.currentThread().getStackTrace()[2].getLineNumber()+")]: "
				+Thread.currentThread().getStackTrace()[2].getClassName()+"::"
				+Thread.currentThread().getStackTrace()[2].getMethodName()+"()";
		JOptionPane.showMessageDialog(null, err, heading, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * ステータスバーにテキスト文字列を設定します。
	 * @param msg
	 */
	public static synchronized void setStatusMessage(String msg){
		// Without a status bar callback, the message goes to the debug log at level 1, so it
		// appears only when debugLevel is 1 or more.
		if(statusBarCallBack!=null){
			statusBarCallBack.setStatusText(msg);
			return;
		}
		logAtLevel("!statusBarCallBack is NULL. to be shown msg:["+msg+"]", 1);
	}

	/**
	 * ループバックでも仮想でもない、名前がethまたはenで始まるネットワークインターフェースの<br/>
	 * MACアドレスを取得します。
	 * @return MACアドレス(6bytes)。見つからなければnull
	 */
	public static byte[] getMacAddress(){
		try {
			// Interfaces are checked in enumeration order, and the first one that is neither
			// loopback nor virtual, has a 6-byte address and a name starting with "eth" or "en"
			// (such as "eth0" or "en0") wins; a SocketException leads to null.
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while(ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				String name = iface.getName();
				String macStr=null;
				// The hex form is built only for the log line written when an interface matches.
				byte[] mac = iface.getHardwareAddress();
				if(mac!=null){
					macStr = ByteUtil.toHexString(mac);
				}
				if(!iface.isLoopback() && !iface.isVirtual()){
					if(mac!=null && mac.length==6){
						if(name.startsWith("eth") || name.startsWith("en")){
							logAtLevel(name + ":" + "["+macStr+"]" + " "+iface.getDisplayName(), 3); //$NON-NLS-1$ //$NON-NLS-2$
							return mac;
						}
					}
				}
			}
		} catch(SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * ユーザー名を取得します。
	 * @return ユーザー名
	 */
	public static String getUserName(){
		return System.getProperty("user.name");
	}

	/**
	 * HOMEパスを取得します。ポータブルモードでは作業ディレクトリを返します。
	 * @return HOMEパス
	 */
	public static String getUserHome(){
		String ret;
		// In portable mode the current directory is returned exactly as FileUtils.getCurrentDir
		// gives it; only the user.home branch has a trailing separator added, which the path
		// concatenations below rely on.
		if(portableMode){
			return FileUtils.getCurrentDir();
		}
		ret = System.getProperty("user.home");
		ret = FileUtils.addTrailingSeparator(ret);
		return ret;
	}
	public static void setUserDirName(String dir){
		AppEnv.userDirName = dir;
	}
	public static void setDataDirName(String dir){
		AppEnv.dataDirName = dir;
	}
	/**
	 * mainを介して実行ファイルの場所を取得します。<br/>
	 * setMainObjectが正しく設定されている場合に<br/>
	 * 正しく振る舞います。<br/>
	 * @return 実行されているjarの場所またはclassファイルの場所
	 */
	public static String getExecutableDir(){
		// Without a main object the location cannot be derived, so the user sees a dialog and the
		// process exits with status 1.
		if(mainObject==null){
			JOptionPane.showMessageDialog(null, "Fatal Error: Main is NULL : Code=1 Exit Program. ");
			System.exit(1);
		}
		// The code source of mainObject's class is the jar it was loaded from, or the class
		// directory when it runs unpacked.
		File currentJar = new File(mainObject.getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
		String cdir ="";
		try {
			String apath = currentJar.getAbsolutePath();
			// The URL path is percent-encoded, and URLDecoder turns "+" into a space, so literal
			// plus signs are protected first; "a+b%20c" decodes to "a+b c".
			apath = URLDecoder.decode(apath.replace("+", "%2B"), "UTF-8");
			// The parent of the jar or class directory is returned as the executable directory.
			cdir = FileUtils.getParentDir(apath);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return cdir;
	}
	/**
	 * アプリ用ディレクトリを取得します。<br/>
	 * ＝＝＞getUserHome()/[AppDirName]/[DataDirName]/<br/>
	 * @return アプリ用ディレクトリのパス
	 */
	public static String getAppDataHome(){
		// With home "/home/u/" and the default names, this gives "/home/u/TWMAppCommon/.s4s/".
		String home = AppEnv.getUserHome()+appDirName+"/"+dataDirName+"/";
		return home;
	}

	/**
	 * システム用設定ディレクトリを取得します。<br/>
	 * ＝＝＞getAppDataHome()/[ConfigDirName]/<br/>
	 * @return システム用設定ディレクトリのパス
	 */
	public static String getSystemConfigHome(){
		// Logs the working directory at level 1 each time the path is requested.
		logAtLevel("CWD:"+FileUtils.getCurrentDir(), 1);
		String home = AppEnv.getUserHome()+appDirName+"/"+dataDirName+"/"+configDirName + "/";
		return home;
	}
	public static String getSpiFilePath() {
		// The file sits directly in the application data directory returned by getAppDataHome.
		String home = AppEnv.getAppDataHome()+"spi.afd";
		return home;
	}

	/**
	 * アプリ用フォルダ名を設定します。<br/>
	 * ユーザーホーム以下のディレクトリ名として利用されます。<br/>
	 * @param nm アプリ名
	 */
	public static void setAppDirName(String nm){
		appDirName = nm;
	}

	/**
	 * ステータスバーに文字列を表示させるためのコールバックインターフェースをセットします。
	 * @param cb ステータスバーにメッセージ表示させるためのコールバックインターフェース
	 */
	public static void setStatusBarCallBack(StatusCallBack cb){
		statusBarCallBack = cb;
	}

	/**
	 * システムのOS名を取得します。
	 * @return OS名
	 */
	public static String getOsName(){
		return System.getProperty("os.name"); //$NON-NLS-1$
	}

	/**
	 * システムがLinuxかどうか調べます。
	 * @return LinuxならTrue  そうでなければFalse
	 */
	public static boolean isLinux(){
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		if(osName == null){
			return false;
		}
		// Matching is a case-insensitive substring test, so any os.name containing "linux"
		// qualifies; isMac and isWindows work the same way.
		if(osName.toLowerCase().contains("linux")){ //$NON-NLS-1$
			return true;
		}
		return false;
	}
	/**
	 * システムがMacOSXかどうか調べます。
	 * @return MacOSXならTrue  そうでなければFalse
	 */
	public static boolean isMac(){
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		if(osName == null){
			return false;
		}
		if(osName.toLowerCase().contains("mac")){ //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * システムがMSWindowsかどうか調べます。
	 * @return MSWindowsならTrue  そうでなければFalse
	 */
	public static boolean isWindows(){
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		if(osName == null){
			return false;
		}

		if(osName.toLowerCase().contains("windows")){ //$NON-NLS-1$
			return true;
		}
		return false;
	}

	public static String getOsFamily(){
		// Checks run in the order Windows, Mac, Linux, and an empty string is returned when none
		// match.
		if(isWindows()) return "Windows";
		if(isMac()) return "MacOSX";
		if(isLinux()) return "Linux";
		return "";
	}

	/**
	 * Javaのアロケート済みメモリ量と最大メモリ量を取得します。
	 * @return メモリの統計量
	 */
	public static String getMemoryStat(){
		DecimalFormat df = new DecimalFormat("#,###");
		DecimalFormat df2 = new DecimalFormat("##.#");
		long freeMem; // メモリ空き領域(MB)
		long totalMem; // 現在の確保領域(MB)
		long maxMem; // 最大メモリ量(MB)
		double usageRate; // 確保率(%)

		// Each value is divided down to whole megabytes, so fractions are dropped before the rate
		// is computed; for example, 300 MB total of 4096 MB max gives 7.32…, shown as "7.3".
		freeMem = Runtime.getRuntime().freeMemory() / 1024 / 1024;
		totalMem = Runtime.getRuntime().totalMemory() / 1024 / 1024;
		maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		usageRate = totalMem * 100 / (double)maxMem;

		String ret;
		// The Japanese text is used only when language is exactly "ja"; null or any other code
		// gives English.
		if(language!=null && language.equals("ja")){
			ret = "メモリ : " + df.format(totalMem) + " / " + df.format(maxMem) + "MB (" + df2.format(usageRate) + "%確保)";
		}else{
			ret = "Memory : " + df.format(totalMem) + " / " + df.format(maxMem) + "MB (" + df2.format(usageRate) + "% allocated)";
		}
		return ret;
	}

	/**
	 * ユーザー用ロックポートを取得します。
	 * @return ユーザー用ロックポート
	 */
	public static String getAppName(){
		return appName;
	}
	public static void setAppName(String name){
		AppEnv.appName = name;
	}
	public static String getAppVersion(){
		return appVersion;
	}
	public static void setAppVersion(String version){
		AppEnv.appVersion = version;
	}

	public static boolean isPortableMode(){
		return portableMode;
	}
	/**
	 * ポータブルモードを有効にします。引数は使用しません。
	 * @param on 未使用
	 */
	public static void enablePortableMode(boolean on){
		portableMode = true;
	}

	/**
	 * Swingのウィンドウが最大化したときの最大の大きさを取得します。
	 * @return ウィンドウの最大の大きさ
	 */
	public static Dimension getMaxWindowSize(){
		Rectangle bounds;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		bounds = ge.getMaximumWindowBounds();
		return bounds.getSize();
	}

	/**
	 * Zero means the scale has not been computed yet; getUiScale fills it on first use.
	 */
	private static float uiScale=0;
	public static final float getUiScale(){
		// Computed once and cached: a 144 PPI screen gives 144/96 = 1.5, and a reported resolution
		// below 1 falls back to 1.
		if(uiScale==0){
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			float ppi = toolkit.getScreenResolution();
			if(ppi<1){uiScale = 1F;}
			else{uiScale = ppi / 96F;}
		}
		return uiScale;
	}

	/**
	 * UIリソースを取得します。
	 * @return UIリソース
	 */
	public static UiResources getUiResources() {
		return uiResources;
	}

	public static String getLanguage() {
		return language;
	}
	public static String localizeFileName(String src){
		String base=null;
		// Only the file name is kept, and the directory part is dropped; with language "en",
		// "docs/help.html" becomes "help_en.html" and "readme" becomes "readme_en", assuming
		// FileUtils splits them that way.
		String name = FileUtils.getFileName(src);
		base = FileUtils.getBaseName(name);
		String e = FileUtils.getExtension(name);
		String bout=null;

		// A null file name gives null, and language "ja" or null returns the bare name unchanged.
		if(name != null){
			String lang = language;
			if(lang != null && !lang.equals("ja")){
				lang = "_"+lang;
				if(e==null){
					bout = base + lang;
				}else{
					bout = base + lang+ "." +e;
				}
				return bout;
			}else{
				return name;
			}
		}
		return null;
	}
	public static void setLanguage(String language) {
		AppEnv.language = language;
	}


	public static UiOptions getUiOptions() {
		return uiOptions;
	}

	public static void applyFontScale(int scale){
		// The base size of 12 points is multiplied by the UI scale and truncated; a scale of 1.5
		// gives 18.
		int f_size = (int)(getUiScale()*12f);

		UIDefaults def = UIManager.getDefaults();
		Enumeration<Object> e = def.keys();
		while(e.hasMoreElements()) {
			Object key = e.nextElement();
			if (key instanceof String) {
				// Every UIDefaults key ending in ".font" is replaced: fonts whose name contains
				// "Dialog" become plain Dialog, and others keep their name and style, with only
				// the size changed.
				if (((String) key).endsWith(".font")){
					FontUIResource df = (FontUIResource) UIManager.get(key);
					String fname = df.getFontName();
					if(fname.contains("Dialog")){
						def.put(key, new FontUIResource("Dialog", Font.PLAIN, f_size));
						logAtLevel("Change font from:"+df.getFontName()+"("+df.getSize()+") to Dialog("+f_size+")", 1);
					}else{
						def.put(key, new FontUIResource(df.getFontName(), df.getStyle(), f_size));
						logAtLevel("Change font from:"+df.getFontName()+"("+df.getSize()+") to ("+f_size+")", 1);
					}
				}
			}
		}
	}
	public static String getEdition(){
		String edition;
		// The edition is "Pro" when the license code carries the advanced flag and "Free"
		// otherwise; in development mode a license without the flag yields "Free(Devel)".
		boolean fullVersion = License.hasAdvancedFlag(licenseCode);
		if(fullVersion){
			edition="Pro";
		}else{
			edition="Free";
		}
		if(devel){
			edition+="(Devel)";
		}
		return edition;
	}


	/**
	 * Only stored and returned by the two methods below.
	 */
	private static boolean testMode=false;
	public static void setTestMode(boolean on){
		testMode=on;
	}
	public static boolean isTestMode(){
		return testMode;
	}

	
}
