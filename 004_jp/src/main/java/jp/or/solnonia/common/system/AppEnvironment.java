/*
 * Keeps process-wide application state in static fields and derives facts about the environment
 * from it: per-user and system directory paths, OS family, DPI-based font sizes, memory figures, a
 * hardware address and a text system report. Callers must run setters such as setMainObject and
 * setAppVersion before the getters that read those values; getExecutableDir ends the program if
 * the main object is missing, and checkLicenseState dereferences the version. Debug and status
 * text goes through optional callbacks and falls back to standard output or the debug log. The
 * license is kept as a byte plus a trial flag and is read through FlagDecoder. The DPI scale and
 * font size are computed once and cached.
 */
package jp.or.solnonia.common.system;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import jp.or.solnonia.common.system.callback.StringConsumer;
import jp.or.solnonia.common.system.callback.StringHandler;
import jp.or.solnonia.common.system.net.HttpFetcher;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.BytesUtil;
import jp.or.solnonia.common.util.treemodel.TreeStore;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

public final class AppEnvironment {
  /**
   * When set, debugLog and logDebug send each message here with a trailing newline instead of
   * printing to standard output.
   */
  private static StringConsumer debugCallBack = null;
  private static StringHandler statusBarCallBack = null;
  /**
   * ensureInitialized loads this lazily for the current language.
   */
  private static TreeXmlFile settings = new TreeXmlFile();

  /**
   * Controls the labels in getMemoryStat, the suffix added by localizeFileName, and the catalogs
   * loaded by ensureInitialized. With "ja", file names are left unlocalized.
   */
  private static String language = "ja";
  private static TreeStore treeModel = new TreeStore();

  private static String appName = null;
  private static String appVersion = null;
  /**
   * this is used to determine jar location
   */
  private static Object mainObject = null;
  /**
   * Read by getEditionName and passed to FlagDecoder.decodeFlags in validateLicense.
   */
  private static byte licenseType = 0;
  private static boolean trialExpired = false;

  /**
   * Starts true, so getEditionName appends "(Devel)" and checkLicenseState always passes until
   * disableDevel runs.
   */
  private static boolean devel = true;
  private static boolean enabled = true;
  private static boolean portable = false;
  /**
   * Stays -1 until lockPort is called; getSystemReport includes it.
   */
  private static int userLockPort = -1;

  /**
   * logDebug prints a message only when its level is at or below this value. With the default 3,
   * messages at levels 1 to 3 print.
   */
  private static int debugLevel = 3;
  /**
   * These four names are joined into paths. With the defaults, getSystemConfigHome returns home +
   * "TWMAppCommon/.s4s/conf/".
   */
  private static String configDirName = "conf";
  private static String appDirName = "TWMAppCommon";
  private static String systemDirSuffix = ".s4s";
  private static String userDirName = "user";

  static {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    menuShortcutMask = -1;
    try {
      // In a headless environment this call throws HeadlessException, so a mask of -1 means no
      // display was available.
      menuShortcutMask = toolkit.getMenuShortcutKeyMask();
    } catch (HeadlessException he) {
      menuShortcutMask = -1;
    }
    new LinkedHashMap<>();
  }

  public static final boolean isEnabled(){
    return enabled;
  }

  public static void attachAppInfo(AppState appInfo ) {
    return;
  }

  public static void setLicenseType(byte licenseType) {
    AppEnvironment.licenseType = licenseType;
  }

  public static byte getLicenseType(){
    return licenseType;
  }

  public static boolean validateLicense(byte licenseExpected) {
    // checkLicenseState later reads FlagDecoder.getLastStatus, so its answer depends on whichever
    // decode ran most recently.
    boolean val = FlagDecoder.decodeFlags(licenseType, (byte) 70, trialExpired, false);
    FlagDecoder.getLastStatus();
    return val;
  }

