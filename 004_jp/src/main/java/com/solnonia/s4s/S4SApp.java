/*
 * Starts a single-instance desktop tree-map editor and controls its main window, toolbars, menus
 * and view modes. `main` tries to bind a loopback `ServerSocket`. If the bind fails, it forwards
 * its arguments through `sendCommandToInstance` and returns. If it succeeds, `run` accepts later
 * launches on a background thread and queues their newline-separated arguments as `OpenFileTask`s
 * on the event thread. Startup then shows the splash, fixes the config directories, extracts
 * resources, loads the message shells in `loadLanguage`, and queues `AppStartup`.
 * `createMainWindow` localizes every control through `panelMessages` and `menuMessages2`, so it
 * must run after `loadLanguage`. The view-mode methods change the active frame's `StyleManager`
 * and the `StateIconButton` selectors, and `saveAppState` and `loadMessages` copy those selector
 * states to and from `windowStateStore`.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.nwindows.TWMNWindowsUtils;
import com.solnonia.s4s.desktop.DesktopFrameHandler;
import com.solnonia.s4s.desktop.MainWindowController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.eclipse.wb.swing.FocusTraversalOnArray;

import jp.or.solnonia.common.errors.UiMessageException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.FlagDecoder;
import jp.or.solnonia.common.system.LicenseChecker;
import jp.or.solnonia.common.system.callback.StringPredicate;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.file.ResourceExtractor;
import jp.or.solnonia.common.system.license.LicenseInfo;
import jp.or.solnonia.common.system.license.activation.ActivationManager;
import jp.or.solnonia.common.system.license.activation.DeviceChangedException;
import jp.or.solnonia.common.system.license.activation.RegistrationFailedException;
import jp.or.solnonia.common.system.license.activation.SupportStoreMissingException;
import jp.or.solnonia.common.system.license.activation.UserIdHashMismatchException;
import jp.or.solnonia.common.system.license.activation.UserIdMissingException;
import jp.or.solnonia.common.system.license.errors.BadPayloadException;
import jp.or.solnonia.common.system.license.errors.InvalidActivationInfoException;
import jp.or.solnonia.common.system.license.errors.SupportInfoException;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.ui.config.I18nConfig;
import jp.or.solnonia.common.ui.config.PreferenceTree;
import jp.or.solnonia.common.ui.config.UserChoiceConfig;
import jp.or.solnonia.common.ui.i18n.LangManager;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.DesktopPane;
import jp.or.solnonia.common.ui.swing.StateIconButton;
import jp.or.solnonia.common.ui.swing.StringTextField;
import jp.or.solnonia.common.ui.swing.TreeActionHandler;
import jp.or.solnonia.common.ui.swing.dialog.InfoDialog;
import jp.or.solnonia.common.ui.swing.dialog.DialogMode;
import jp.or.solnonia.common.ui.swing.treeviews.InternalFrameHandler;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.ui.swing.treeviews.ViewAdjustDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.EulaDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMLangSelectorDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMTextAreaDialog;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.timer.FadeTimer;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

/**
 * S4STreeViews APPマネージャ
 *
 * ◆ S4STreeViewsの主要なAPP機能のアルゴリズムを有する。
 */
public class S4SApp extends MainWindowController implements Runnable, StringPredicate,
        ViewModeControl, TreeActionHandler {

	/**
	 * `currentName` starts equal to this default. `updateTitle` shows only the file-name part of
	 * `currentName` after the edition name.
	 */
	private String defaultName = "untitled.tvm";
	private String currentName = defaultName;
	/**
	 * Loaded once in the static initializer. It is set as the icon of every license-gated menu
	 * item, which marks those items as paid features.
	 */
	private static Icon appIcon = null;

	// the application instance.
	public static S4SApp instance = null;

	/**
	 * Created lazily by the first `showAboutBox` call and reused afterwards, so the text built
	 * then stays fixed for the rest of the session.
	 */
	private AboutDialog aboutDialog = null;
	LicenseInfoDialog  desktopHelper = null;

	// ステータスバー
	private StringTextField statusField;

	// ユーザ設定ダイアログ
	private PreferencesDialog settingsDialog = null;

	/**
	 * Holds the map path from the command line. It stays "" when no argument is given, becomes
	 * null when the argument is rejected, and otherwise holds a forward-slash path ending in `s4s`
	 * or `tvm`.
	 */
	public static String openFilePath = "";
	/**
	 * First port that `AppEnvironment.lockPort` tries, together with `portSearchRange`, when
	 * `serverPort` is still 0.
	 */
	private static int portStart = 38603;
	/**
	 * The same port serves both roles: this instance listens on it, and a second launch connects
	 * to it in `sendCommandToInstance`.
	 */
	private static int serverPort = 0;
	private static int portSearchRange = 100;
	/**
	 * Bound to the loopback address only, so only processes on the same machine can hand arguments
	 * to the running instance through `run`.
	 */
	private ServerSocket serverSocket;

	 // UIを構成する一連のコンポーネント群
	private JButton touchPanelSelector = null;
	private JButton perspectiveButton = null;
	/**
	 * Each `StateIconButton` here is paired with a plain `JButton` through `setButton`, and its
	 * integer value is the current mode, for example `layoutSelector` 0 for a vertical tree and 1
	 * for a horizontal one.
	 */
	StateIconButton perspectiveSelector = null;
	StateIconButton simpleModeSelector = null;
	StateIconButton layoutSelector = null;
	private JButton layoutButton = null;
	private StateIconButton birdViewSelector = null;
	private StateIconButton nearSightedSelector = null;
	private JButton simpleModeButton = null;
	private JButton nearSightedButton = null;
	private JButton birdViewButton = null;

	/**
	 * All three message shells are filled by `loadLanguage` and stay null until then. Every
	 * localized label and tooltip in `createMainWindow` and the dialogs reads from them.
	 */
	TWMUIMessageShell menuMessages2 = null;
	private TWMUIMessageShell panelMessages = null;
	private TWMUIMessageShell messages2 = null;

	/**
	 * Created in the static initializer. `main` then gives it a date string and a key path, and
	 * `checkTrialStatus` and `showAboutBox` read the expiry date from it.
	 */
	private static LicenseChecker licenseChecker;

	/**
	 * Location bar input. `isActive` reports false while this field holds the focus.
	 */
	JTextField locationField;

	static {
    	// Runs once when the class loads, before any statement of `main`. The license type, app
    	// name and version set here are read throughout startup, and `checkForUpdates` parses the
    	// version string.
    	AppEnvironment.setLicenseType(FlagDecoder.getProtocolVersion());
    	AppEnvironment.disableDevel(false);

    	AppEnvironment.setAppName("Strategy 4 Survival TreeViews");
    	AppEnvironment.setAppVersion("1.50 b3 ");

    	// Devel builds log at debug level 1, and all others at level 0.
    	boolean isDev = AppEnvironment.isDevel();

        if (isDev) {
            AppEnvironment.setDebugLevel(1);
        } else {
            AppEnvironment.setDebugLevel(0);
        }

        // The returned edition name is discarded.
        AppEnvironment.getEditionName();

	    // The second icon below is created and discarded.
	    appIcon = new ImageIcon(S4SApp.class.getResource("/jp/or/solnonia/common/resources/icons/pro16.png"));
		new ImageIcon(S4SApp.class.getResource("/jp/or/solnonia/common/resources/icons/s4slogo32.png"));

		// One shared checker is used by all static and instance code of the class.
		licenseChecker = new LicenseChecker();
	}

	/**
	 * Serves forever on the listener thread that `main` starts. Each accepted connection is read
	 * to end of stream as UTF-8, so the sender must close its side before the message is handled,
	 * which `sendCommandToInstance` does. An `IOException` is logged, and the loop moves on to the
	 * next connection.
	 */
	@Override
	public void run() {

		AppEnvironment.logDebug("アプリサーバ接続待ち...", 1);
		while (true) {
			try (Socket socket = serverSocket.accept();
			    InputStreamReader reader = new InputStreamReader(socket.getInputStream(), "UTF-8")) {

	            // Collects the whole message in chunks of up to 256 chars, because one `read` call
	            // may return only part of it.
	            StringBuffer message = new StringBuffer();
			    char[] data = new char[256];
			    int len;
			    while ((len = reader.read(data)) >= 0) {
			    	message.append(data, 0, len);
			    }

				// For example, the message "-open\n/m/a.tvm\n" splits into ["-open", "/m/a.tvm"].
				// `split` drops trailing empty strings, so the final newline adds no element.
				String[] args = message.toString().split("\\n");
				if (args.length > 0) {
					// The work is handed to the event thread because Swing components must be
					// touched only there, never from this socket thread.
					SwingUtilities.invokeLater(new OpenFileTask(this, args));
				}

			} catch (IOException e) {
			    AppEnvironment.logDebug("Exception: " + e, 1);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Client side of the single-instance protocol. It connects to `serverPort` on loopback and
	 * writes each argument followed by a newline in UTF-8. Closing the writer ends the stream,
	 * which lets the server's read loop in `run` finish. Any failure is logged at level 3, and
	 * this launch then ends without further output.
	 */
	private static void sendCommandToInstance(String[] args) {
		Socket socket;

		try {
			socket = new Socket(InetAddress.getLoopbackAddress(), serverPort);
			OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");

			for (int i = 0; i < args.length; i++) {
			    out.write(args[i] + "\n");
			    AppEnvironment.logDebug("既インスタンスへコマンド送出: "+ args[i], 1);
			}

			out.flush();
			out.close();
	    } catch (Exception e) {
	        AppEnvironment.logDebug("Exception: " + e, 3);
            e.printStackTrace();
        }
	}

	/**
	 * Logs the working and user-home directories, waits 500 ms, then draws the product name and
	 * credits onto the JVM splash image and holds it for 3 seconds. It blocks the calling thread,
	 * which is `main`, for up to about 3.5 s.
	 */
	private static void showSplashScreen() {

	    AppEnvironment.logDebug("CWD=" + FileHelper.getParentDirectory(), 3);
        AppEnvironment.logDebug("UserHome=" + AppEnvironment.getUserHome(), 3);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e1) {
            // ignore
        }

        // Returns null when the JVM was started without a splash image. In that case only the 500
        // ms wait happens.
        SplashScreen splash = SplashScreen.getSplashScreen();

        if (splash != null) {
            Graphics2D g = splash.createGraphics();
            // Text anti-aliasing is set before drawing so the small 11 to 13 pt fonts render
            // smoothly on the splash.
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            g.setFont(new Font("SansSerif", Font.PLAIN, 13));
            g.setColor(Color.BLACK);
            g.drawString("Strategy 4 Survival TreeViews 1.50 b3 ", 20, 130);
            g.setFont(new Font("SansSerif", Font.PLAIN, 12));
            g.drawString("Designed & Developed by Hanako Sample.", 30, 150);
            g.drawString("(C)2013-2025 H.Sample/", 30, 170);
            g.drawString("Sample Works Software All Rights Reserved. ", 30, 190);
            g.setFont(new Font("SansSerif", Font.PLAIN, 11));
            g.drawString("\r\n", 30, 210);

            // Drawing on the splash graphics stays off screen until `update` pushes it out.
            splash.update();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // ignore
            }
        }
	}

	/**
	 * APP起動メイン
	 *
	 * @param args コマンドライン引数
	 */
	public static void main(String[] args) {

	    // On macOS, the screen menu bar property must be set before any Swing component is
	    // created, which is why it is the first step.
	    if (AppEnvironment.isMac()) {
	        System.setProperty("apple.laf.useScreenMenuBar", "true");
	    }

	    // Logs each argument with its index, and logs null entries explicitly rather than skipping
	    // them.
	    if (args != null) {

	        int objNo = 0;
	        for (String arg : args) {
	            if (arg != null) {
                    AppEnvironment.logDebug("arg[" + objNo + "]:" + arg, 1);
                } else {
                    AppEnvironment.logDebug("arg[" + objNo + "]: null arg!", 1);
                }
	            objNo++;
	        }

	    }

	    // The instance is created and registered with `AppEnvironment` before argument handling,
	    // so the rest of startup can reach it through both paths.
	    instance = new S4SApp();
		AppEnvironment.setMainObject(instance);

		// Accepts either "-open <path>" or a bare path. For example, ["-open", "C:\\m\\a.tvm"]
		// gives "C:/m/a.tvm" if `toForwardSlashes` turns backslashes into slashes. A bare
		// ["notes.txt"] fails the extension test below and leaves `openFilePath` null.
		if (args != null && args.length > 0) {
		    if (args[0] != null) {
		        if (args[0].equals("-open")) {
		            if (args.length > 1 && args[1] != null) {
                        openFilePath = FileHelper.toForwardSlashes(args[1]);
                    } else {
                        AppEnvironment.logDebug("Failed to exec -open command arg. args[0]=" + args[0], 1);
                        openFilePath = null;
                    }
		        } else {
		            openFilePath = FileHelper.toForwardSlashes(args[0]);
		        }

                // Only the `s4s` and `tvm` extensions are kept. Any other extension resets
                // `openFilePath` to null and logs the rejected arguments.
                if ("s4s".equals(FileHelper.getExtension(openFilePath))
                        || "tvm".equals(FileHelper.getExtension(openFilePath))) {
                    // ok
                } else {
                    openFilePath = null;
                    AppEnvironment.logDebug("Failed to exec -open command arg. args[0]=" + args[0] + ", args.length=" + args.length, 1);
                }
		    }
		}

		// Copied into finals because the catch branch needs the original arguments and the
		// listener thread needs the instance.
		final S4SApp man = instance;
		final String[] myArgs = args;

		// A failure to bind the server socket lands in the `IOException` catch below, which treats
		// this process as a second launch.
		try {
			// Locate a port to be used to lock the application.

		    if (serverPort == 0) {
		        serverPort = AppEnvironment.lockPort(portStart, portSearchRange);
		    }

	        // Backlog of 50 on the loopback interface. If another instance already holds the port,
	        // this constructor throws `IOException` and no UI is built.
	        man.serverSocket = new ServerSocket(serverPort, 50, InetAddress.getLoopbackAddress());
	        // The listener starts before the splash, so a second launch made during startup
	        // already gets its arguments queued. The thread is not marked daemon, so it keeps the
	        // JVM alive after `main` returns.
	        Thread t = new Thread(man);
	        t.start();
	        // There is no application instance. Go ahead.

		    AppEnvironment.logDebug("S4STreeViewsシングルアプリケーションインスタンス起動。", 1);


		    // Runs on the main thread and holds up the remaining startup steps while the splash is
		    // shown.
		    showSplashScreen();

		    AppEnvironment.refreshUiFonts();

		    // 設定フォルダの確定

		    AppEnvironment.setAppDirName(".s4s");
		    // These directory names must be set before `getSystemHome` and `getUserHome` are
		    // called below, because those paths are built from them.
		    AppEnvironment.setConfigDirName("conf");
		    AppEnvironment.ignoreInput("docs");

		    AppEnvironment.setSystemDirSuffix("system");
		    AppEnvironment.setUserDirName("user");

		    // 動作環境の設定
            String executable = FileHelper.normalizePath(AppEnvironment.getExecutableDir());
            AppEnvironment.logDebug("executable=" + executable, 1);

		    // Portable mode is decided only for non-devel Windows runs. Any one of three
		    // conditions turns it on: a `Readme.txt` in the current directory, a `.s4s` folder in
		    // the current directory, or no `logo` file beside the executable. Portable mode also
		    // forces license type 1.
		    if (executable != null && !AppEnvironment.isDevel()) {
		        if (AppEnvironment.isWindows()) {
		            if (FileHelper.fileExists("Readme.txt") || FileHelper.fileExists(AppEnvironment.getCurrentDir() + ".s4s")
		                    || (AppEnvironment.isWindows() && !FileHelper.fileExists(executable + "logo"))) {

		                AppEnvironment.enablePortable(true);
		                AppEnvironment.setLicenseType((byte) 1);
		                AppEnvironment.logDebug("S4STreeViews ポータブルモード", 1);
		            }
		        }
		    }

		    boolean docsInvalid = false;

		    String systemDirPath = AppEnvironment.getSystemHome();
		    if (systemDirPath != null && !FileHelper.fileExists(systemDirPath)) {
		        docsInvalid = true;
		    }

            // Called before resource extraction and before any map is opened, so later image reads
            // go through the remaining `ImageIO` readers.
            disableBmpImageReader();

            // Bundled resources are extracted into the system home only when the user home both is
            // known and exists on disk.
            String userDir;
            if ((userDir = AppEnvironment.getUserHome()) != null) {
                if (FileHelper.fileExists(userDir)) {
                    String systemDir = AppEnvironment.getSystemHome();

                    ResourceExtractor extractor = new ResourceExtractor();

                    AppEnvironment.logDebug("Checking Resource updates...", 1);

                    extractor.extract("com.solnonia.s4s.resources", systemDir);

                    AppEnvironment.logDebug("Done.", 1);
                }
            }

		    // Write Copyright note.

		    String copyrightPath = FileHelper.normalizePath(AppEnvironment.getSystemHome()) + "docs/copyright.txt";

            // The checker is configured here, before any call to `checkTrialStatus` or
            // `showAboutBox` reads its expiry date.
            licenseChecker.setDateString("2026-01-30 00:00:00+0900");
            licenseChecker.setLicenseKey(copyrightPath);

	    	// The note is written when the docs directory was missing or the file is absent. A
	    	// `FileNotFoundException`, for example when the directory cannot be found, is ignored,
	    	// and startup goes on.
	    	if (docsInvalid || !FileHelper.fileExists(copyrightPath)) {
			    try  {
                    FileHelper.writeFile(copyrightPath, "Designed & Developed by Hanako Sample.\r\n(C)2013-2025 H.Sample/Sample Works Software All Rights Reserved. ");

                    // The result of the warning-period check is discarded here.
                    licenseChecker.isWithinWarningPeriod();

				} catch (FileNotFoundException e1) {
				    // no file found. ignore.
				}
			}

			// The language selector dialog is created and passed to `LangManager` before the
			// message shells are loaded.
			LangManager lang = new LangManager();

			TWMLangSelectorDialog langSelector = new TWMLangSelectorDialog();
	        langSelector.setLocationRelativeTo(null);

	        lang.apply(langSelector, false);

			// 設定ファイルの読み出し
			man.loadLanguage();			// 言語別設定を読み出す

			// A failure to load the user-choice stores is printed but does not stop startup.
			try {
                AppEnvironment.getTreeModel().loadStores();
            } catch (Exception e) {
                e.printStackTrace();
            }

			// Window creation is handed to the event thread through `AppStartup`. The main thread
			// ends once this is queued.
			EventQueue.invokeLater(new AppStartup(man));

		} catch (IOException e) {
			// The second instance.
		    AppEnvironment.logDebug("アプリインスタンスが既に起動中。コマンド送出。", 1);

	        // Second launch: it forwards the raw arguments to the running instance and returns
	        // without building any UI.
	        sendCommandToInstance(myArgs);
	        return;
		}

	}

	/**
	 * プログラマによるUI構築メソッド
	 */
	final void createMainWindow() {

		// The frame and its panes get fully transparent backgrounds (alpha 0) below. The frame
		// registers as `this` through its constructor.
		mainFrame = new AntialiasedFrame(this);
	    mainFrame.addComponentListener(new MainFrameBoundsListener(this));

	    mainFrame.getRootPane().setBackground(new Color(0,0,0,0));
	    mainFrame.getRootPane().setOpaque(false);
	    mainFrame.getContentPane().setBackground(new Color(0,0,0,0));
	    mainFrame.getGlassPane().setBackground(new Color(0,0,0,0));
	    mainFrame.getLayeredPane().setBackground(new Color(0,0,0,0));

		// Closing is routed through `ClosingListener`, because the default close operation is set
		// to do nothing further down.
		mainFrame.addWindowListener(new ClosingListener(this));

	    // Derives the Java major version for choosing the macOS helper class. For example, "17-ea"
	    // becomes "17", giving 17. A legacy "1.8.0_292" gives major "1", which counts as 8 or
	    // below.
	    String versionJavaString = System.getProperty("java.version");
	    AppEnvironment.logDebug("JavaSMgrVer=" + versionJavaString, 1);

	    versionJavaString = versionJavaString.split("-")[0];

	    String[] verSectionsArray = versionJavaString.split("\\.");
	    String versionJavaMajor = verSectionsArray[0];

	    int versionJavaMgr = CharTypes.stringToInt(versionJavaMajor);
	    AppEnvironment.logDebug("JavaMgrVer=" + versionJavaMgr, 1);

	    // The macOS helper is loaded by reflection, so its class is needed only on macOS. It must
	    // have a public static `setupFrameForMacSpecific(S4SApp)` method. A failure shows an error
	    // with the class name and Java version, and window creation carries on.
	    if (AppEnvironment.isMac()) {
	    	String classPath = "";
	    	try {
	    		if (versionJavaMgr > 8) {
	    			classPath = "com.solnonia.s4s.TWMMacOSDepends";
	    		} else {
	    			classPath = "com.solnonia.s4s.TWMMacOSDependsOldJava8";
	    		}

	    		Class<?> macClass = Class.forName(classPath);
	    		Method method = macClass.getMethod("setupFrameForMacSpecific", S4SApp.class);
	    		method.invoke(null, this);
	    	} catch (Exception exception) {
	    		AppEnvironment.showError("Failed to init for MacOS.(" + exception.getMessage() + ")\n className=" + classPath + "\n JavaMV:"+versionJavaMgr +"\n " + Arrays.toString(exception.getStackTrace()), "Error");
	    		exception.printStackTrace();
	    	}

	    }

	    mainFrame.addWindowStateListener(new WindowMaximizeListener(this));
	    mainFrame.setIconImage(AppIconProvider.getAppIcon()); // ウィンドウアイコン

		// Initial bounds before `pack`. `pack` later resizes the frame to its preferred size, and
		// `setLocationRelativeTo(null)` centers it.
		mainFrame.setBounds(100, 100, 982, 719);
		mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	    updateTitle();

	    // The east panel holds the vertical view-control toolbar on the right side of the frame.
	    JPanel eastPanel = new JPanel();
	    mainFrame.getContentPane().add(eastPanel, BorderLayout.EAST);

	    // One shared `InternalFrameHandler` with this instance as its saver, plus an empty list
	    // for open frames, are ready before any map frame can be created.
	    frameListener = new InternalFrameHandler();
	    frameListener.setSaver(this);

	    openFrames = new ArrayList<>();

		eastPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		// The toolbars use fixed preferred widths (36 px here, 46 px on the west side), which fit
		// one 32 px icon per row.
		JToolBar eastToolbar = new JToolBar();
		eastToolbar.setPreferredSize(new Dimension(36, 600));
		eastToolbar.setOrientation(SwingConstants.VERTICAL);
		eastPanel.add(eastToolbar);

		JPanel viewControlPanel = new JPanel();
		viewControlPanel.setPreferredSize(new Dimension(36, 500));
		eastToolbar.add(viewControlPanel);
		// `PAGE_AXIS` stacks the controls top to bottom in the order they are added below.
		viewControlPanel.setLayout(new BoxLayout(viewControlPanel, BoxLayout.PAGE_AXIS));

        // Expand and collapse each get both a mouse listener and an action listener.
        JButton expandButton = new JButton("");
        expandButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/plus32.png"));
        viewControlPanel.add(expandButton);
        expandButton.setBorderPainted(false);

        JButton collapseButton = new JButton("");
        collapseButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/minus32.png"));
        viewControlPanel.add(collapseButton);
        collapseButton.setBorderPainted(false);

        collapseButton.addMouseListener(new CollapseMouseListener(this));
        expandButton.addMouseListener(new ExpandMouseListener(this));

        collapseButton.addActionListener(new CollapseTreeListener(this));
        expandButton.addActionListener(new ExpandTreeListener(this));

		JSeparator separator_1 = new JSeparator();
		viewControlPanel.add(separator_1);

        JButton entireViewButton = new JButton("");
        entireViewButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/earth32.png"));
        viewControlPanel.add(entireViewButton);
        entireViewButton.setBorderPainted(false);

        // The earth button applies the full perspective mode through `PerspectiveModeListener`,
        // which ends with the perspective selector at 2.
        entireViewButton.addActionListener(new PerspectiveModeListener(this));
        entireViewButton.setToolTipText(panelMessages.localize("俯瞰（全てを表示）", "ViewControl/EntireMode"));

        birdViewButton = new JButton("");
        birdViewButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/eagle32.png"));
        viewControlPanel.add(birdViewButton);
        birdViewButton.setBorderPainted(false);

        birdViewButton.addActionListener(new BirdViewModeListener(this));

        birdViewButton.setToolTipText(panelMessages.localize("鳥瞰（適度な絞り込み）", "ViewControl/BirdViewMode"));

        // This button reacts through a mouse listener rather than an action listener.
        nearSightedButton = new JButton("");
        nearSightedButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighted32.png"));
        viewControlPanel.add(nearSightedButton);
        nearSightedButton.addMouseListener(new AppMouseClickListener(this));

        nearSightedButton.setToolTipText(panelMessages.localize("近視眼(視界を制限)", "ViewControl/NearSightedMode"));
        nearSightedButton.setBorderPainted(false);

        simpleModeButton = new JButton("");
        simpleModeButton.addActionListener(new SimpleModeListener(this));

        simpleModeButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/simple_off32.png"));

        simpleModeButton.setToolTipText(panelMessages.localize("シンプル・標準表示切替え", "ViewControl/SimpleMode"));

        simpleModeButton.setBorderPainted(false);
		viewControlPanel.add(simpleModeButton);

		// Created here but added to the panel after the layout button, so the panel order is
		// simple mode, separator, layout, then perspective.
		perspectiveButton = new JButton("");
        perspectiveButton.addActionListener(new PerspectiveCycleListener(this));

		JSeparator separator_2 = new JSeparator();
		viewControlPanel.add(separator_2);

        layoutButton = new JButton("");
        layoutButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/horiz32.png"));
        layoutButton.setBorderPainted(false);
        viewControlPanel.add(layoutButton);
        layoutButton.addActionListener(new LayoutToggleListener(this));
        layoutButton.setToolTipText(panelMessages.localize("ツリーの向き", "ViewControl/LayoutMode"));

        perspectiveButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/pers_str32.png"));
        perspectiveButton.setToolTipText(panelMessages.localize("遠近強弱切り替え", "ViewControl/PerspectiveIntensity"));
        perspectiveButton.setBorderPainted(false);
		viewControlPanel.add(perspectiveButton);

		// Each selector gets parallel icon and tooltip arrays indexed by its value. The two
		// constructor numbers match the first and last index of those arrays: 0 and 1 for two
		// icons, 0 and 2 for three. For the layout selector, value 0 shows the vertical-tree icon
		// and value 1 the horizontal-tree icon.
		layoutSelector = new LayoutSelectorButton(this, 0, 1);
		layoutSelector.setIcons(new Icon[] { AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/vert32.png"), AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/horiz32.png") });
		layoutSelector.setTooltips(new String[] { panelMessages.localize("垂直ツリー", "ViewControl/LayoutMode/Vertical"), panelMessages.localize("水平ツリー", "ViewControl/LayoutMode/Horizontal") });
		layoutSelector.setButton(layoutButton);

		// Perspective has three states: 0 none, 1 weak and 2 strong, going by the tooltips.
		// `setPerspectiveMode` jumps straight to 2.
		perspectiveSelector = new PerspectiveSelectorButton(this, 0, 2);
		perspectiveSelector.setIcons(new Icon[] {
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/pers_weak32.png"),
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/pers_str32.png"),
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/pers_vstr32.png") });
		perspectiveSelector.setTooltips(new String[] { panelMessages.localize("遠近なし", "ViewControl/PerspectiveIntensity/None"),
				panelMessages.localize("遠近（弱）", "ViewControl/PerspectiveIntensity/Standard"),
				panelMessages.localize("遠近（強）", "ViewControl/PerspectiveIntensity/Strong") });
		perspectiveSelector.setButton(perspectiveButton);

		// Simple mode 0 is standard display and 1 is simple display. `saveAppState` stores any
		// nonzero value as true.
		simpleModeSelector = new SimpleModeSelectorButton(this, 0, 1);
		simpleModeSelector.setIcons(new Icon[] {
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/simple_off32.png"),
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/simple_on32.png") });
		simpleModeSelector.setTooltips(new String[] { panelMessages.localize("標準表示", "ViewControl/SimpleMode/Standard"),
				panelMessages.localize("シンプル表示", "ViewControl/SimpleMode/Simple") });
		simpleModeSelector.setButton(simpleModeButton);

		// Bird-view value 0 is the strong setting and 1 the standard one. `setBirdViewMode` maps
		// these values to zoom numbers.
		birdViewSelector = new ToggleStateAction(this, 0, 1);
		birdViewSelector.setIcons(new Icon[] {
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/eagle32.png"),
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/eagles32.png") });
		birdViewSelector.setTooltips(new String[] { panelMessages.localize("鳥瞰（適度な絞り込み）強", "ViewControl/BirdViewMode/Strong"),
				panelMessages.localize("鳥瞰（適度な絞り込み）弱", "ViewControl/BirdViewMode/Standard") });
		birdViewSelector.setButton(birdViewButton);

		// A plain `StateIconButton` with no reference to this instance. `setNearSightedMode`
		// advances it and reads its value.
		nearSightedSelector = new StateIconButton(0, 1);
		nearSightedSelector.setIcons(new Icon[] {
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighted32.png"),
				AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighteds32.png") });
		nearSightedSelector.setTooltips(new String[] { panelMessages.localize("近視眼（情報量小）", "ViewControl/NearSightedMode/Strong"),
				panelMessages.localize("近視眼（情報量中）弱", "ViewControl/NearSightedMode/Standard") });
		nearSightedSelector.setButton(nearSightedButton);

        JButton fitMapButton = new JButton("");
        fitMapButton.addActionListener(new TreeViewScrollListener(this));

        JButton centeringButton = new JButton("");
        centeringButton.addActionListener(new TreeViewSelectListener(this));
        centeringButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/centering32.png"));
        centeringButton.setToolTipText(panelMessages.localize("選択ノードを画面中央に", "ViewControl/Centering"));
        centeringButton.setBorderPainted(false);
		viewControlPanel.add(centeringButton);

        JButton clearSelectionButton = new JButton(panelMessages.localize("選択解除", "ViewControl/ClearSelection"));
        clearSelectionButton.addActionListener(new ClearSelectionListener(this));
        clearSelectionButton.setBorderPainted(false);
        viewControlPanel.add(clearSelectionButton);

        fitMapButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/zoomfit32.png"));
        fitMapButton.setToolTipText(panelMessages.localize("全体を表示", "ViewControl/FitMap"));
        fitMapButton.setBorderPainted(false);
		viewControlPanel.add(fitMapButton);

        JButton btnNewButton_12 = new JButton("");
        btnNewButton_12.addActionListener(new TreeViewRefreshListener(this));
        btnNewButton_12.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/preview32.png"));
        btnNewButton_12.setToolTipText(panelMessages.localize("縮小全体プレビュー", "ViewControl/Preview"));
        btnNewButton_12.setBorderPainted(false);
        viewControlPanel.add(btnNewButton_12);

        // License gating used throughout: `validateLicense((byte) 70)` decides the enabled state.
        // A false `checkLicenseState` then disables the control, or keeps a menu item out of its
        // menu.
        btnNewButton_12.setEnabled(AppEnvironment.validateLicense((byte) 70));
        if (!AppEnvironment.checkLicenseState()) {
            btnNewButton_12.setEnabled(false);
        }

        JButton btnNewButton_14 = new JButton("");
        btnNewButton_14.addActionListener(new FindTasksAction(this));
        btnNewButton_14.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/tasksch32.png"));
        btnNewButton_14.setToolTipText(menuMessages2.localize("タスクスケジュールの表示", "Window/SchedulesView"));

        btnNewButton_14.setEnabled(AppEnvironment.validateLicense((byte) 70));
        btnNewButton_14.setBorderPainted(false);

        viewControlPanel.add(btnNewButton_14);

        touchPanelSelector = new JButton("");
        viewControlPanel.add(touchPanelSelector);

        touchPanelSelector.addActionListener(new ToggleButtonAction(this));
        touchPanelSelector.setSelectedIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/touchp_on32.png"));
        touchPanelSelector.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/touchp_off32.png"));
        touchPanelSelector.setToolTipText(panelMessages.localize("タッチパネルモード", "ViewControl/TouchPanelMode"));
        touchPanelSelector.setSize(32, 32);
        touchPanelSelector.setBorderPainted(false);
        touchPanelSelector.setEnabled(AppEnvironment.validateLicense((byte) 70));

        if (!AppEnvironment.checkLicenseState()) {
            touchPanelSelector.setEnabled(false);
        }

        // The settings button is added to the panel but kept disabled and hidden.
        JButton settingsButton = new JButton("");
        viewControlPanel.add(settingsButton);
        settingsButton.setEnabled(false);
        settingsButton.setVisible(false);

        settingsButton.setIcon(new ImageIcon(S4SApp.class.getResource("/jp/or/solnonia/common/resources/icons/gear32.png")));
        settingsButton.setToolTipText("設定");
        settingsButton.setBorderPainted(false);

        JButton detailButton = new JButton("詳細");

        // The detail button is added to the panel only when the language string contains "ja".
        if (AppEnvironment.getLanguage().contains("ja")) {
            viewControlPanel.add(detailButton);
            detailButton.addActionListener(new ShowPanelAction(this));
            detailButton.setVerticalAlignment(SwingConstants.TOP);
        }

		JSeparator separator = new JSeparator();
		viewControlPanel.add(separator);
		// Fixes the keyboard focus order inside the view-control panel to this array, instead of
		// the layout order.
		viewControlPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {
		        expandButton, collapseButton, entireViewButton, birdViewButton, nearSightedButton, touchPanelSelector, settingsButton, detailButton, separator
		}));

    	JToolBar westToolbar = new JToolBar();
    	westToolbar.setPreferredSize(new Dimension(46, 400));
    	westToolbar.setOrientation(SwingConstants.VERTICAL);
    	mainFrame.getContentPane().add(westToolbar, BorderLayout.WEST);

		// The center area is a `DesktopPane` that hosts the map frames. Its desktop manager is
		// told its owner, and it uses this instance as its drop handler.
		desktopPane = new DesktopPane();
		mainFrame.getContentPane().add(desktopPane, BorderLayout.CENTER);

		DesktopFrameHandler desktopFrameHandler = new DesktopFrameHandler();
		desktopFrameHandler.owner = this;
		desktopPane.setDesktopManager(desktopFrameHandler);

		((DesktopPane)desktopPane).setDropHandler(this);
		((DesktopPane)desktopPane).installDropTarget();

		// The west panel holds the file, search, undo and history buttons, stacked vertically.
		JPanel mainControlPanel = new JPanel();
		mainControlPanel.setPreferredSize(new Dimension(46, 200));
		westToolbar.add(mainControlPanel);

		mainControlPanel.setLayout(new BoxLayout(mainControlPanel, BoxLayout.PAGE_AXIS));

		JButton newMapButton = new JButton("");
		newMapButton.addActionListener(new NewMapFrameAction(this));
		newMapButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/newdoc32.png"));
		newMapButton.setToolTipText(panelMessages.localize("新規マップ作成", "MainControl/New"));
		newMapButton.setBorderPainted(false);

	    mainControlPanel.add(newMapButton);

	    JButton openButton = new JButton("");
	    mainControlPanel.add(openButton);
		openButton.setBorderPainted(false);

	    openButton.addActionListener(new OpenFileDialogAction(this));
	    openButton.setToolTipText(panelMessages.localize("ファイルを開く", "MainControl/Open"));
	    openButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/openfolder32.png"));

	    JButton saveButton = new JButton("");
	    mainControlPanel.add(saveButton);
	    saveButton.setBorderPainted(false);
		saveButton.addActionListener(new SaveMapAction(this));
		saveButton.setToolTipText(panelMessages.localize("ファイルに保存", "MainControl/Save"));
		saveButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/save32.png"));

		JButton exportButton = new JButton("");
		exportButton.addActionListener(new OpenDialogAction(this));
		exportButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/export32.png"));
		exportButton.setToolTipText(panelMessages.localize("他のファイル形式にエクスポート", "MainControl/Export"));
		exportButton.setBorderPainted(false);
		mainControlPanel.add(exportButton);

		JSeparator separator_2_2 = new JSeparator();
		mainControlPanel.add(separator_2_2);

		JButton searchButton = new JButton("");
		searchButton.addActionListener(new ClearFilterAction(this));
		mainControlPanel.add(searchButton);

		searchButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/binoculars32.png"));
		searchButton.setToolTipText(panelMessages.localize("ノード検索", "MainControl/Search"));
		searchButton.setBorderPainted(false);

		JButton undoButton = new JButton("");
		undoButton.addActionListener(new UndoListener(this));

		mainControlPanel.add(undoButton);
		undoButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/undo32.png"));
		undoButton.setToolTipText(panelMessages.localize("元に戻す", "MainControl/Undo"));
		undoButton.setBorderPainted(false);

		JButton historyButton = new JButton("");
		historyButton.addActionListener(new HistoryListener(this));
		mainControlPanel.add(historyButton);
		historyButton.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/history32.png"));
		historyButton.setToolTipText(panelMessages.localize("Show/Search  History", "MainControl/History"));
		historyButton.setBorderPainted(false);

		// Focus order inside the west panel follows this array.
		mainControlPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(
				new Component[] { openButton, saveButton, searchButton, undoButton, historyButton }));

		JSeparator separator_1_1 = new JSeparator();
		westToolbar.add(separator_1_1);

	    // The menu bar gets a mouse-enter handler, and each menu comes from `createMenu` with a
	    // one-letter mnemonic.
	    JMenuBar menuBar = new JMenuBar();
	    menuBar.addMouseListener(new MouseEnterHandler(this));
		mainFrame.setJMenuBar(menuBar);

	    JMenu fileMenu = createMenu(menuMessages2.localize("ファイル", "File"), "F");
	    this.fileMenu = fileMenu;
		fileMenu.setFont(UIManager.getFont("Menu.font"));
        menuBar.add(fileMenu);

        // The Open item is created before New but added after it, so the File menu order is New,
        // Open, Save, Print, then the recent-files submenu.
        JMenuItem openMenuItem = new JMenuItem(this.menuMessages2.localize("開く", "File/Open"));
        openMenuItem.addActionListener(new OpenFileDialogAltAction(this));

        JMenuItem newMenuItem = new JMenuItem(this.menuMessages2.localize("新規", "File/New"));
        newMenuItem.addActionListener(new NewMapFrameAction(this));
        newMenuItem.setAccelerator(KeyStroke.getKeyStroke('N', AppEnvironment.getMenuShortcutMask()));
        fileMenu.add(newMenuItem);

        openMenuItem.setAccelerator(KeyStroke.getKeyStroke('O', AppEnvironment.getMenuShortcutMask()));
        fileMenu.add(openMenuItem);

        // Save is an `Action`, so its accelerator is set through `putValue` rather than
        // `setAccelerator`.
        SaveAction saveMenuItem = new SaveAction(this, this.menuMessages2.localize("保存", "File/Save"));
        saveMenuItem.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('S', AppEnvironment.getMenuShortcutMask()));
        fileMenu.add(saveMenuItem);

        JMenuItem exitMenuItem = new JMenuItem(this.menuMessages2.localize("終了", "File/Exit"));
        exitMenuItem.addActionListener(new ExitListener(this));

        JMenuItem printMenu = new JMenuItem(this.menuMessages2.localize("印刷", "File/Print"));
        printMenu.setAccelerator(KeyStroke.getKeyStroke('P', AppEnvironment.getMenuShortcutMask()));
        printMenu.setEnabled(true);
        printMenu.addActionListener(new PrintListener(this));
        fileMenu.add(printMenu);

        recentFilesMenu = createMenu(this.menuMessages2.localize("最近開いたファイル", "File/RecentlyOpened"), "R");
        fileMenu.add(recentFilesMenu);

        // The backup item is added only when `checkLicenseState` passes. Otherwise it is hidden
        // but still handed to the file menu listener below.
        JMenuItem backupMenuItem = new JMenuItem(this.menuMessages2.localize("日付つきバックアップ", "File/Backup"));

        backupMenuItem.addActionListener(new BackupListener(this));
        backupMenuItem.setAccelerator(KeyStroke.getKeyStroke('B', AppEnvironment.getMenuShortcutMask()));
        backupMenuItem.setEnabled(AppEnvironment.validateLicense((byte) 70));

        if (AppEnvironment.checkLicenseState()) {
            fileMenu.add(backupMenuItem);

            backupMenuItem.setIcon(appIcon);
        } else {
            backupMenuItem.setVisible(false);
        }

        JMenuItem parentFolderMenuItem = new JMenuItem(this.menuMessages2.localize("マップの場所を開く", "File/ParentFolder"));

        parentFolderMenuItem.addActionListener(new OpenFolderListener(this));
        fileMenu.add(parentFolderMenuItem);

        // Exit is left out of the File menu on macOS.
        if (!AppEnvironment.isMac()) {
            fileMenu.add(exitMenuItem);
        }

        // The listener receives the Print, Save, parent-folder and backup items, so it can work on
        // them whenever the File menu fires its events.
        fileMenu.addMenuListener(new FileMenuStateListener(this, printMenu, saveMenuItem,
                parentFolderMenuItem, backupMenuItem));

    	// No items are added to the Edit, Nodes and View menus here. Each one only gets a menu
    	// listener.
    	JMenu editMenu = createMenu(this.menuMessages2.localize("編集", "Edit"), "E");
    	this.editMenu = editMenu;
    	editMenu.addMenuListener(new EditMenuListener(this));

    	editMenu.setFont(UIManager.getFont("Menu.font"));
    	menuBar.add(editMenu);

		JMenu nodesMenu = createMenu(this.menuMessages2.localize("操作", "Nodes"), "N");

		this.nodesMenu = nodesMenu;
		nodesMenu.addMenuListener(new NodeOpMenuListener(this));

		menuBar.add(nodesMenu);
		JMenu secondaryViewMenu = createMenu(this.menuMessages2.localize("View", "View"), "V");

		this.secondaryViewMenu = secondaryViewMenu;
		menuBar.add(secondaryViewMenu);
		this.secondaryViewMenu.addMenuListener(new ViewMenuListener(this));

		JMenu toolsMenu = createMenu(this.menuMessages2.localize("ツール", "Tools"), "T");
		toolsMenu.setFont(UIManager.getFont("Menu.font"));
		menuBar.add(toolsMenu);

		// 「インポート」メニュー
		JMenu importMenu = createMenu(this.menuMessages2.localize("インポート", "Tools/Import"), "I");
		toolsMenu.add(importMenu);

		JMenuItem twilogMenuItem = new JMenuItem(this.menuMessages2.localize("ツイログ", "Tools/Import/Twilog"));
		twilogMenuItem.addActionListener(new OpenTwilogListener(this));
		importMenu.add(twilogMenuItem);

		// 「エクスポート」メニュー
		JMenu exportMenu = createMenu(this.menuMessages2.localize("エクスポート", "Tools/Export"), "E");
		toolsMenu.add(exportMenu);

		// The SVG item is created first, but PNG is added to the menu before it.
		JMenuItem svgMenuItem = new JMenuItem(this.menuMessages2.localize("SVG画像(.svg)", "Tools/Export/SVG"));
		svgMenuItem.addActionListener(new ExportSvgListener(this));

		JMenuItem pngMenuItem = new JMenuItem(this.menuMessages2.localize("PNG画像(.png)", "Tools/Export/PNG"));
		pngMenuItem.addActionListener(new ExportPngListener(this));

		exportMenu.add(pngMenuItem);
		exportMenu.add(svgMenuItem);

		JMenuItem freemindMenuItem = new JMenuItem(this.menuMessages2.localize("FreeMind マップ(.mm)", "Tools/Export/FreeMind"));
		freemindMenuItem.addActionListener(new ExportMmListener(this));
		exportMenu.add(freemindMenuItem);

		JMenuItem textMenuItem = new JMenuItem(this.menuMessages2.localize("テキスト (.txt)", "Tools/Export/Text"));

		textMenuItem.addActionListener(new ExportTxtListener(this));
		exportMenu.add(textMenuItem);

		JMenuItem htmlMenuItem = new JMenuItem(this.menuMessages2.localize("HTML(.html)", "Tools/Export/HTML"));

		// HTML, Tree-HTML, Word, Excel and PowerPoint export follow the same pattern: enabled by
		// `validateLicense`, marked with `appIcon`, and added only when `checkLicenseState`
		// passes. JSON export is added without any check.
		htmlMenuItem.addActionListener(new ExportHtmlListener(this));
		htmlMenuItem.setEnabled(AppEnvironment.validateLicense((byte) 70));

		htmlMenuItem.setIcon(appIcon);

        if (AppEnvironment.checkLicenseState()) {
            exportMenu.add(htmlMenuItem);
        }

        JMenuItem treeHtmlMenuItem = new JMenuItem(this.menuMessages2.localize("Tree on HTML(.html)", "Tools/Export/TreeHTML"));

        treeHtmlMenuItem.addActionListener(new ExportThtmlListener(this));
        treeHtmlMenuItem.setEnabled(AppEnvironment.validateLicense((byte) 70));

        treeHtmlMenuItem.setIcon(appIcon);

        if (AppEnvironment.checkLicenseState()) {
            exportMenu.add(treeHtmlMenuItem);
        }

		JMenuItem docxMenuItem = new JMenuItem(this.menuMessages2.localize("MS-Word(.docx)", "Tools/Export/MSWord"));
		docxMenuItem.addActionListener(new ExportDocxListener(this));
		docxMenuItem.setEnabled(AppEnvironment.validateLicense((byte) 70));
		docxMenuItem.setIcon(appIcon);

        if (AppEnvironment.checkLicenseState()) {
            exportMenu.add(docxMenuItem);
        }
		JMenuItem xlsxMenuItem = new JMenuItem(this.menuMessages2.localize("MS-Excel(.xlsx)", "Tools/Export/MSExcel"));
		xlsxMenuItem.addActionListener(new ExportXlsxListener(this));
		xlsxMenuItem.setEnabled(AppEnvironment.validateLicense((byte) 70));
		xlsxMenuItem.setIcon(appIcon);

        if (AppEnvironment.checkLicenseState()) {
            exportMenu.add(xlsxMenuItem);
        }

		JMenuItem pptxMenuItem = new JMenuItem(this.menuMessages2.localize("MS-PowerPoint(.pptx)", "Tools/Export/MSPowerPoint"));
		pptxMenuItem.addActionListener(new ExportPptxListener(this));
		pptxMenuItem.setEnabled(AppEnvironment.validateLicense((byte) 70));
		pptxMenuItem.setIcon(appIcon);

        if (AppEnvironment.checkLicenseState()) {
            exportMenu.add(pptxMenuItem);
        }

		JMenuItem jsonMenuItem = new JMenuItem(this.menuMessages2.localize("JSON(.json)", "Tools/Export/JSON"));
		jsonMenuItem.addActionListener(new JsonExportListener(this));

		exportMenu.add(jsonMenuItem);

		// The Tools menu listener is handed the Export submenu, so it can work on it when Tools
		// fires its events.
		toolsMenu.addMenuListener(new MenuEnableListener(this, exportMenu));

        JMenuItem optionsMenuItem = new JMenuItem(this.menuMessages2.localize("オプション", "Tools/Options"));

        optionsMenuItem.addActionListener(new AppCommandListener(this));
        toolsMenu.add(optionsMenuItem);

        // Folder-map creation is set off from the other tools by a separator. Its tooltip explains
        // that it scans a folder under the selected node.
        JMenuItem createFolderMapMenuItem = new JMenuItem(this.menuMessages2.localize("フォルダマップ作成", "Tools/CreateFolderMap"));

        createFolderMapMenuItem.setToolTipText(this.menuMessages2.localize("選択したノード以下に指定フォルダ以下をスキャンして自動リンクします。", "Tools/CreateFolderMap/ToolTipText"));
        createFolderMapMenuItem.addActionListener(new CreateFolderMapListener(this));
        toolsMenu.add(new JSeparator());
        toolsMenu.add(createFolderMapMenuItem);

        // The Window menu is kept in the `windowMenu` field, and no items are added to it here.
        windowMenu = createMenu(this.menuMessages2.localize("ウインドウ", "Window"), "W");
        menuBar.add(windowMenu);

        JMenu helpMenu = createMenu(this.menuMessages2.localize("ヘルプ", "Help"), "H");
        helpMenu.setFont(UIManager.getFont("Menu.font"));
        menuBar.add(helpMenu);

        JMenuItem aboutMenuItem = new JMenuItem(this.menuMessages2.localize("バージョン情報", "Help/AppInfo"));

        aboutMenuItem.addActionListener(new AppRunListener(this));

        // The About item is added only on platforms other than macOS.
        if (!AppEnvironment.isMac()) {
            helpMenu.add(aboutMenuItem);
        }

        JMenuItem licenseInfoMenuItem = new JMenuItem(this.menuMessages2.localize("ライセンス情報", "Help/LicenseInfo"));
        licenseInfoMenuItem.addActionListener(new LicenseMenuAction(this));

        JMenuItem sampleMenuItem = new JMenuItem(this.menuMessages2.localize("サンプルフォルダ", "Help/Samples"));

        sampleMenuItem.addActionListener(new SamplesManualListener());

        JMenu manualMenu = createMenu(this.menuMessages2.localize("マニュアル", "Help/Manuals"), "M");
        helpMenu.add(manualMenu);

        JMenuItem mapManualMenuItem = new JMenuItem(this.menuMessages2.localize("マップ版", "Help/Manuals/Map"));
        mapManualMenuItem.addActionListener(new ManualOpenListener(this));

        manualMenu.add(mapManualMenuItem);
        JMenuItem htmlManualMenuItem = new JMenuItem(this.menuMessages2.localize("HTML版", "Help/Manuals/HTML"));
        htmlManualMenuItem.addActionListener(new ManualHtmlOpenListener());

        manualMenu.add(htmlManualMenuItem);
        JMenuItem productSiteMenuItem = new JMenuItem(this.menuMessages2.localize("製品サイト", "Help/ProductSite"));

        productSiteMenuItem.addActionListener(new ProductSiteListener(this));
        helpMenu.add(productSiteMenuItem);
        helpMenu.add(sampleMenuItem);

        JMenuItem licenseAgreementMenuItem = new JMenuItem(this.menuMessages2.localize("合意済契約", "Help/LicenseAgreement"));
        licenseAgreementMenuItem.addActionListener(new AppMenuActionListener());
        helpMenu.add(licenseAgreementMenuItem);
        helpMenu.add(licenseInfoMenuItem);

        // The localized title is kept in a final local so the system-info dialog shows the same
        // text as its menu item.
        final String systemInfoString = this.menuMessages2.localize("システム情報", "Help/AppSysInfo");
        JMenuItem systemInfoMenuItem = new JMenuItem(systemInfoString);
        systemInfoMenuItem.addActionListener(new TextDialogListener(this, systemInfoString));

        helpMenu.add(systemInfoMenuItem);

        // `setStatusBarCallBack` registers `statusField` with `AppEnvironment`, so status messages
        // from elsewhere appear in this read-only bar.
        JPanel statusPanel = new JPanel();
		statusPanel.setBorder(null);

		mainFrame.getContentPane().add(statusPanel, BorderLayout.SOUTH);
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));

		statusField = new StringTextField();
        AppEnvironment.setStatusBarCallBack(this.statusField);

		statusField.setFont(new Font("Dialog", Font.PLAIN, 11));
		statusField.setEditable(false);
		statusField.setBorder(null);
		statusField.setBackground(statusPanel.getBackground());
		statusField.setHorizontalAlignment(JTextField.LEFT);

		statusPanel.add(statusField);
		statusField.setColumns(10);

		// The location bar sits at the top. Pressing Enter in the field and clicking Go both
		// submit its text, and focusing the field selects all of it.
		JToolBar locationBar = new JToolBar();

		mainFrame.getContentPane().add(locationBar, BorderLayout.NORTH);
		Box box = Box.createHorizontalBox();
		locationBar.add(box);
		locationField = new JTextField();

		locationField.setToolTipText(menuMessages2.localize("Input the map location to open.  (e.g. /foo/bar.tvm#TId_4c6df92d)", "LocationBar/ToolTipText"));
		locationField.addFocusListener(new FocusSelectAllListener(this));

		locationField.addActionListener(new TextSubmitListener(this));

		box.add(locationField);
		locationField.setColumns(100);

		JButton goButton = new JButton("Go");
		goButton.addActionListener(new TextFieldSubmitListener(this));
		goButton.addKeyListener(new TabFocusKeyListener(this));

		box.add(goButton);
		mainFrame.setLocationRelativeTo(null);

		// Top-level focus order: location field first, then the west panel, then the view-control
		// panel.
		this.mainFrame.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {
		        locationField, mainControlPanel, viewControlPanel
		}));

	    // `pack` sizes the frame to its preferred size, and the menu bar is validated after it.
	    this.mainFrame.pack();
	    this.fileMenu.setFocusable(true);
	    menuBar.validate();

	    // Deferred until the current event finishes, so the frame is realized before the
	    // zoom-gesture hook is attached and before the location field asks for focus.
	    SwingUtilities.invokeLater(() -> {
	        TWMNWindowsUtils.setWindowsZoomGestureListener(mainFrame, this);
	        this.locationField.requestFocusInWindow();
	    });

	}

    /**
     * Verifies the activation file at `getSpiFilePath()`, moving the license type from 1 to 2. If
     * `verify` throws any of the declared exceptions, the method exits early and the license type
     * stays at 1.
     */
    public final void postFrameClosingEvent() throws BadPayloadException, SupportInfoException, InvalidActivationInfoException,
    	DeviceChangedException, RegistrationFailedException, SupportStoreMissingException, UserIdHashMismatchException, UserIdMissingException {

        AppEnvironment.setLicenseType((byte) 1);

        ActivationManager activation = new ActivationManager();

        // check product activation file.
        activation.reset(AppEnvironment.getSpiFilePath());
        activation.verify();
        AppEnvironment.logDebug("V4", 1);
        // The description is built only for logging.
        String charmedInfo = LicenseInfo.describe(activation, false);

        AppEnvironment.logDebug("\n--- License Info from Support Info ---\n" + charmedInfo, 1);

        AppEnvironment.setLicenseType((byte) 2);

	}

	/**
	 * Recomputes trial state from scratch: it restores the license type and clears `trialExpired`
	 * first. In portable mode, the trial counts as expired at once and no dialog is shown.
	 */
	public final void checkTrialStatus() {

		AppEnvironment.setLicenseType(FlagDecoder.getProtocolVersion());
		AppEnvironment.setTrialExpired(false);

        if (AppEnvironment.isPortable()) {

            AppEnvironment.setTrialExpired(true);
            return;
        }

        TWMUIMessageShell wordsMessages = AppEnvironment.getSettings().getAlphaStore().findShell("Common/Words");
        AppEnvironment.getSettings().getAlphaStore().findShell("Main/Dialogs/Words");

        // The dialog title comes from the "Common/Words" shell.
        String info = wordsMessages.localize("情報", "Information");

		CalendarDate now = new CalendarDate();
		Date nowDate = now.getDate();
		// The expiry date comes from `licenseChecker`, and a missing date counts as already
		// expired.
		CalendarDate releaseDate = licenseChecker.getExpiryDate();
		Date releaseDate2 = null;
		if (releaseDate != null) {
		    releaseDate2 = releaseDate.getDate();
		}

		// Expired branch: a close-only info dialog is shown unless the user ticked "don't show
		// again" for this app version. The preference key ends in `getAppVersion()`, so a new
		// version shows the notice again. The trial is then marked expired in either case.
		if (releaseDate2 == null || nowDate.after(releaseDate2)) {
		    String errorText = messages2.localize("有償機能の試用期間が終了しました。最新のフリー版で試用継続されるかPro版製品リリースまでお待ちください。(%s まで)", "AppLicenseValidity/Errors/TrialExpired");

		    // see if warning message was skipped.
		    boolean skipped = false;
		    UserChoiceConfig config = AppEnvironment.getTreeModel().getSubStore();
		    PreferenceTree prefs = config.findShell("/");

		    String dialogID_1 = "Dialog/License/Expired/" + AppEnvironment.getAppVersion();
		    // With no preference tree, `skipped` stays false, and the dialog is shown with a null
		    // preference tree.
		    if (prefs != null) {
		        skipped = prefs.getBoolean(dialogID_1, null, "dontShowAgain");
		    }

		    if (!skipped) {
		        // 期限が過ぎた場合
		        InfoDialog dlg = new InfoDialog();
		        dlg.setTitle(info);
		        dlg.setHtml(String.format(errorText, (releaseDate == null) ? "Unknown Exp. Date" : releaseDate.toString()));
		        dlg.setMode(DialogMode.CloseOnlyMode);
		        dlg.initPreferences(prefs, dialogID_1);
		        dlg.setVisible(true);
		    }

            AppEnvironment.setTrialExpired(true);
		    return;
		}

		// Days left until expiry. If it comes to 5, the warning below is formatted with 5 and the
		// expiry date.
		int daysBetween = LicenseChecker.daysBetween(releaseDate2.getTime(), nowDate.getTime());

		AppEnvironment.logDebug("Days to Expire: last " + daysBetween + " days.", 3);

		// The warning shows only within the last 7 days. It has its own "don't show again" key per
		// app version, separate from the expired notice.
		if (daysBetween <= 7) {

		    UserChoiceConfig config = AppEnvironment.getTreeModel().getSubStore();
		    PreferenceTree prefs = config.findShell("/");

		    String dialogID_2 = "Dialog/License/WillBeExpired/" + AppEnvironment.getAppVersion();
		    boolean skipped = prefs.getBoolean(dialogID_2, null, "dontShowAgain");

		    String errorText2 = messages2.localize("有償機能の試用期間は、あと%s日で終了となります。(%s まで)", "AppLicenseValidity/Warnings/TrialWillBeExpired");

			if (!skipped) {
				InfoDialog dlg = new InfoDialog();
				dlg.setTitle(info);
				dlg.setHtml(String.format(errorText2, daysBetween, releaseDate.toString()));
		        dlg.setMode(DialogMode.CloseOnlyMode);
		        dlg.initPreferences(prefs, dialogID_2);
		        dlg.setVisible(true);
			}

		}
	}

	/**
	 * Loads the EULA into `EulaDialog`. The modal dialog is shown only when `loadLicense` returns
	 * true. Otherwise `isAccepted` is returned without showing anything.
	 */
	static public boolean showConfirmDialog(String fileName) {
		EulaDialog dlg = new EulaDialog();

		boolean saveRequired = dlg.loadLicense(fileName);

		if (saveRequired) {
		    dlg.setLocationByPlatform(true);
			dlg.setLocationRelativeTo(null);
			dlg.setModal(true);
			dlg.setResizable(false);
			dlg.setVisible(true);
		}

		return dlg.isAccepted();

	}

	/**
	 * Saves the user-choice stores first; a failure there is logged but does not stop the rest.
	 * Then it copies the selector and dialog states into `windowStateStore` before the superclass
	 * saves.
	 */
	@Override
	public final void saveAppState() {

        try {
            AppEnvironment.getTreeModel().saveStores();
            AppEnvironment.logDebug("Succeeded to save user choices.", 1);
        } catch (Exception e) {
            AppEnvironment.logDebug("*** Warning!! Failed to save user choices.", 1);
            e.printStackTrace();
        }

        windowStateStore.setTouchPanelMode(touchPanelSelector.isSelected());
        // Any nonzero selector value is stored as on, so simple value 1 becomes true and layout
        // value 1 becomes horizontal.
        windowStateStore.setSimpleMode(simpleModeSelector.getValue() != 0);

        windowStateStore.setHorizontalMode(layoutSelector.getValue() != 0);

        ViewAdjustDialog dlg;
        // Centering is saved only when the properties dialog exists. Otherwise the stored value is
        // left unchanged.
        if ((dlg = this.getPropertiesDialog()) != null) {
            windowStateStore.setDetailPanelFocusCentering(dlg.centerCheckBox.isSelected());
            AppEnvironment.logDebug("appman finalize: centering of selected node:" + dlg.centerCheckBox.isSelected(), 1);

        }

        windowStateStore.setLastOpenedDir(this.getLastOpenedDir());
        super.saveAppState();
	}

	/**
	 * Delegates to the superclass test without changes.
	 */
	@Override
	public final boolean test(final String subject) {
        return super.test(subject);
	}

	/**
	 * Wraps the superclass save. Any exception becomes a warning dialog built from the localized
	 * template and the exception message, and the method returns false. After a save without
	 * exception, focus goes back to the active frame's tree view.
	 */
	@Override
	public final boolean accept(TreeViewFrame subject) {
		boolean result;

		try {
		    result = super.accept(subject);
		} catch (Exception e) {
			String saveFailedTitle = messages2.localize("保存失敗", "File/Save/Errors/SaveFailed/Title");
			String saveFailedMsg = messages2.localize("ファイルの保存に失敗しました。(%s)", "File/Save/Errors/SaveFailed");
			JOptionPane.showMessageDialog(null, String.format(saveFailedMsg, e.getLocalizedMessage()), saveFailedTitle, JOptionPane.WARNING_MESSAGE);
			return false;
		}

		if (activeFrame != null) {
			TWMTreeViewComponent tviewer = activeFrame.getTreeView();
			tviewer.requestFocus(true);
		}

		return result;

	}

	/**
	 * Makes `subject` the active frame and brings the toolbar selectors in line with it. It is
	 * synchronized, and it stops early when the frame has no tree view, model or layout.
	 */
	@Override
	public final synchronized void select(TreeViewFrame subject) {
        super.select(subject);
        activeFrame = subject;

        TWMTreeViewComponent tviewer;

        if ((tviewer = subject.getTreeView()) == null) {
            return;
        }

        tviewer.setTouchPanelMode(touchPanelSelector.isSelected());

        TreeViewController tmodel;
        if ((tmodel = activeFrame.getModel()) == null) {
            return;
        }

        StyleManager style;
        if ((style = tmodel.getLayout()) == null) {
            return;
        }

        // A frame with `enabled` set is taken for the first time. Its selectors are reset and the
        // dialog's centering box is copied into `style.showGrid`, then the flag is cleared. Later
        // selections go the other way and copy the style into the selectors instead.
        if (activeFrame.enabled) {

            simpleModeSelector.reset();
            layoutSelector.reset();

            ViewAdjustDialog dlg;

            if ((dlg = this.getPropertiesDialog()) != null) {
                style.showGrid = dlg.centerCheckBox.isSelected();
            }

            activeFrame.enabled = false;

        } else {
            // Simple-mode selector 0 means anti-aliasing on, so `antialias` true gives 0. A
            // compact style gives layout value 1. Smart scroll is the inverse of `showGrid`.
            simpleModeSelector.setValue(style.antialias ? 0 : 1);

            layoutSelector.setValue(style.compact ? 1 : 0);
            this.setSmartScroll(!style.showGrid);

        }

	}

	/**
	 * Restores in reverse what `saveAppState` stored. The touch-panel state is restored only when
	 * `validateLicense` passes; otherwise the button is disabled. Boolean store values become
	 * selector values 1 or 0.
	 */
	@Override
	public final void loadMessages() {

	    boolean touchpanelState;

	    if (AppEnvironment.validateLicense((byte) 70)) {
            touchpanelState = windowStateStore.isTouchPanelMode();
            touchPanelSelector.setSelected(touchpanelState);
        } else {
            touchPanelSelector.setEnabled(false);
        }

        boolean simpleMode = windowStateStore.isSimpleMode();
        simpleModeSelector.setValue(simpleMode ? 1 : 0);

        boolean layout = windowStateStore.isHorizontalMode();
        layoutSelector.setValue(layout ? 1 : 0);

        AppEnvironment.logDebug("appman init: centering of selected node:" + windowStateStore.isDetailPanelFocusCentering(), 1);

        // These two calls leave the centering checkbox matching the stored centering flag, unless
        // the stored smart-scroll flag is set, in which case `applyDetailState` clears the box.
        this.setSmartScroll(!(windowStateStore.isDetailPanelFocusCentering()));
        this.applyDetailState(windowStateStore.isSmartScroll());
        this.setLastOpenedDir(windowStateStore.getLastOpenedDir());
        super.loadMessages();
	}

    /**
     * Applies the stored smart-scroll state of the detail view; nothing is changed when it is off.
     */
    private void applyDetailState(boolean smartScroll) {
        if (smartScroll) {
            this.setSmartScroll(true);
        }
    }

    /**
     * The centering checkbox is always the inverse of smart scroll: `setSmartScroll(true)` clears
     * it, and `setSmartScroll(false)` ticks it. Nothing happens while the properties dialog is
     * absent.
     */
    private void setSmartScroll(boolean state) {
        ViewAdjustDialog dlg;
        if ((dlg = this.getPropertiesDialog()) != null) {
            AppEnvironment.logDebug("view detail dlg: set: smartScrollEnabled:" + state, 1);
            dlg.centerCheckBox.setSelected(!state);
        }
    }

    /**
     * Applies one stored key and value to the selectors. For example, ("pers", "2") sets
     * perspective 2. ("centeringSelectedObjInFrame", "TRUE") is matched ignoring case and ticks
     * the centering box. Unknown keys are ignored.
     */
    @Override
	public final void putEntry(String key, String value) {
		switch (key) {

		case "pers": {
		    int n = CharTypes.stringToInt(value);
		    this.perspectiveSelector.setValue(n);
		    AppEnvironment.logDebug("perspective:" + value, 1);
	    }
		return;
		case "simple": {
	        int n = CharTypes.stringToInt(value);
	        this.simpleModeSelector.setValue(n);
	    }
		return;
		case "layoutHorizontal": {
	        int n = CharTypes.stringToInt(value);
	        this.layoutSelector.setValue(n);
	    }
		return;
		case "centeringSelectedObjInFrame": {
		    boolean state = value.equalsIgnoreCase("true");
		    this.setSmartScroll(!state);
	    }
		return;
		}

		return;
	}

    /**
     * Builds the About dialog on first use at 412x570, undecorated and transparent.
     * `setUndecorated` must be called before the dialog is first shown, which is why it sits
     * inside the creation branch. Every call centers the dialog on the main frame and starts a
     * `FadeTimer` for it.
     */
    public final void showAboutBox() {
        AboutDialog dlg;

        if ((dlg = this.aboutDialog) == null) {
            dlg = (this.aboutDialog = new AboutDialog((byte) 0));

            dlg.setSize(412, 570);
            dlg.setResizable(false);

            String licenseNote = "";

            CalendarDate expiryDate;

            String expiry = "";
            if ((expiryDate = licenseChecker.getExpiryDate()) != null) {
                expiry = expiryDate.formatDate();
            }

            // The license note shows the portable-mode notice when running portable, or the trial
            // end date for editions whose name contains "Free". Other editions get no note.
            if (expiry != null) {
                if (AppEnvironment.isPortable()) {
                    licenseNote = "\n " + menuMessages2.localize("ポータブルモード実行中（試用できる有償版機能はありません）", "Help/AppInfo/Dialogs/AboutDialog/PortableMode");

                } else if (AppEnvironment.getEditionName().contains("Free")) {
                    String dateFormat = menuMessages2.localize(" 有償機能試用期間： ～%s まで", "Help/AppInfo/Dialogs/AboutDialog/EndOfTrial");
                    licenseNote = String.format("\n" + dateFormat, expiry);

                }
            }

            // The text includes the edition, OS family, user name and lock port, which helps tie a
            // screenshot to one running instance.
            dlg.textArea.setText("Strategy 4 Survival TreeViews(TM) " + AppEnvironment.getEditionName() + " Ver.1.50 b3  for " + AppEnvironment.getOsFamily() + "\r\n" +
                    "Designed & Developed by Hanako Sample.\r\n" +
                    "(C)2013-2025 H.Sample/Sample Works Software All Rights Reserved.  \r\n" + licenseNote +
                    "\r\n User=" + AppEnvironment.getUserName() +
                    ", LockPort=" + AppEnvironment.getUserLockPort());

            dlg.setUndecorated(true);
            dlg.setBackground(new Color(0,0,0,0));

        }

        dlg.setLocationRelativeTo(mainFrame);
        FadeTimer ft = new FadeTimer(100, dlg);
        ft.setMaxSteps(30);
        ft.setFadeStep(0.01f);
        ft.start();

        // Where transparency is supported, the dialog starts at opacity 0, and the fade timer
        // started above takes it from there.
        if (AppIconProvider.isTransparencySupported()) {
            dlg.setOpacity(0f);
        }

        dlg.setVisible(true);
    }

    /**
     * Steps the active map one operation back in its undo history.
     */
    public final void historyStep() {
        // Does nothing when no frame is active or the frame has no tree view. Otherwise it undoes
        // one step through that view's undo manager.
        if (activeFrame == null || activeFrame.getTreeView() == null) {
            return;
        }
        activeFrame.getTreeView().getUndoManager().undo();
    }

    /**
     * Saves a timestamped copy of the active map next to its file. For example, "/m/plan.tvm"
     * becomes "/m/plan__<timestamp>.tvm". Only a map that has a file path and exists on disk is
     * backed up. The copy takes the map root of the frame's first document. Success and failure
     * are both reported with `showError`.
     */
    public final void backupMap() {

        if (activeFrame == null) {
            return;
        }

        String path;

        if ((path = activeFrame.filePath) == null) {
            return;
        }

        if (!FileHelper.fileExists(path)) {
            return;
        }

        String dir = FileHelper.getParentPath(path);
        String fileName = FileHelper.getFileNameWithoutExtension(path);
        String savePath = dir + fileName + "__" + CharTypes.formatTimestamp(new Date()) + ".tvm";

        MapDocument doc = new MapDocument();

        try {
            doc.setMapRoot(((MapDocument) activeFrame.getDocuments().get(0)).getMapRoot());
            doc.setModified(true);
            doc.saveAs(savePath);
            doc.saveAndClose();

            AppEnvironment.showError("バックアップ完了：" + savePath, "バックアップ結果");

        } catch (Exception e) {

            AppEnvironment.showError("バックアップ失敗：" + savePath + " (" + e.getLocalizedMessage() + ")", "バックアップ結果");
            e.printStackTrace();
        }

    }

    /**
     * Initializes the settings for the current language and looks up the three message shells. A
     * missing menu or panel shell, or any exception, shows a fatal error and ends the process with
     * status 1. The "LAI" log lines mark each step, so the log shows which step failed.
     */
    private void loadLanguage() {

        TreeXmlFile settings = AppEnvironment.getSettings();

        AppEnvironment.logDebug("LAI0", 1);

        try {
            settings.initialize(AppEnvironment.getLanguage());
            AppEnvironment.logDebug("LAI1", 1);

            I18nConfig tAlpha = settings.getAlphaStore();
            AppEnvironment.logDebug("LAI2", 1);

            this.menuMessages2 = tAlpha.findShell("/Main/Desktop/MenuBar/");
            AppEnvironment.logDebug("LAI3", 1);
            this.panelMessages = tAlpha.findShell("/Main/Desktop/Panels");
            AppEnvironment.logDebug("LAI4", 1);
            this.messages2 = tAlpha.findShell("/Messages/");
            AppEnvironment.logDebug("LAI5", 1);

            if (this.menuMessages2 == null || this.panelMessages == null) {
                throw new UiMessageException("Can't load ui message setting");
            }

            // The menu shell's base path is set to "./" only after both required shells are known
            // to exist.
            menuMessages2.setBasePath("./");

        } catch (Exception e) {
            e.printStackTrace();
            AppEnvironment.showError("Fatal Error: Failed Language Environment Setting(" + AppEnvironment.getLanguage() + ").  " + e.getMessage(), "Fatal Error.");
            System.exit(1);
        }

    }

    /**
     * Same location as `getEulaPath` with an ".a" suffix. The user home is joined directly to the
     * relative path, and `localizeFileName` then adjusts the name for the language.
     */
    public static String getEulaAltPath() {
        String userHome = AppEnvironment.getUserHome();

        String eulaPath = userHome + ".s4s/system/docs/EULA.txt.a";

        eulaPath = AppEnvironment.localizeFileName(eulaPath);
        return eulaPath;
    }

    public static String getEulaPath() {
        String userHome = AppEnvironment.getUserHome();

        String eulaPath = userHome + ".s4s/system/docs/EULA.txt";

        eulaPath = AppEnvironment.localizeFileName(eulaPath);

        return eulaPath;
    }

    /**
     * Computes a merged local version number and queues a version check with the platform and
     * locale parameters. It returns at once when the update check is turned off in the
     * preferences. The version string must match the pattern, including the whitespace after the
     * build number.
     */
    public final void checkForUpdates() {

        if (!PreferencesDialog.resolveUpdateCheck()) {
            AppEnvironment.logDebug("Skip Update Check by user's choice.", 1);
            return;
        }

        // Tracing "1.50 b3 ": group 1 is "1.50". The space matches the plain whitespace
        // alternative, so group 4 is null. Group 5 is "3", and the trailing space satisfies the
        // final `\s`.
        Pattern re = Pattern.compile("((\\d|\\.)+)((b)\\s|\\s)b(\\d+)\\s.*");

        String versionString;
        AppEnvironment.logDebug("Local App Ver.="+(versionString = AppEnvironment.getAppVersion()), 1);

        Matcher ma = re.matcher(versionString);
        ma.find();

        String appMgrVer = ma.group(1);
        String preReleaseString= ma.group(4);
        String appVer;

        boolean isReleease = false;

        // Group 4 is set only when the version number is followed directly by "b" and whitespace.
        // That form counts as a release. Its minor part comes from group 5, the build number, too.
        if (preReleaseString != null) {
            if (preReleaseString.equals("b")) {
                isReleease = true;
            }
        }

        // Both branches read the build number from group 5.
        if (isReleease) {
            appVer = ma.group(5);
        } else {
            appVer = ma.group(5);
        }

        AppEnvironment.logDebug("LocalAppMgrVer=" + appMgrVer + " LocalAppVer=" + appVer, 1);

        if (appVer == null || appMgrVer == null) {
            return;
        }

        float f = CharTypes.parseFloat(appMgrVer);

        int sectionMinor = CharTypes.stringToInt(appVer);

        if (sectionMinor < 0) {
            sectionMinor = 0;
        }
        // The major part is scaled by 100000 and rounded to absorb float error: 1.50f becomes
        // 150000. Build 3 makes it 150003. A non-release adds 500, giving 150503 for "1.50 b3 ".
        int localMgrVerPersed = Math.round(f * 100000);

        AppEnvironment.logDebug("localMgrVerPersed:" + localMgrVerPersed, 1);
        int mergedVer = localMgrVerPersed + sectionMinor;

        if (!isReleease) {
            mergedVer += 500;
        }

        AppEnvironment.logDebug("local Merged Ver = " + mergedVer, 1);

        // The OS name stays empty when the platform is none of Linux, Windows or macOS.
        String os = "";
        if (AppEnvironment.isLinux()) {
            os = "Linux";
        } else if (AppEnvironment.isWindows()) {
            os = "Windows";
        } else if (AppEnvironment.isMac()) {
            os = "MacOS";
        }

        String license = "NONE";
        String appV = CharTypes.encodeParam(AppEnvironment.getAppVersion());

        String locale = Locale.getDefault().toString();

        // The query carries the OS, the URL-encoded app version, a fixed license field "NONE", the
        // app language and the JVM default locale. `VersionCheckTask` gets it together with
        // `mergedVer` on the event thread.
        String params = "?lp=" + os + "&ver=" + appV + "&ld=" + license + "&al=" + AppEnvironment.getLanguage() + "&ll=" + locale;
        SwingUtilities.invokeLater(new VersionCheckTask(params, mergedVer));

    }

    /**
     * Shows the EULA as a modal, always-on-top, read-only text dialog. Its 480x400 size is scaled
     * by DPI, so a scale of 1.5 gives 720x600.
     */
    public static void showLicenseAgreement() {

        String path = AppEnvironment.getUserHome() + ".s4s/system/docs/EULA.txt";

        path = AppEnvironment.localizeFileName(path);

        TWMTextAreaDialog displayDialog = new TWMTextAreaDialog();

        String title = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/").localize("合意済契約", "Help/LicenseAgreement");
        displayDialog.setTitle(title);

        String text = FileHelper.readFile(path);
        displayDialog.setText(text);
        displayDialog.setAlwaysOnTop(true);
        displayDialog.setModal(true);
        float scale = AppEnvironment.getDpiScale();

        displayDialog.setBounds(0, 0, (int) (480 * scale), (int) (400 * scale));
        displayDialog.setLocationRelativeTo(null);
        displayDialog.setEditable(false);
        displayDialog.setVisible(true);

    }

    /**
     * The title is the product name, the edition, and the file name of `currentName`.
     */
    public final void updateTitle() {
        mainFrame.setTitle("Strategy 4 Survival TreeViews " + AppEnvironment.getEditionName() + " - " + FileHelper.getFileName(currentName));
    }

    /**
     * Only the "/OpenConfig/Network" path has an effect: it opens the settings dialog on its
     * Network tab. Any other path is ignored.
     */
    @Override
    public final void removeItem(String itemPath) {
        switch (itemPath) {
        case "/OpenConfig/Network":
            this.showSettingsDialog("Network");
            break;
        }

    }

    /**
     * The modal preferences dialog is created once at 610x410 and reused. Each call points it at
     * the active frame's model, when there is one, and selects the requested tab.
     */
    public final void showSettingsDialog(String configPane) {

        PreferencesDialog dialog;
        if ((dialog = settingsDialog) == null) {
            dialog = new PreferencesDialog(mainFrame, true);

            dialog.setSize(610, 410);

            settingsDialog = dialog;
        }

        if (activeFrame != null) {
            dialog.setCanvas(activeFrame.getModel());
        }

        dialog.setLocationRelativeTo(mainFrame);
        dialog.selectTab(configPane);
        dialog.setVisible(true);

    }

    /**
     * Routes location-bar text. A null or empty path is ignored. Text that is not a valid URL and
     * has no extension counts as a node id: it is focused and centered if found, and searched for
     * otherwise, and only when a frame is active. Anything else, such as "/foo/bar.tvm" or a web
     * URL, goes to `FileOpener.openAny`.
     */
    final void openLocation(final String path) {
        String result;

        if (path == null || path.equals("")) {
            return;
        }

        if (!HtmlLinkConverter.isValidUrl(path) && (result = FileHelper.getExtension(path)) == null) {

            if (activeFrame != null) {
                TWMTreeViewComponent tviewer = activeFrame.getTreeView();
                boolean found = tviewer.focusIdAndCenter(path, true);

                if (!found) {
                    tviewer.searchFor(path);
                }

            }
        } else {
            FileOpener.openAny(path);

        }

    }

    /**
     * Reports false while the location field has focus, and true otherwise, including before the
     * field exists.
     */
    @Override
    public final boolean isActive() {
        if (this.locationField != null) {
            if (this.locationField.hasFocus()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Advances the simple-mode selector only when a frame with a model and layout is active, then
     * returns focus to the tree view.
     */
    @Override
    public final void toggleSimpleMode() {

        if (activeFrame == null) {
            return;
        }

        TreeViewController tmodel;

        if ((tmodel = activeFrame.getModel()) == null) {
            return;
        }

        StyleManager style;

        if ((style = tmodel.getLayout()) == null) {
            return;
        }

        simpleModeSelector.next();

        TWMTreeViewComponent tviewer;

        tviewer = activeFrame.getTreeView();
        tviewer.requestFocus(true);
    }

    /**
     * Same guards as `toggleSimpleMode`. It advances the layout selector between vertical (0) and
     * horizontal (1).
     */
    @Override
    public final void toggleLayout() {
        if (activeFrame == null) {
            return;
        }

        AppEnvironment.logDebug("toggle-Layout", 1);

        TreeViewController tmodel;

        if ((tmodel = activeFrame.getModel()) == null) {
            return;
        }

        StyleManager style;

        if ((style = tmodel.getLayout()) == null) {
            return;
        }

        layoutSelector.next();

        TWMTreeViewComponent tviewer;

        tviewer = activeFrame.getTreeView();
        tviewer.requestFocus(true);
    }


    /**
     * Sets the layout selector directly: `true` gives 1 (horizontal), `false` gives 0. It needs an
     * active frame with a model and layout.
     */
    public final void setLayout(boolean horizontal) {
        if (activeFrame == null) {
            return;
        }

        AppEnvironment.logDebug("set-Layout", 1);

        TreeViewController tmodel;

        if ((tmodel = activeFrame.getModel()) == null) {
            return;
        }

        StyleManager style;

        if ((style = tmodel.getLayout()) == null) {
            return;
        }

        layoutSelector.setValue(horizontal ? 1 : 0);

        TWMTreeViewComponent tviewer;

        tviewer = activeFrame.getTreeView();
        tviewer.requestFocus(true);

    }

    /**
     * Advances the perspective selector through its three states under the same guards, then
     * returns focus to the tree view.
     */
    @Override
    public final void cyclePerspective() {
        if (activeFrame == null) {
            return;
        }

        TreeViewController tmodel;

        if ((tmodel = activeFrame.getModel()) == null) {
            return;
        }

        StyleManager style;

        if ((style = tmodel.getLayout()) == null) {
            return;
        }

        perspectiveSelector.next();

        TWMTreeViewComponent tviewer;

        tviewer = activeFrame.getTreeView();
        tviewer.requestFocus(true);

    }

    /**
     * Advances the near-sighted selector and applies the zoom numbers for its new value. Value 0
     * gives mid 1, max 10, min 2, and value 1 gives mid 2, max 10, min 3. After `refresh`, a
     * focused node is made the current view and re-centered, so it keeps its place on screen.
     */
    @Override
    public final void setNearSightedMode() {

        if (activeFrame == null) {
            return;
        }

        AppEnvironment.logDebug("NEARSIGHTED", 3);

        StyleManager style = activeFrame.getModel().getLayout();

        nearSightedSelector.next();
        int state = nearSightedSelector.getValue();

        switch (state) {

        case 0:
            style.useCustomStyle = true;
            style.midZoom = 1;
            style.maxZoom = 10;
            style.minZoom = 2;

            break;
        case 1:
            style.useCustomStyle = true;
            style.midZoom = 2;
            style.maxZoom = 10;
            style.minZoom = 3;

            break;
        }

        style.refresh();

        TWMTreeViewComponent tviewer = activeFrame.getTreeView();
        TWMUIViewTreeElemIntf stem = tviewer.getFocusedElement();

        tviewer.requestFocus(true);

        if (stem != null) {
            AppEnvironment.logDebug("adjust selected node to keep same location.", 1);
            tviewer.mapController.setCurrentView(stem);
            tviewer.refreshSiblingOffset();
            tviewer.mapController.paintTree(null, true);
            tviewer.centerOnElement(null, false);
        }

        activeFrame.repaint();
    }

    /**
     * Same flow as `setNearSightedMode` with bird-view numbers: value 0 (strong) gives mid 2, max
     * 5, min 3, and value 1 gives mid 3, max 5, min 3. It also sets the controller's `refreshed`
     * flag before repainting. The sibling offset is reset whether or not a node is focused.
     */
    @Override
    public final void setBirdViewMode() {

        if (activeFrame == null) {
            return;
        }

        AppEnvironment.logDebug("BIRDVIEW", 3);

        StyleManager style = activeFrame.getModel().getLayout();

        birdViewSelector.next();
        int state = birdViewSelector.getValue();

        switch (state) {

        case 0:
            //　Strong
            style.useCustomStyle = true;
            style.midZoom = 2;
            style.maxZoom = 5;
            style.minZoom = 3;

            break;
        case 1:

            style.useCustomStyle = true;
            style.midZoom = 3;
            style.maxZoom = 5;
            style.minZoom = 3;
            break;
        }
        style.refresh();

        TWMTreeViewComponent tviewer = activeFrame.getTreeView();
        TWMUIViewTreeElemIntf stem = tviewer.getFocusedElement();

        tviewer.requestFocus(true);
        if (stem != null) {
            AppEnvironment.logDebug("adjust selected node to keep same location.", 1);

            tviewer.mapController.setCurrentView(stem);
            tviewer.refreshSiblingOffset();
            tviewer.mapController.refreshed = true;
            tviewer.mapController.paintTree(null, true);
            tviewer.centerOnElement(null, false);
        }

        tviewer.resetSiblingOffset(false, false);

        activeFrame.repaint();
    }
    /**
     * Applies fixed full-perspective numbers: bold text, mid 100, max 200, min 1000. It re-centers
     * the focused node, resets the sibling offset with `true` as its second argument, and finally
     * shows the strong setting (2) on the perspective selector.
     */
    @Override
    public final void setPerspectiveMode() {
        if (activeFrame == null) {
            return;
        }

        StyleManager style = activeFrame.getModel().getLayout();

        style.useCustomStyle = true;
        style.boldText = true;
        style.midZoom = 100;
        style.maxZoom = 200;
        style.minZoom = 1000;

        style.refresh();

        TWMTreeViewComponent tviewer = activeFrame.getTreeView();

        tviewer.requestFocus(true);

        TWMUIViewTreeElemIntf stem = tviewer.getFocusedElement();

        if (stem != null) {
            AppEnvironment.logDebug("adjust selected node to keep same location.", 1);

            tviewer.mapController.setCurrentView(stem);
            tviewer.refreshSiblingOffset();
            tviewer.mapController.refreshed = true;
            tviewer.mapController.paintTree(null, true);
            tviewer.centerOnElement(null, false);
        }

        tviewer.resetSiblingOffset(false, true);

        activeFrame.repaint();

        AppEnvironment.logDebug("PERSPECTIVE", 3);

        perspectiveSelector.setValue(2);
    }

    /**
     * Flips `style.showGrid`, which holds the centering option, the inverse of smart scroll. It
     * mirrors the new value into the dialog checkbox and refreshes the sibling offset. The log
     * prints smart scroll as `!showGrid`.
     */
    @Override
    public final void toggleSmartScroll() {

        if (activeFrame == null) {
            return;
        }

        StyleManager style;

        style = activeFrame.getModel().getLayout();

        style.showGrid = !style.showGrid; // オプションパネル。スマートスクロールと逆
        style.refresh();
        TWMTreeViewComponent tviewer = activeFrame.getTreeView();
        ViewAdjustDialog dlg;

        if ((dlg = this.getPropertiesDialog()) != null) {
            dlg.centerCheckBox.setSelected(style.showGrid);
        }

        tviewer.refreshSiblingOffset();

        AppEnvironment.logDebug("Toggled scroll mode: smart scroll:" + !style.showGrid, 1);
    }

    /**
     * This instance is its own view-mode model.
     */
    @Override
    public final ViewModeControl getModel() {
        return this;
    }

    /**
     * Removes every registered `ImageIO` reader whose plugin class name contains `bmpSpiClass`, so
     * BMP files are read by the remaining readers. Matches are collected into a set first and
     * deregistered after the iteration, so the registry is not changed while it is being walked.
     * Nothing is removed when no such reader is installed.
     */
    private static void disableBmpImageReader() {
        final String bmpSpiClass = "com.twelvemonkeys.imageio.plugins.bmp.BMPImageReader";
        AppEnvironment.logDebug("ImageIO setup... ", 1);

        IIORegistry registry = IIORegistry.getDefaultInstance();
        if (registry != null) {
            Iterator<ImageReaderSpi> iter = registry.getServiceProviders(ImageReaderSpi.class, false);

            Set<ImageReaderSpi> toUnregister = new HashSet<>();
            while (iter.hasNext()) {
                ImageReaderSpi spi = iter.next();
                String className = spi.getPluginClassName();
                AppEnvironment.logDebug("imageIO spi=" + spi.getPluginClassName(), 1);

                if (className.contains(bmpSpiClass)) {
                    toUnregister.add(spi);
                }
            }

            for (ImageReaderSpi spi : toUnregister) {
                registry.deregisterServiceProvider(spi);
                AppEnvironment.logDebug("Deregistered imageIO spi=" + spi.getPluginClassName(), 1);
            }
        }

    }

}