  /**
   * Returns false when the last decoded status is invalid outside development mode
   * and the version does not end with "ff".
   */
  public static boolean checkLicenseState() {
    // appVersion must be set before this runs, because a null version throws NullPointerException
    // here. A version such as "2.0ff" skips the denial check, so it passes even when the status is
    // UPDATE_DENIED.
    boolean needsCheck = !appVersion.endsWith("ff");

     if (!devel) {
      ErrorCodes vdr = FlagDecoder.getLastStatus();
      logDebug("vdr=" + vdr, 1);
      if (vdr == ErrorCodes.UPDATE_DENIED && needsCheck) {
        return false;
      }
    }

    return true;
  }

  public static void setTrialExpired(boolean expired){
    // The two flags move together: an expired trial makes isEnabled return false.
    trialExpired = expired;
    enabled = !expired;
  }

  public static void disableDevel(boolean sw) {
    devel = false;
  }

  public static boolean isDevel(){
    return devel;
  }

  public static Object getMainObject() {
    return mainObject;
  }

  public static void setMainObject(Object obj) {
    mainObject = obj;
  }

  /**
   * The field has no initializer, so the value set by the static block above is kept. Static
   * initializers run in textual order, so an initializer added here would overwrite that value.
   */
  private static int menuShortcutMask;

  public static int getMenuShortcutMask() {
      return menuShortcutMask;
  }

  public static void setConfigDirName(String dirname) {
    configDirName = dirname;
  }

  public static void ignoreInput(String inputEmpty) {
  }

  public static synchronized void setDebugCallBack(StringConsumer consumer) {
      System.out.println("Set DebugCallBack.");
    debugCallBack = consumer;
  }

  public static void setDebugLevel(int debugLevel) {
    System.out.println("Set DebugLevel:" + debugLevel);
    AppEnvironment.debugLevel = debugLevel;
  }

  /**
   * This calls getExecutableDir, so building the report ends the program if setMainObject was
   * never called.
   */
  public static String getSystemReport() {
     StringBuffer sb = new StringBuffer();
     sb.append("AppName: " + appName + "\n");
     sb.append("AppVer: " + appVersion + "\n\n");
     sb.append(" OS： "+ System.getProperty("os.name") + "\n");
     sb.append(" Java： "+System.getProperty("java.version") + "\n");
     sb.append(" JavaVM： "+System.getProperty("java.vm.version") + "\n");
     sb.append(" JavaVMbits： "+System.getProperty("sun.arch.data.model") + "\n");

     sb.append(" ScreenResolution(PPI)： "+ Toolkit.getDefaultToolkit().getScreenResolution() +"\n");
     sb.append(" JavaUIScaling： "+ System.getProperty("sun.java2d.uiScale") +"\n");
     sb.append(" Lang: " + language + "\n\n");
     sb.append(" PortableMode: " + portable + "\n");
     sb.append(" DebugLevel： "+ debugLevel +"\n");
     sb.append(" TrialExpired： "+ trialExpired + "\n\n");
     sb.append(" UserName： "+ System.getProperty("user.name") + "\n");
     sb.append(" UserLockPort： "+ userLockPort + "\n");


     sb.append(" UserHome："+ getUserHome() +"\n");
     sb.append(" SystemHome："+ getSystemHome() +"\n");
     // Built inline from the user home, appDirName, userDirName and configDirName. With the
     // defaults this is home + "TWMAppCommon/user/conf/".
     String userconf = getUserHome()+appDirName+"/" + AppEnvironment.userDirName +"/" +configDirName +"/";
     sb.append(" UserConfigHome： "+ userconf +"\n\n");
     sb.append(" SystemConfigHome： "+ getSystemConfigHome() + "\n\n");

     sb.append(" SystemTempDir : " + System.getProperty("java.io.tmpdir") +"\n\n");

     sb.append(" DirWExecutable："+ getExecutableDir() +"\n");
     sb.append(" CWD： "+ FileHelper.getParentDirectory() + "\n\n");

    sb.append(" MemStat："+ getMemoryStat()+"\n\n");
    sb.append(" Windows TabletPC"+ "："+ TWMWindowsSystemEnv.isWmtgSupported()+"\n\n");
    HashMap<String, ?> handlers = FileOpener.getFileHandlers();
    Set<String> extkeys = handlers.keySet();
    // Lists every extension key registered with FileOpener, one line each, in the map's iteration
    // order.
    Iterator pos = extkeys.iterator();
    while(pos.hasNext()) {
      String keydata = (String) pos.next();
      sb.append(" Loaded FileHandler [."+ keydata + "]\n");
    }
    sb.append("\n");

    byte macdata[] = getMacAddress();
    String macstr = null;
    // When no matching interface exists, the SystemID line shows "null".
    if(macdata!=null) {
      macstr = BytesUtil.toHex(macdata);
    }
    sb.append(" SystemID："+ macstr + "\n");
    return sb.toString();
  }

  public static String getTempDir() {
    return System.getProperty("java.io.tmpdir");
  }

  public static int getDebugLevel(){
    return debugLevel;
  }

  public static String getCurrentDir(){
    return FileHelper.getParentDirectory();
  }

  public static void debugLog(String msg) {
    //no lock available
    String msgwhole = "debug: " + msg;
    // Unlike logDebug, this ignores the level and prints whenever debugLevel is positive.
    if (debugLevel > 0) {
      if(debugCallBack != null) {
          debugCallBack.accept(msgwhole + "\n");
      } else {
          System.out.println(msgwhole);
      }
    }
  }

  public static void logDebug (String msg, int level) {
    if (debugLevel >= level) {
      long tid = Thread.currentThread().getId();

      // Frame 2 is the method that called logDebug, since frame 0 is getStackTrace and frame 1 is
      // logDebug itself. When this is called from a helper such as showStatus, the location shown
      // is that helper.
      String msgwhole = "debug " + "Th=" + tid +
         "[" + Thread.currentThread().getStackTrace()[2].getFileName() +
         "(" + Thread.currentThread().getStackTrace()[2].getLineNumber() + ")" +
         "]" + ": " +
         Thread.currentThread().getStackTrace()[2].getClassName() + "::" +
         Thread.currentThread().getStackTrace()[2].getMethodName() + "()" +
         " . " + msg;

      if(debugCallBack!=null) {
          debugCallBack.accept(msgwhole + "\n");
      } else {
        System.out.println(msgwhole);
      }
    }
  }

  public static void showError(String msg, String title) {
    // A null title is replaced with the caller's file, line, class and method, found through the
    // same frame-2 lookup as logDebug.
    if (title == null) {
      title = "[" + Thread.currentThread().getStackTrace()[2].getFileName() +
      "(" + Thread.currentThread().getStackTrace()[2].getLineNumber() + ")" +
      "]" + ": " +
      Thread.currentThread().getStackTrace()[2].getClassName() + "::" +
      Thread.currentThread().getStackTrace()[2].getMethodName() + "()";
    }
    JOptionPane.showMessageDialog(null, msg, title, JOptionPane.PLAIN_MESSAGE);
  }

  public static synchronized void showStatus(String msg) {
    if (statusBarCallBack != null) {
      statusBarCallBack.handle(msg);
    } else {
      // Because logDebug reads frame 2, this log line shows showStatus as its location, not the
      // method that asked for the status.
      AppEnvironment.logDebug("!statusBarCallBack is NULL." + " to be shown msg:[" + msg + "]", 1);
    }
  }

  public static byte[] getMacAddress() {
    try {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      while(interfaces.hasMoreElements()) {
         NetworkInterface iface = interfaces.nextElement();
         String ifname = iface.getName();
         byte[] mac = iface.getHardwareAddress();

         String macstr = null;

         if(mac!=null) {
           macstr = BytesUtil.toHex(mac);
         }

         // Only 6-byte hardware addresses of non-loopback, non-virtual interfaces are considered.
         // The hex string above is built before this filter, but it is only used in the log line
         // below.
         if(iface.isLoopback() || iface.isVirtual() || mac == null || mac.length != 6) {
           continue;
         }

         // The first interface whose name starts with "eth" or "en" wins, in the order
         // NetworkInterface enumerates them. If none matches, the method returns null.
         if (ifname.startsWith("eth") || ifname.startsWith("en")) {
            logDebug(ifname +":["+macstr+"]" + " "+ iface.getDisplayName(), 3);
            return mac;
         }
      }
    } catch (SocketException e) {
      e.printStackTrace();
      return null;
    }

    return null;
  }

  public static String getUserName() {
    return System.getProperty("user.name");
  }

  public static String getUserHome() {
    String home = null;

    // In portable mode the home is the same directory getCurrentDir returns, so all derived paths
    // live beside the program and not under user.home.
    if(portable) {
      home = FileHelper.getParentDirectory();
    } else {
      home = FileHelper.normalizePath(System.getProperty("user.home"));
    }

    return home;
  }

  public static void setUserDirName(String userDir) {
     userDirName = userDir;
  }

  public static void setSystemDirSuffix(String dirSuffix) {
     systemDirSuffix = dirSuffix;
  }

  public static String getExecutableDir() {
    // setMainObject must be called before this. Otherwise a dialog is shown and the JVM exits with
    // status 1.
    if (mainObject == null){
      JOptionPane.showMessageDialog(null, "Fatal Error: Main is NULL : Code=1 Exit Program. ");
      System.exit(1);
    }
    File jarfile = new File(mainObject.getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
    String jarInternalFilePath = null;
    try {
        // Plus signs are encoded as %2B first so that URLDecoder does not turn a literal '+' in
        // the path into a space, while sequences such as %20 are still decoded.
        jarInternalFilePath = java.net.URLDecoder.decode(jarfile.getAbsolutePath().replace("+", "%2B"), "UTF-8");
        return FileHelper.getParentPath(jarInternalFilePath);
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }

    return null;
  }

  public static String getSystemHome() {
    return getUserHome() + appDirName + "/" + AppEnvironment.systemDirSuffix +"/";
  }

  public static String getSystemConfigHome() {
    logDebug("CWD:" + FileHelper.getParentDirectory(), 1);
    // Logs the working directory at level 1 each time it is called.
    return getUserHome() + appDirName + "/" + AppEnvironment.systemDirSuffix + "/" + configDirName +"/";
  }

  public static String getSpiFilePath() {
    return AppEnvironment.getSystemHome() + "spi.afd";
  }

  public static void setAppDirName(String dirname) {
      appDirName = dirname;
  }

  public static void setStatusBarCallBack(StringHandler handler) {
    statusBarCallBack = handler;
  }

  public static String getOsName(){
    return System.getProperty("os.name");
  }

  public static boolean isLinux() {
    String osName = System.getProperty("os.name");
    if(osName == null) {
      return false;
    }
    // Each OS test is a case-insensitive substring match on os.name. For example, "Mac OS X"
    // contains "mac", and "Windows 10" contains "windows".
    if (osName.toLowerCase().contains("linux")) {
      return true;
    }
    return false;
  }

  /**
   * @return Mac OS X
   */
  public static boolean isMac() {
    String osName = System.getProperty("os.name");
    if(osName == null) {
      return false;
    }
    if (osName.toLowerCase().contains("mac")) {
      return true;
    }

    return false;
  }

  public static boolean isWindows() {
    String osName = System.getProperty("os.name");
    if(osName == null) {
      return false;
    }
    if (osName.toLowerCase().contains("windows")) {
      return true;
    }

    return false;
  }

  public static String getOsFamily(){
    // Checked in the order Windows, Mac, Linux. An unrecognised OS gives an empty string.
    if(isWindows()) {
      return "Windows";
    }

    if(isMac()) {
      return "MacOSX";
    }

    if(isLinux()) {
      return "Linux";
    }

    return "";
  }

  public static String getMemoryStat() {
    java.text.DecimalFormat sizeFormat = new java.text.DecimalFormat("#,###");
    java.text.DecimalFormat rateFormat = new java.text.DecimalFormat("##.#");
    // Every figure is truncated to whole MiB before use. For example, 256 used of a 1024 maximum
    // gives "256 / 1,024MB (25% used)".
    long freeMem = Runtime.getRuntime().freeMemory() / 1024 / 1024;
    long totalMem = Runtime.getRuntime().totalMemory() / 1024 / 1024;
    long maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
    long curUseMem = totalMem - freeMem;
    double percent = (double)(curUseMem * 100) / (double)(maxMem);
    String result = "";
    if (language != null && language.equals("ja")) {
      result = "メモリ : " + sizeFormat.format(curUseMem) + " / " + sizeFormat.format(maxMem) + "MB (" + rateFormat.format(percent) + "%使用)";
    } else {
      result = "Memory : " + sizeFormat.format(curUseMem) + " / " + sizeFormat.format(maxMem) + "MB (" + rateFormat.format(percent) + "% used)";
    }
    return result;
  }

  public static int lockPort(int basePort, int offset) {
    // The port comes from HttpFetcher.applyPortOffset and is stored so that getSystemReport and
    // getUserLockPort can return it.
    userLockPort = HttpFetcher.applyPortOffset(basePort, offset);
    return userLockPort;
  }

  public static int getUserLockPort() {
    return userLockPort;
  }

  public static String getAppName(){
    return appName;
  }

  public static void setAppName(String appName) {
    AppEnvironment.appName = appName;
  }

  public static String getAppVersion() {
    return appVersion;
  }

  public static void setAppVersion(String appVersion1) {
    AppEnvironment.appVersion = appVersion1;
  }

  public static boolean isPortable() {
    return portable;
  }

  public static void enablePortable(boolean sw) {
    portable = true;
  }

  /**
   * get maximum effective window size for
   *  mulit-display configuration
   *
   * @return Dimension
   */
  public static Dimension getMaxWindowSize() {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    // Throws HeadlessException when no display is available.
    return ge.getMaximumWindowBounds().getSize();
  }

  private static float fontScaleBase = 10.0f;
  /**
   * -1 and 0 mark these caches as not yet computed, so the toolkit is queried only on the first
   * call.
   */
  private static int scaledFontSize = -1;
  private static float dpiScale = 0;

  /**
   * Returns font size considering
   *  system scaling factor
   * @return int
   */
  public static final int getFontSize(){
    if (scaledFontSize == -1) {
      float dpiScale = AppEnvironment.getDpiScale();
      // For example, 144 dpi gives a scale of 1.5 and a size of 15, and 120 dpi gives 1.25 and 12,
      // because the cast truncates 12.5.
      scaledFontSize = (int) (fontScaleBase * dpiScale);
    }
    return scaledFontSize;
  }

  public static final float getDpiScale(){
    if (dpiScale == 0.0 ) {
      Toolkit kit = Toolkit.getDefaultToolkit();
      float screenres = kit.getScreenResolution();
      // A resolution below 1 is treated as scale 1.0. Otherwise 96 dpi is the 1.0 baseline.
      if(screenres < 1) {
        dpiScale = 1.0f;
      } else {
        dpiScale = screenres / 96.0f;
      }
    }

    return dpiScale;
  }

  public static TreeXmlFile getSettings(){
    return settings;
  }

  /**
   * Loads the message catalogs for the current language when they are not loaded yet; a failure
   * is logged and leaves them unloaded.
   */
  public static synchronized void ensureInitialized() {
    // Both stores must be present to skip loading. If only one loaded earlier, initialize runs
    // again.
    if (settings.getAlphaStore() != null && settings.getBetaStore() != null) {
      return;
    }
    try {
      settings.initialize(language);
    } catch (Exception e) {
      // The exception is not rethrown, so a later call tries again whenever a store is still null.
      logDebug("Failed to load the message catalogs: " + e, 1);
    }
  }

  public static String getLanguage(){
    return language;
  }

  public static String localizeFileName(String fileName) {
    String specifiedPath = FileHelper.toForwardSlashes(fileName);
    String filenameNoExt = FileHelper.removeExtension(specifiedPath);
    String extension = FileHelper.getExtension(specifiedPath);

    if (specifiedPath == null) {
      return null;
    }

    String locale = AppEnvironment.getLanguage();

    if (locale == null || locale.equals("ja")) {
      return specifiedPath;
    }
    // The language code is inserted before the extension. For example, a stem "help", extension
    // "html" and language "en" give "help_en.html", and with no extension the result is "help_en".
    String locdomain = "_" + locale;
    String localized = null;
    if(extension==null){
      localized = filenameNoExt + locdomain;
    } else {
      localized = filenameNoExt + locdomain + "." + extension;
    }
    return localized;
  }

  public static void setLanguage(String lang) {
    language = lang;
  }

  public static TreeStore getTreeModel() {
    return treeModel;
  }

  public static void refreshUiFonts(){
    applyUiFonts();
  }

  private static int baseFontSize = -1;

  /**
   * Scales the UI default fonts by the DPI factor, changing their size only.
   */
  public static void applyUiFonts() {
    float dpiScale = AppEnvironment.getDpiScale();

    // Decided once before the loop, so the first call scales every font. Each scaled size is
    // stored in baseFontSize, and only whether that value is positive matters on later calls.
    boolean scaled = baseFontSize > 0;
    UIDefaults defaults = UIManager.getDefaults();
    Enumeration<Object> keys = defaults.keys();
    while(keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = defaults.get(key);
      FontUIResource oldFont = null;
      int fontSize = 10;
      if (value instanceof FontUIResource) {
        oldFont = (FontUIResource) value;
        // Fonts are scaled on the first call only; later calls through refreshUiFonts keep each
        // font's current size, so sizes are not multiplied again.
        if (scaled) {
          fontSize = oldFont.getSize();
        } else {
          // For example, a 12-point font with a DPI scale of 1.5 becomes 18.
          fontSize = (int) (oldFont.getSize() * dpiScale);
          baseFontSize = fontSize;
        }
      }
      if(key instanceof String && ((String)key).endsWith(".font")) {
        FontUIResource font = ((FontUIResource)UIManager.get(key));
        String fontName = font.getFontName();
        // Fonts whose name contains "Dialog" are replaced with plain logical Dialog at the new
        // size, so their style is dropped. Other fonts keep their name and style.
        if (fontName.contains("Dialog")) {
          defaults.put(key, new FontUIResource("Dialog", Font.PLAIN, fontSize));
        } else {
          defaults.put(key, new FontUIResource(oldFont.getFontName(), oldFont.getStyle(), fontSize));
        }
      }
      // The internal frame title font is always reset to plain Dialog, replacing the font set for
      // it just above.
      if(key instanceof String && ((String)key).equals("InternalFrame.titleFont")) {
        defaults.put("InternalFrame.titleFont", new FontUIResource("Dialog", Font.PLAIN, fontSize));
      }
    }
  }

  public static String getEditionName() {
    String edition = null;
    // Gives "Pro" when FlagDecoder.isFlagTwoSet reports true for the license byte. Combined with
    // the devel default, an unlicensed development build reads "Free(Devel)".
    if(FlagDecoder.isFlagTwoSet(licenseType)) {
      edition = "Pro";
    } else {
      edition = "Free";
    }
    if(devel) {
      edition += "(Devel)";
    }
    return edition;
  }

  /**
   * Stored here only; callers read it through isImeCompositionEnabled.
   */
  private static boolean imeCompositionEnabled = false;

  public static void setImeCompositionEnabled(boolean enabled) {
    AppEnvironment.imeCompositionEnabled = enabled;
  }

  public static boolean isImeCompositionEnabled(){
    return imeCompositionEnabled;
  }
}
