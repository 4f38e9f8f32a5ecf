/*
 * Runs the application: main reads an optional file argument, claims a per-user loopback port and
 * tries to open a command server on it. If that succeeds, it starts a thread that takes command
 * batches from later launches and hands them to the event thread. It then shows the splash, sets
 * up directories, extracts resources, records the license store, asks for a language, loads UI
 * options and queues StartupTask. Any IOException in that startup block, such as the port being
 * taken by a running copy, instead sends this launch's arguments to that copy. Instance methods
 * keep the toolbar state buttons in step with the active frame's ViewSettings and with saved view
 * preferences, and buildMainFrame assembles the window, toolbars, menus, status bar and location
 * bar.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.app.desktop.DesktopController;
import com.solnonia.s4s.app.desktop.DesktopManager;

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
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.License;
import jp.or.solnonia.common.core.hooks.AppHooks;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.file.ResourceExtractor;
import jp.or.solnonia.common.gantt.CalendarDate;
import jp.or.solnonia.common.errors.ResourceException;
import jp.or.solnonia.common.ui.control.ConfigSource;
import jp.or.solnonia.common.ui.control.ViewControlHandler;
import jp.or.solnonia.common.ui.i18n.MessageResources;
import jp.or.solnonia.common.ui.i18n.Messages;
import jp.or.solnonia.common.ui.map.MapModel;
import jp.or.solnonia.common.ui.prefs.PreferenceManager;
import jp.or.solnonia.common.ui.prefs.PreferenceNode;
import jp.or.solnonia.common.ui.prefs.PreferenceSet;
import jp.or.solnonia.common.ui.prefs.PreferenceStore;
import jp.or.solnonia.common.ui.settings.ViewSettings;
import jp.or.solnonia.common.ui.swing.DropDesktopPane;
import jp.or.solnonia.common.ui.swing.StateIconButton;
import jp.or.solnonia.common.ui.swing.StatusField;
import jp.or.solnonia.common.ui.swing.TreeNodeHandler;
import jp.or.solnonia.common.ui.swing.notice.DialogMode;
import jp.or.solnonia.common.ui.swing.notice.PrefDialog;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.ui.swing.actions.timer.OpacityFader;
import jp.or.solnonia.common.ui.swing.treeviews.TWMLicenseStore;
import jp.or.solnonia.common.ui.swing.treeviews.TreeFrame;
import jp.or.solnonia.common.ui.swing.treeviews.TreeFrameManager;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;
import jp.or.solnonia.common.ui.swing.treeviews.ViewDetailDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.AgreementDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.NodeInfoDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMLangSelectorDialog;
import jp.or.solnonia.common.util.NumberUtils;
import jp.or.solnonia.common.util.link.LinkChecker;

/**
 * Runnable is used for the command-server thread started in main; the other interfaces supply the
 * callbacks that the desktop, view controls and tree frames invoke.
 */
public class S4SApp
  extends DesktopController
  implements Runnable, AppHooks, ViewControlHandler, TreeNodeHandler
{
  /**
   * Created on the first call to showAboutDialog and reused after that, so its text is built only
   * once.
   */
  private AboutDialog aboutDialog = null;
  LicenseInfoDialog documentView = null;
  StatusField statusField;
  /**
   * updateTitle shows only the last path segment of currentFileName2, which starts out as this
   * default name.
   */
  private String defaultFileName2 = "untitled.tvm";
  private String currentFileName2 = this.defaultFileName2;
  /**
   * Built on the first call to showNetworkConfig and reused, keeping its size and selected map
   * between openings.
   */
  private NetworkConfigDialog networkDialog = null;
  /**
   * Both icons are loaded in the static initializer, before main runs.
   */
  public static Icon appIcon;
  static Icon proIcon;
  /**
   * Assigned in main before any argument parsing; it is also registered through
   * AppEnv.setMainObject.
   */
  public static S4SApp instance;
  /**
   * Empty when no argument was given, the file name from the argument when it has an s4s or tvm
   * extension, and null when the argument is missing or rejected.
   */
  public static String openPath = "";
  /**
   * PORT_START and PORT_RANGE are passed to AppEnv.acquireUserLockPort to choose this user's lock
   * port.
   */
  private static int PORT_RANGE = 100;
  private static int PORT_START = 38603;
  /**
   * Zero until main fills it; sendCommandsToRunningInstance connects to this same value, so a
   * second launch reaches the first copy only if both processes derive the same port.
   */
  private static int serverPort;
  /**
   * Bound to the loopback interface in main; run() accepts connections on it for the life of the
   * process.
   */
  private ServerSocket serverSocket;
  
  /**
   * Accepts one connection at a time, reads until the sender closes its stream, then splits the
   * text on newlines and queues a CommandLineOpenTask. For example, "-open\nmap.tvm\n" becomes
   * ["-open", "map.tvm"], because split drops trailing empty strings.
   */
  @Override
  public void run()
  {
	  AppEnv.logAtLevel("アプリサーバ接続待ち...", 1);
	  while (true) {
		try {
			// Blocks until another launch connects, so this loop must stay on its own thread and
			// never on the event thread.
			Socket socket = this.serverSocket.accept();
			InputStreamReader isr = new InputStreamReader(socket.getInputStream(), "UTF-8");
			StringBuffer sb = new StringBuffer();
			int c;
			char[] buf = new char[256];
			// read returns -1 only after the sender has closed its output, so each message ends
			// when the connection does. Chunks of up to 256 chars are appended until then.
			while ((c = isr.read(buf)) >= 0) {
				sb.append(buf, 0, c);
			}
			socket.close();
			// An empty message still splits to one empty string, so the length check below passes
			// and the task receives [""].
			String[] commands = sb.toString().split("\\n");
			
			if (commands.length > 0) {
				// The commands are handed to the event thread because the task touches Swing state
				// and this is the server thread.
				SwingUtilities.invokeLater(new CommandLineOpenTask(this,commands));
			}
		} catch (IOException e) {
				AppEnv.logAtLevel("Exception: " + e, 1);
				e.printStackTrace();
		}
	  }
  }
  
  /**
   * 起動済みのアプリへコマンドを送出
   * @param commands コマンド列
   */
  private static void sendCommandsToRunningInstance(String[] commands) {
		// Connects to the running copy on loopback and writes each command plus "\n" in UTF-8, the
		// framing and encoding that run() expects. For example, ["-open", "a.tvm"] is sent as
		// "-open\na.tvm\n". Any failure is only logged.
		try {
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), serverPort);
			OutputStreamWriter osw = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			for (int i=0; i<commands.length; i++) {
				osw.write(commands[i] + "\n");
				AppEnv.logAtLevel("既インスタンスへコマンド送出: " + commands[i], 1);
			}
			osw.flush();
			// Closing the writer also closes the socket stream, which is what lets the receiver's
			// read loop see end of stream and process the batch.
			osw.close();
		} catch (Exception e) {
			AppEnv.logAtLevel("Exception: " + e, 3);
			e.printStackTrace();
		}
  }

	/**
	 * Logs the working and home directories, waits half a second, then draws text on the JVM
	 * splash image and holds it for three seconds. Without a splash image it returns after the
	 * half-second wait.
	 */
	private static void showSplash() {
        AppEnv.logAtLevel("CWD=" + FileUtils.getCurrentDir(), 3);
        AppEnv.logAtLevel("UserHome=" + AppEnv.getUserHome(), 3);
        SplashScreen splash = null;
        try {
              	// The wait happens before the splash is looked up, so it applies even when no
              	// splash exists.
              	Thread.sleep(500);
        } catch (InterruptedException e) { ; };
        // getSplashScreen returns null when the JVM was started without a splash image; in that
        // case nothing is drawn and the three-second hold is skipped.
        if ((splash = SplashScreen.getSplashScreen()) != null) {
          Graphics2D g = splash.createGraphics();
          g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
          g.setFont(new Font("SansSerif", Font.PLAIN,13));
          g.setColor(Color.BLACK);
          // Coordinates are pixel positions on the splash image; each line sits 20 pixels below
          // the previous one.
          g.drawString("Strategy 4 Survival TreeViews 1.43 b1 ", 20, 130);
          g.setFont(new Font("SansSerif", Font.PLAIN,12));
          g.drawString("Designed & Developed by Taro Example.", 30, 150);
          g.drawString("(C)2013-2020 T.Example/", 30, 170);
          g.drawString("Example Works All Rights Reserved. ",30, 190);
          g.setFont(new Font("SansSerif", Font.PLAIN,11));
          g.drawString("\r\n",30, 210);
          // Update the Splash Screen.
          splash.update();
          // Wait 3 seconds, then continue starting up the application
          try {
                  Thread.sleep(3000);
          } catch (InterruptedException e) {}
        }
    }
    	 
	/**
	 * Logs each argument with its index, picks the file to open, and then either starts this copy
	 * as the server or forwards the arguments to a copy that already holds the port.
	 */
	public static void main(String[] argv) {
		int i = 0;
		// This property only takes effect if it is set before any Swing component is created, so
		// it comes first.
		if (AppEnv.isMac()) System.setProperty("apple.laf.useScreenMenuBar","true");
		if (argv != null) {
			for (String str : argv) {
				if (str != null) {
					AppEnv.logAtLevel("arg[" + i + "]:" + str, 1);
					} else {
					AppEnv.logAtLevel("arg[" + i + "]: null arg!", 1);
				}
				i++;
			}
		}
		// Keeps the untouched argument array so it can be forwarded as-is if another copy is
		// already running.
		String[] args = argv;
		instance = new S4SApp();
		AppEnv.setMainObject(instance);
    	// "-open path" takes the second argument as the file; any other first argument is itself
    	// taken as the file. For example, ["-open", "C:/m/plan.tvm"] yields plan.tvm, while
    	// ["notes.txt"] is rejected by the extension check below and leaves openPath null.
    	if (argv != null && argv.length > 0 && argv[0] != null) {
				if (argv[0].equals("-open")) {
    				if (argv.length > 1 && argv[1] != null) {
    					openPath = FileUtils.getFileName(argv[1]);
    				} else {
    					AppEnv.logAtLevel("Failed to exec -open command arg. args[0]=" + argv[0] + ", args[1]=" + (argv.length > 1 ? argv[1] : null), 1);
    					openPath = null;
    				}
    			} else {
    				openPath = FileUtils.getFileName(argv[0]);
    			}
    			// Only s4s and tvm extensions are kept; anything else clears openPath and logs
    			// both arguments.
    			if (openPath != null && !("s4s".equals(FileUtils.getExtension(openPath)) || "tvm".equals(FileUtils.getExtension(openPath)))) {
    				openPath = null;
    				AppEnv.logAtLevel("Failed to exec -open command arg. args[0]=" + argv[0] + ", args[1]=" + (argv.length > 1 ? argv[1] : null), 1);
    			}
    	} 	
	    S4SApp app = S4SApp.instance;

		try {
			// The port is acquired only while still zero, so it is computed once per process.
			if (serverPort == 0) {
				serverPort = AppEnv.acquireUserLockPort(PORT_START, PORT_RANGE);
			}
			// the lock port doubles as the single instance command server
			app.serverSocket = new ServerSocket(serverPort, 50, InetAddress.getLoopbackAddress());
			// The server thread starts before the splash and the rest of setup, so commands from
			// later launches are accepted during startup and queued for the event thread.
			new Thread(app).start();
			AppEnv.logAtLevel("S4STreeViewsシングルアプリケーションインスタンス起動。", 1);
			
			// Blocks the main thread for about three and a half seconds when a splash image
			// exists.
			showSplash();

			AppEnv.applyFontScale(12);

	        // アプリケーションのディレクトリ構成を設定。
	        AppEnv.setAppDirName(".s4s");
	        // The directory names are set before the path lookups below, so those lookups see this
	        // layout.
	        AppEnv.setConfigDirName("conf");
	        AppEnv.setIgnored("docs");
	        AppEnv.setDataDirName("system");
	        AppEnv.setUserDirName("user");

	        String exeDir = AppEnv.getExecutableDir();
	        // sysDir is the parent of the executable directory; the portable-mode test checks it
	        // for a "logo" entry.
	        String sysDir = FileUtils.getParentDirectory(exeDir);
	        AppEnv.logAtLevel("executable=" + sysDir, 1);
           
	        // ポータブルモードの判定。
	        if (sysDir != null && !AppEnv.isDevel() && AppEnv.isWindows()
	          && (FileUtils.exists2("Readme.txt")
	          || FileUtils.exists2(AppEnv.getCwd()+".s4s")
	          || (AppEnv.isWindows() && !FileUtils.exists2(sysDir+"logo")))) {
	          // Portable mode applies only off the development build on Windows, when a Readme.txt
	          // or a .s4s folder is found in the working directory or sysDir has no logo entry. It
	          // also sets license code 1, and closeNextFrame later treats portable mode as an
	          // expired trial.
	          AppEnv.enablePortableMode(true);
	          AppEnv.setLicenseCode((byte) 1);
	          AppEnv.logAtLevel("S4STreeViews ポータブルモード", 1);
	        } 

	        // 初回起動かどうか。
	        boolean firstTime = false;
	        String resourceDir = null;
	        if ((resourceDir = AppEnv.getAppDataHome())!= null) {
	        	if (!FileUtils.exists2(resourceDir)) {
	        		firstTime = true;
	          	}
	        }
	          
	        // まずリソースファイルを解凍する。
	        //
	        resourceDir = null;
	        // Resources are extracted only when the user home exists, into the app data home, from
	        // the bundled com.solnonia.s4s.resources package.
	        if ((resourceDir = AppEnv.getUserHome())!=null) {
	          	if (FileUtils.exists2(resourceDir)) {
	            		resourceDir = AppEnv.getAppDataHome();
	              		ResourceExtractor extractor = new ResourceExtractor();
	              		AppEnv.logAtLevel("Checking Resource updates...", 1);
	              		extractor.extract("com.solnonia.s4s.resources", resourceDir);
	              		AppEnv.logAtLevel("Done.", 1);
	          	}
	        }
	        String p = FileUtils.getParentDirectory(AppEnv.getAppDataHome())+"docs/copyright.txt";
           	licenseStore.setTrialEnd("2020-06-10 00:00:00+0900");
           	licenseStore.setStorePath(p);
	        if (firstTime || !FileUtils.exists2(p)) {
	          try {
	        	  FileUtils.writeFile(p, "Designed & Developed by Taro Example.\r\n(C)2013-2020 T.Example/Example Works All Rights Reserved. ");
	        	  licenseStore.record();
	          } catch (FileNotFoundException e) {;}
	        }
	        
           
            // 言語選択ダイアログ。
            // =====================
            TWMLangSelectorDialog dialog = new TWMLangSelectorDialog();
            // A null argument centers the dialog on the screen.
            dialog.setLocationRelativeTo(null);
            (new Messages()).chooseLanguage(dialog,false);
            
            // 初期言語環境を作成。
            app.initLanguage();
            
            try {
              // A failed load of UI options is only printed, and startup continues without them.
              AppEnv.getUiOptions().load();
            } catch (Exception e) {
            	e.printStackTrace();
            }

            // The rest of the start-up runs on the event thread. Main returns, but the non-daemon
            // server thread keeps the process alive.
            EventQueue.invokeLater(new StartupTask(app));
        } catch (IOException ioe) {
        	// アプリがすでに起動している。コマンドを送出。
        	AppEnv.logAtLevel("アプリインスタンスが既に起動中。コマンド送出。", 1);
        	// Forwards the original arguments, including "-open", to the running copy; this
        	// process then does nothing further in main.
        	sendCommandsToRunningInstance(args);
        }
	}
	
	/**
	 * These buttons and state buttons are null until buildMainFrame runs. saveAppState, process,
	 * initResources and the view handlers dereference them, so they must only be called after the
	 * frame is built.
	 */
	JButton touchPanelButton = null;
	JButton perspectiveButton = null;
	StateIconButton perspectiveSlider = null;
	StateIconButton simpleModeSlider = null;
    StateIconButton layoutSlider = null;
    JButton layoutButton = null;
	StateIconButton birdViewSlider = null;
	StateIconButton nearSightedSlider = null;
	JButton simpleModeButton = null;
	JButton nearSightedButton = null;
	JButton birdViewButton = null;
	private boolean ready = true;
	/**
	 * Filled by initLanguage; buildMainFrame and the dialogs read their labels from these sets,
	 * with the Japanese text as the default.
	 */
	MessageResources menuMessages=null;
	MessageResources panelMessages=null;
	private MessageResources messages=null;
	/**
	 * Static so main can set its trial end and store path before any instance method reads them.
	 */
	private static TWMLicenseStore licenseStore = new TWMLicenseStore();
	/**
	 * While this field has focus, canProcessShortcut returns false.
	 */
	JTextField locationField;
	private boolean busy = false;
	
	/**
	 * Resets the license code and the expired flag, then decides the trial state. Portable mode is
	 * always treated as expired. Otherwise a missing or past end date shows the expired notice and
	 * sets the flag, and an end date 7 days away or closer shows a warning. Each dialog is skipped
	 * when its "dontShowAgain" flag is stored.
	 */
	public final void closeNextFrame() {
		AppEnv.setLicenseCode(License.getCurrentVersion());
		AppEnv.setTrialExpired(false);
		if (AppEnv.isPortableMode()) {
			// Expired trial in Portable mode.
			AppEnv.setTrialExpired(true);
			return;
		} 
		MessageResources infoRes = AppEnv.getUiResources().getResources().getMessages("Common/Words");
		AppEnv.getUiResources().getResources().getMessages("Main/Dialogs/Words");
		String infoMessage = infoRes.getText("情報","Information");
		CalendarDate today = new CalendarDate();
		Date tody = today.toDate();
		CalendarDate endDateObj = licenseStore.getTrialEnd();
		Date endDate = null;
		if (endDateObj != null) {
			endDate = endDateObj.toDate();
		}
		// A trial end that is missing counts as expired, the same as a past date.
		if (endDate == null || tody.after(endDate)) {
			String expire = messages.getText("有償機能の試用期間が終了しました。最新のフリー版で試用継続されるかPro版製品リリースまでお待ちください。(%s まで)","AppLicenseValidity/Errors/TrialExpired");
			// The dialog id includes the app version, so a "don't show again" choice made for one
			// version does not hide the notice for another.
			String dialogId = "Dialog/License/Expired/"+AppEnv.getAppVersion();
			PreferenceStore uiOptions = AppEnv.getUiOptions().getPreferences();
			PreferenceNode settings = uiOptions.getNode("/");
			boolean bypass = false;
			// When the root preference node is absent, bypass stays false and the dialog is shown.
			if (settings != null) bypass = settings.getBoolean(dialogId, null, "dontShowAgain");
			if (!bypass) {
				PrefDialog dialog = new PrefDialog();
				dialog.setTitle(infoMessage);
				// The %s in the message gets the end date, or a fixed placeholder when no date was
				// stored.
				String endDateStr = endDateObj == null?"Unknown Exp. Date":endDateObj.toString();
				dialog.setMessage(String.format(expire, endDateStr));
				dialog.setMode(DialogMode.CloseOnlyMode);
				// The dialog is bound to the same node and id that were read above, so its
				// checkbox state is what a later call will read.
				dialog.bindSetting(settings, dialogId);
				dialog.setVisible(true);
			}
			AppEnv.setTrialExpired(true);
		} else {
			// days is whatever TWMLicenseStore.daysBetween gives for the end date and today. For
			// example, 5 is at or below the threshold of 7, so the dialog reads "5 days" along
			// with the end date.
			int daysToWorry = 7;
			int days = 0;
			days = TWMLicenseStore.daysBetween(endDate.getTime(), tody.getTime());
			AppEnv.logAtLevel("Days to Expire: last "+days+" days.", 3);
			if (days <= daysToWorry) {
				PreferenceStore uiOptions = AppEnv.getUiOptions().getPreferences();
				PreferenceNode settings = uiOptions.getNode("/");
				String dialogId = "Dialog/License/WillBeExpired/"+AppEnv.getAppVersion();
				boolean bypass = settings.getBoolean(dialogId,null,"dontShowAgain");
				String expire = messages.getText("有償機能の試用期間は、あと%s日で終了となります。(%s まで)","AppLicenseValidity/Warnings/TrialWillBeExpired");
				if (bypass==false) {
					PrefDialog dialog = new PrefDialog();
					dialog.setTitle(infoMessage);
					dialog.setMessage(String.format(expire, days, endDateObj.toString()));
					dialog.setMode(DialogMode.CloseOnlyMode);
					dialog.bindSetting(settings,dialogId);
					dialog.setVisible(true);
				}
			}
		}
	}
    static {
    	AppEnv.setLicenseCode(License.getCurrentVersion());
    	AppEnv.disableDevel(false);
    	AppEnv.setAppName("Strategy 4 Survival TreeViews");
    	AppEnv.setAppVersion("1.43 b1 ");
    	if (AppEnv.isDevel()) {
        	AppEnv.setDebugLevel(1);
        } else {
        	AppEnv.setDebugLevel(0);
        }
        String app = AppEnv.getEdition();
        // version banner, built but never printed
        new StringBuilder("Strategy 4 Survival TreeViews ").append(app);
        proIcon = new ImageIcon(S4SApp.class
                .getResource("/jp/or/solnonia/common/resources/icons/pro16.png"));
        appIcon = new ImageIcon(S4SApp.class
            .getResource("/jp/or/solnonia/common/resources/icons/s4slogo32.png"));
    }

	/**
	 * Shows the agreement modally only when the text loads, so setVisible blocks until the user
	 * closes it. The result always comes from isAgreed; if loading fails, no dialog appears and
	 * isAgreed is read without any user action.
	 */
	public static boolean showAgreementDialog(String eula) {
		AgreementDialog dialog = new AgreementDialog();
		if (dialog.load(eula)) {
			dialog.setLocationByPlatform(true);
			dialog.setLocationRelativeTo(null);
			dialog.setModal(true);
			dialog.setResizable(false);
			dialog.setVisible(true);
		}
		return dialog.isAgreed();
	}


	/**
	 * Saves UI options first; a failure there is logged and does not stop the rest. It then copies
	 * toolbar states into viewPrefs, where any nonzero state means true, and takes centering from
	 * the view detail dialog when one exists. super.saveAppState runs last, so it sees the updated
	 * viewPrefs.
	 */
	@Override
	public final void saveAppState() {
		try {
			AppEnv.getUiOptions().save();
			AppEnv.logAtLevel("Succeeded to save user choices.", 1);
		} catch (Exception e) {
			AppEnv.logAtLevel("*** Warning!! Failed to save user choices.", 1);
			e.printStackTrace();
		}
		viewPrefs.setTouchPanelMode(touchPanelButton.isSelected());
		viewPrefs.setSimpleMode(simpleModeSlider.getState() != 0);
		viewPrefs.setHorizontalLayout((layoutSlider.getState() != 0));
		ViewDetailDialog dialog;
		if ((dialog = findViewDetailDialog()) != null) {
			viewPrefs.setCentering(dialog.smartScrollBox.isSelected());
			AppEnv.logAtLevel("appman finalize: centering of selected node:"+dialog.smartScrollBox.isSelected(), 1);
		}
		viewPrefs.setViewOptions(getViewOptions());
		super.saveAppState();
	}

	@Override
	public final boolean isSupported(String function) {
		return super.isSupported(function);
	}

	/**
	 * Delegates to the base class. An exception from it becomes a warning dialog with the
	 * exception's localized message and a false result, and the active tree view gets focus back.
	 * On success the base result is returned after the active tree view regains focus.
	 */
	@Override
	public final boolean accepts(TreeFrame frame) {
		boolean superRet = true;
		try {
			superRet = super.accepts(frame);
	    } catch (Exception e) {
	    	String msgtitle = messages.getText("保存失敗","File/Save/Errors/SaveFailed/Title");
	    	String msg = messages.getText("ファイルの保存に失敗しました。(%s)","File/Save/Errors/SaveFailed");
	    	JOptionPane.showMessageDialog(null, String.format(msg, e.getLocalizedMessage()), msgtitle, JOptionPane.WARNING_MESSAGE);
	    	return false;
	    }
		if (activeFrame != null) {
		  TreeView treeView = activeFrame.getTreeView();
		  treeView.requestFocus(true);
		}
		return superRet;
	}

	/**
	 * Synchronized, and it runs the base processing first, then makes this frame active and
	 * applies touch-panel mode. The state buttons are then synced from the map's ViewSettings. A
	 * missing tree view, map or settings stops it early, after activeFrame has already changed.
	 */
	@Override
	public final synchronized void process(TreeFrame frame) {
		super.process(frame);
		activeFrame = frame;
		TreeView treeView = frame.getTreeView();
		if (treeView == null)
			return;
		treeView.setTouchPanelMode(touchPanelButton.isSelected());
		
		MapModel map;
		if ((map = activeFrame.getMap()) == null)
			return;
		
		ViewSettings mapMode;
		if ((mapMode = map.getViewSettings()) == null)
			return;
		
		// A pending reset puts the state buttons back to their initial state and copies the
		// dialog's centering checkbox into the settings. The flag is cleared so this happens once
		// per reset.
		if (activeFrame.resetPending) {
			// reset toggle button status.
			simpleModeSlider.reset();
			layoutSlider.reset();
			ViewDetailDialog dialog;
			if ((dialog = findViewDetailDialog()) != null) {
				mapMode.centering = dialog.smartScrollBox.isSelected();
			}
			activeFrame.resetPending = false;
		} else {
			// A true standard flag maps to state 0 and false to state 1. For example,
			// standardDisplay=false with standardLayout=true gives the simple-mode button state 1
			// and the layout button state 0.
			simpleModeSlider.setState(mapMode.standardDisplay?0:1);
			layoutSlider.setState(mapMode.standardLayout?0:1);
			setSmartScrollEnabled(!mapMode.centering);
		}
	}

	/**
	 * Restores saved view preferences into the controls before the base class initializes. A true
	 * preference maps to state 1, the inverse of saveAppState, where any nonzero state saves as
	 * true, so values round-trip.
	 */
	@Override
	public final void initResources() {
	  // When AppEnv.isFeatureEnabled((byte) 70) is false, the touch-panel button is disabled
	  // instead of being restored.
	  if (AppEnv.isFeatureEnabled((byte) 70)) {
		  touchPanelButton.setSelected(viewPrefs.isTouchPanelMode());
	  } else {
		  touchPanelButton.setEnabled(false);
	  }
	  boolean state = viewPrefs.isSimpleMode();
	  simpleModeSlider.setState(state?1:0);
	  state = viewPrefs.isHorizontalLayout();
	  layoutSlider.setState(state?1:0);
	  AppEnv.logAtLevel("appman init: centering of selected node:"+viewPrefs.isCentering(), 1);
	  state = viewPrefs.isCentering();
	  setSmartScrollEnabled(!state);
	  dispatchViewOption(viewPrefs.getViewOptions());
	  super.initResources();
	}

	/**
	 * The checkbox represents centering, so it is checked when smart scroll is disabled. For
	 * example, setSmartScrollEnabled(false) ticks it. Nothing happens when no view detail dialog
	 * exists.
	 */
	private void setSmartScrollEnabled(boolean enabled) {
        ViewDetailDialog dialog;
        if ((dialog = findViewDetailDialog()) != null) {
        	// selection with no scroll mode is enabled.
        	AppEnv.logAtLevel("view detail dlg: set: smartScrollEnabled:"+enabled, 1);
        	dialog.smartScrollBox.setSelected(!enabled);
        }
	}

	/**
	 * Maps a setting name to its state button, parsing attr with NumberUtils.parseInt. For
	 * example, ("pers", "2") puts the perspective button at state 2. Centering is true only for
	 * "true" in any letter case, and unknown setting names are ignored.
	 */
	@Override
	public final void applyViewSetting(String type, String attr) {
		switch (type) {
		case "pers":
			int level = NumberUtils.parseInt(attr);
			perspectiveSlider.setState(level);
			AppEnv.logAtLevel("perspective:"+attr, 1);
			break;
		case "simple":
			int simpleMode = NumberUtils.parseInt(attr);
			simpleModeSlider.setState(simpleMode);
			break;
		case "layoutHorizontal":
			int horLayout = NumberUtils.parseInt(attr);
			layoutSlider.setState(horLayout);
			break;
		case "centeringSelectedObjInFrame":
			boolean center = false;
			if (attr.equalsIgnoreCase("true")) {
				center = true;
			}
			setSmartScrollEnabled(!center);
			break;
		}
	}

	/**
	 * The dialog and its text are built on the first call only, so portable-mode or edition
	 * changes after that are not shown. Every call re-centers the dialog on the main frame and
	 * starts a new opacity fader.
	 */
	public final void showAboutDialog() {
        if (aboutDialog == null) {
        	aboutDialog = new AboutDialog((byte) 0);
        	aboutDialog.setSize(412, 570);
        	aboutDialog.setResizable(false);
      	  	String add = "";
      	  	String beginDate = "";
      	  	CalendarDate date;
      	  	if ((date = licenseStore.getTrialEnd()) != null) beginDate = date.toDateString();
      	  	if (beginDate != null) {
      	  		// Portable mode adds the note that no paid features can be tried; otherwise a
      	  		// "Free" edition adds the trial end date formatted into its %s.
      	  		if (AppEnv.isPortableMode()) {
      	  			add = "\n" + " "+menuMessages.getText("ポータブルモード実行中（試用できる有償版機能はありません）","Help/AppInfo/Dialogs/AboutDialog/PortableMode");
      	  		} else if (AppEnv.getEdition().contains("Free")){
      	  			String beginSdt = String.format(menuMessages.getText(" 有償機能試用期間： ～%s まで","Help/AppInfo/Dialogs/AboutDialog/EndOfTrial"),beginDate);
      	  			add = "\n" + beginSdt;
      	  		}
      	  	}
       		aboutDialog.textArea.setText("Strategy 4 Survival TreeViews"+"(TM) "+AppEnv.getEdition()
              	  +" Ver.1.43 b1 " + " for "+AppEnv.getOsFamily()+
                "\r\nDesigned & Developed by Taro Example."+
                "\r\n(C)2013-2020 T.Example/Example Works All Rights Reserved. "+
              " \r\n"+add + "\r\n User="+AppEnv.getUserName() + ", LockPort="+AppEnv.getUserLockPort());
       		// setUndecorated is allowed only before a window is first shown, which holds here
       		// because this runs only when the dialog is created. The background color has zero
       		// alpha.
       		aboutDialog.setUndecorated(true);
          	aboutDialog.setBackground(new Color(0, 0, 0, 0));
       	}
        aboutDialog.setLocationRelativeTo(mainFrame);
        OpacityFader fader = new OpacityFader(100, aboutDialog);
        fader.setThreshold(30);
        fader.setRate(0.01f);
        fader.start();
        // Layered Windowのみフェードイン
        if (WindowStyle.isTranslucencySupported()) {
          	aboutDialog.setOpacity(0.0f);
        }
        aboutDialog.setVisible(true);
    }

	/**
	 * Loads the resource set for the current language and takes the menu, panel and message sets
	 * from it. A missing menu or panel set throws, which shows a fatal error dialog and ends the
	 * process with exit code 1.
	 */
	private void initLanguage() {
		PreferenceManager prefs = AppEnv.getUiResources();
		try {
			prefs.load(AppEnv.getLanguage());
			PreferenceSet uiRes = prefs.getResources();
		    menuMessages = uiRes.getMessages("/Main/Desktop/MenuBar/");
		    panelMessages = uiRes.getMessages("/Main/Desktop/Panels");
		    messages = uiRes.getMessages("/Messages/");
		    
		    if (menuMessages == null || panelMessages == null) {
		    	throw new ResourceException("Can't load ui message setting");
		    }
		    menuMessages.setBasePath("./");
		} catch (Exception e) {
			e.printStackTrace();
			AppEnv.showErrorDialog("Fatal Error: Failed Language Environment Setting("+AppEnv.getLanguage()+").  "+e.getMessage(),"Fatal Error.");
			System.exit(1);
		}
	}

	/**
	 * Reads nothing: it returns the localized path of the backup EULA file under the user home.
	 */
	public static String readEulaBackup() {
		String fileName = AppEnv.getUserHome()+".s4s/system/docs/EULA.txt.a";
		return AppEnv.localizeFileName(fileName);
	}

	/**
	 * Like readEulaBackup, it reads nothing and returns the localized path of the main EULA file.
	 */
	public static String readEula() {
		String eulaFile = AppEnv.getUserHome()+".s4s/system/docs/EULA.txt";
		return AppEnv.localizeFileName(eulaFile);
	}

	/**
	 * Reads the localized EULA into a read-only, modal, always-on-top dialog sized 480 by 400
	 * times the UI scale. For example, a scale of 1.5 gives 720 by 600. It then centers the dialog
	 * on the screen.
	 */
	public static void showEulaDialog() {
		String eulaFile = AppEnv.getUserHome()+".s4s/system/docs/EULA.txt";
		eulaFile = AppEnv.localizeFileName(eulaFile);
		NodeInfoDialog dialog = new NodeInfoDialog();
		dialog.setTitle(AppEnv.getUiResources().getResources().getMessages("/Main/Desktop/MenuBar/").getText("合意済契約","Help/LicenseAgreement"));
		dialog.setText(FileUtils.readFile(eulaFile));
		dialog.setAlwaysOnTop(true);
		dialog.setModal(true);
		float scale = AppEnv.getUiScale();
		dialog.setBounds(0,0,(int)(480*scale),(int)(400*scale));
		dialog.setLocationRelativeTo(null);
		dialog.setEditable(false);
		dialog.setVisible(true);
	}
	
	public final void updateTitle() {
		// The title joins the app name, the edition and the last segment of the current file name,
		// so a full path shows only its file name.
		mainFrame.setTitle("Strategy 4 Survival TreeViews "+AppEnv.getEdition()+" - "+FileUtils.getLastSegment(currentFileName2));
	} 

	/**
	 * Only "/OpenConfig/Network" is handled, opening the Network tab; any other path is ignored.
	 */
	@Override
	public final void dispatchConfigPath(String path) {
		switch (path) {
		case "/OpenConfig/Network":
			showNetworkConfig("Network");
			break;
		}
	}


	/**
	 * Each call points the dialog at the active frame's map when there is one. With no active
	 * frame, the dialog keeps whatever map it had before.
	 */
	public final void showNetworkConfig(String tabId) {
		if (networkDialog==null) {
			networkDialog = new NetworkConfigDialog(mainFrame,true);
			networkDialog.setSize(610,410);
		}
		if (activeFrame != null) {
			networkDialog.setMap(activeFrame.getMap());
		}
		networkDialog.setLocationRelativeTo(mainFrame);
		networkDialog.selectTab(tabId);
		networkDialog.setVisible(true);
	}

	/**
	 * Does nothing without an active frame, map and view settings. Otherwise it advances the
	 * simple-mode state button and returns keyboard focus to the tree view.
	 */
	@Override
	public final void onSimpleModeRequest() {

		if (activeFrame == null) return;
		MapModel map;
		if ((map = activeFrame.getMap()) == null)
			return;
		
		ViewSettings edit;
		if ((edit = map.getViewSettings()) == null)
			return;
		
		simpleModeSlider.next();
		
		TreeView treeView = activeFrame.getTreeView();
		treeView.requestFocus(true);

	}

	/**
	 * Uses the same guards as onSimpleModeRequest, then advances the layout state button and
	 * refocuses the tree.
	 */
	@Override
	public final void onLayoutToggle() {
		if (activeFrame == null) return;
		AppEnv.logAtLevel("toggle-Layout", 1);
		MapModel map;
		if ((map = activeFrame.getMap()) == null)
			return;
		ViewSettings edit;
		if ((edit = map.getViewSettings()) == null)
			return;
		layoutSlider.next();
		TreeView treeView = activeFrame.getTreeView();
		treeView.requestFocus(true);
   
	}
 
	/**
	 * Uses the same guards, then advances the perspective state button through its three states
	 * and refocuses the tree.
	 */
	@Override
	public final void onPerspectiveToggle() {
		if (activeFrame == null) return;
		MapModel map;
		if ((map = activeFrame.getMap()) == null)
			return;
		ViewSettings edit;
		if ((edit = map.getViewSettings()) == null)
			return;
		perspectiveSlider.next();
		TreeView treeView = activeFrame.getTreeView();
		treeView.requestFocus(true);
 
	}
 
	/**
	 * Advances the near-sighted button, then sets depth values from its new state. State 0 gives
	 * observer distance 1 with limits 10 and 2, and state 1 gives distance 2 with limits 10 and 3.
	 * The cases cover the 0..1 range this button was built with.
	 */
	@Override
	public final void onNearSightedMode() {
		if (activeFrame == null) return;
		AppEnv.logAtLevel("NEARSIGHTED", 3);
		ViewSettings editor = activeFrame.getMap().getViewSettings();
		nearSightedSlider.next();
		switch (nearSightedSlider.getState()) {
		case 0:
			editor.depthEnabled = true;
			editor.observerDistance = 1;
			editor.nearLimit = 10;
			editor.farLimit = 2;
			break;
		case 1:
			editor.depthEnabled = true;
			editor.observerDistance = 2;
			editor.nearLimit = 10;
			editor.farLimit = 3;
			break;
		}
		editor.apply();
		TreeView treeView = activeFrame.getTreeView();
		// When a node is selected, it is anchored before relayout and layout so it stays at the
		// same screen location under the new depth settings. The selection is then cleared.
		ConfigSource selObj = treeView.getSelectedNode();
		treeView.requestFocus(true);
		if (selObj != null) {
			AppEnv.logAtLevel("adjust selected node to keep same location.", 1);
			treeView.model.anchor(selObj);
			treeView.relayout();
			treeView.model.layout(null, true);
			treeView.select(null, false);
		}
		activeFrame.repaint();
	}
 
	/**
	 * Like onNearSightedMode but with the bird-view values: state 0 gives observer distance 2 and
	 * state 1 gives distance 3, both with limits 5 and 3. keepAnchor is also set before layout,
	 * and the view is updated after the anchor step.
	 */
	@Override
	public final void onBirdViewMode() {
		if (activeFrame == null) return;
		AppEnv.logAtLevel("BIRDVIEW", 3);
		ViewSettings editor = activeFrame.getMap().getViewSettings();
		birdViewSlider.next();
		switch (birdViewSlider.getState()) {
		case 0:
			editor.depthEnabled = true;
			editor.observerDistance = 2;
			editor.nearLimit = 5;
			editor.farLimit = 3;
			break;
		case 1:
			editor.depthEnabled = true;
			editor.observerDistance = 3;
			editor.nearLimit = 5;
			editor.farLimit = 3;
			break;
		}
		editor.apply();
		TreeView treeView = activeFrame.getTreeView();
		ConfigSource selObj = treeView.getSelectedNode();
		treeView.requestFocus(true);
		if (selObj != null) {
			AppEnv.logAtLevel("adjust selected node to keep same location.", 1);
			treeView.model.anchor(selObj);
			treeView.relayout();
			treeView.model.keepAnchor = true;
			treeView.model.layout(null, true);
			treeView.select(null, false);
		}
		
		treeView.updateView(false, false);
		activeFrame.repaint();
	}

	/**
	 * Switches to full perspective with fixed values: observer distance 100 and limits 200 and
	 * 1000. It keeps the selected node in place as the other modes do, then sets the perspective
	 * button to 2, the top of its 0..2 range.
	 */
	@Override
	public final void onPerspectiveMode() {
		if (activeFrame == null) return;
		ViewSettings editor = activeFrame.getMap().getViewSettings();
		editor.depthEnabled = true;
		editor.perspective = true;
		editor.observerDistance = 100;
		editor.nearLimit = 200;
		editor.farLimit = 1000;
		editor.apply();
		TreeView treeView = activeFrame.getTreeView();
		treeView.requestFocus(true);
		
		ConfigSource selObj = treeView.getSelectedNode();
		if (selObj != null) {
			AppEnv.logAtLevel("adjust selected node to keep same location.", 1);
			treeView.model.anchor(selObj);
			treeView.relayout();
			treeView.model.keepAnchor = true;
			treeView.model.layout(null, true);
			treeView.select(null, false);
		}
		treeView.updateView(false, true);
		activeFrame.repaint();
		AppEnv.logAtLevel("PERSPECTIVE", 3);
		perspectiveSlider.setState(2);
	}

	/**
	 * Flips centering in the active map's settings, mirrors the new value into the dialog checkbox
	 * and relays out the tree. This matches setSmartScrollEnabled, where a ticked box means
	 * centering on.
	 */
	@Override
	public final void onSmartScrollToggle() {
		if (activeFrame == null) return;
		ViewSettings mapMode;
        mapMode = activeFrame.getMap().getViewSettings();
        mapMode.centering = !mapMode.centering;
        mapMode.apply();
        TreeView treeview = activeFrame.getTreeView();
        ViewDetailDialog dialog;
        if ((dialog = findViewDetailDialog()) != null) {
            dialog.smartScrollBox.setSelected(mapMode.centering);
        }
        treeview.relayout();
        AppEnv.logAtLevel("Toggled scroll mode: smart scroll:"+(!mapMode.centering), 1);
	}

	@Override
	public final ViewControlHandler getListener() {
		return this;
	}

	/**
	 * Shortcuts are refused while the location field has focus; otherwise they are allowed,
	 * including before the field exists.
	 */
	@Override
	public final boolean canProcessShortcut() {
		if (locationField != null && locationField.hasFocus()) {
			return false;
		}
		return true;
	}

	/**
	 * ロケーションフィールドへフォーカスを持っていく。
	 */
	private void focusLocationField() {
		locationField.requestFocusInWindow();
	}

	/**
	 * メインフレームとツールバー、メニューを構築する。
	 */
	static void buildMainFrame(S4SApp app) {
		// Needs initLanguage to have run first, because every label comes from panelMessages and
		// menuMessages. The root, content, glass and layered panes all get a fully transparent
		// background.
		app.mainFrame = new MainFrame(app);
		app.mainFrame.addComponentListener(new MainFrameComponentListener(app));
		app.mainFrame.getRootPane().setBackground(new Color(0, 0, 0, 0));
		app.mainFrame.getRootPane().setOpaque(false);
		app.mainFrame.getContentPane().setBackground(new Color(0, 0, 0, 0));
		app.mainFrame.getGlassPane().setBackground(new Color(0, 0, 0, 0));
		app.mainFrame.getLayeredPane().setBackground(new Color(0, 0, 0, 0));
		app.mainFrame.addWindowListener(new MainWindowListener(app));
		String javaVersion = System.getProperty("java.version");
		AppEnv.logAtLevel("JavaSMgrVer=" + javaVersion, 1);
		// Only the text before the first dot counts. For example, "1.8.0_292" gives 1, which
		// selects the Java 8 class, while "17.0.2" gives 17, which selects the newer one.
		int majorVersion = NumberUtils.toInt(javaVersion.split("\\.")[0]);
		AppEnv.logAtLevel("JavaMgrVer=" + majorVersion, 1);
		// The macOS setup class is loaded by name and its static setupFrameForMacSpecific(S4SApp)
		// is invoked with a null receiver. Any failure shows an error dialog, and the frame is
		// still built.
		if (AppEnv.isMac()) {
			// macOS specific setup is loaded by reflection, depending on the Java version
			String className = "";
			try {
				if (majorVersion > 8) {
					className = "com.solnonia.s4s.TWMMacOSDepends";
				} else {
					className = "com.solnonia.s4s.TWMMacOSDependsOldJava8";
				}
				Class<?> macClass = Class.forName(className);
				Method method = macClass.getMethod("setupFrameForMacSpecific", S4SApp.class);
				method.invoke(null, app);
			} catch (Exception e) {
				AppEnv.showErrorDialog("Failed to init for MacOS.(" + e.getMessage() + ")\n className=" + className
						+ "\n JavaMV:" + majorVersion + "\n " + e.getStackTrace().toString(), "Error");
				e.printStackTrace();
			}
		}
		app.mainFrame.addWindowStateListener(new MainWindowStateListener(app));
		app.mainFrame.setIconImage(WindowStyle.getAppIconImage());
		// pack() at the end replaces this size with the preferred size, and
		// setLocationRelativeTo(null) centers the window.
		app.mainFrame.setBounds(100, 100, 982, 719);
		// Closing the window does nothing by itself; any close handling has to come from the
		// window listeners added above.
		app.mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		app.updateTitle();
		JPanel eastPanel = new JPanel();
		app.mainFrame.getContentPane().add(eastPanel, BorderLayout.EAST);
		// The frame manager and frame list are created here, so methods that use them must also
		// wait for buildMainFrame.
		app.frameManager = new TreeFrameManager();
		app.frameManager.setApp(app);
		app.frameManager.setMainFrame(app.mainFrame);
		app.frameList = new ArrayList<>();
		eastPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		// view control tool bar (east)
		JToolBar viewToolBar = new JToolBar();
		viewToolBar.setPreferredSize(new Dimension(36, 600));
		viewToolBar.setOrientation(SwingConstants.VERTICAL);
		eastPanel.add(viewToolBar);
		JPanel viewPanel = new JPanel();
		viewPanel.setPreferredSize(new Dimension(36, 500));
		viewToolBar.add(viewPanel);
		viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.PAGE_AXIS));
		JButton plusButton = new JButton("");
		viewPanel.add(plusButton);
		plusButton.setBorderPainted(false);
		plusButton.addActionListener(new PlusButtonListener(app));
		plusButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/plus32.png"));
		JButton minusButton = new JButton("");
		viewPanel.add(minusButton);
		minusButton.setBorderPainted(false);
		minusButton.addActionListener(new MinusButtonListener(app));
		minusButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/minus32.png"));
		viewPanel.add(new JSeparator());
		JButton entireButton = new JButton("");
		viewPanel.add(entireButton);
		entireButton.setBorderPainted(false);
		entireButton.addActionListener(new EntireModeListener(app));
		entireButton.setToolTipText(app.panelMessages.getText("俯瞰（全てを表示）", "ViewControl/EntireMode"));
		entireButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/earth32.png"));
		// The buttons stored on app are the ones the state buttons bind to further down; the plus,
		// minus and entire buttons stay local.
		app.birdViewButton = new JButton("");
		viewPanel.add(app.birdViewButton);
		app.birdViewButton.setBorderPainted(false);
		app.birdViewButton.addActionListener(new BirdViewListener(app));
		app.birdViewButton.setToolTipText(app.panelMessages.getText("鳥瞰（適度な絞り込み）", "ViewControl/BirdViewMode"));
		app.birdViewButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/eagle32.png"));
		app.nearSightedButton = new JButton("");
		viewPanel.add(app.nearSightedButton);
		// This button reacts through a mouse listener instead of an action listener, unlike its
		// neighbours.
		app.nearSightedButton.addMouseListener(new NearSightedMouseListener(app));
		app.nearSightedButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighted32.png"));
		app.nearSightedButton.setToolTipText(app.panelMessages.getText("近視眼(視界を制限)", "ViewControl/NearSightedMode"));
		app.nearSightedButton.setBorderPainted(false);
		app.simpleModeButton = new JButton("");
		app.simpleModeButton.addActionListener(new SimpleModeListener(app));
		app.simpleModeButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/simple_off32.png"));
		app.simpleModeButton.setToolTipText(app.panelMessages.getText("シンプル・標準表示切替え", "ViewControl/SimpleMode"));
		app.simpleModeButton.setBorderPainted(false);
		viewPanel.add(app.simpleModeButton);
		app.perspectiveButton = new JButton("");
		app.perspectiveButton.addActionListener(new PerspectiveListener(app));
		viewPanel.add(new JSeparator());
		app.layoutButton = new JButton("");
		app.layoutButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/horiz32.png"));
		app.layoutButton.setBorderPainted(false);
		viewPanel.add(app.layoutButton);
		app.layoutButton.addActionListener(new LayoutListener(app));
		app.layoutButton.setToolTipText(app.panelMessages.getText("ツリーの向き", "ViewControl/LayoutMode"));
		app.perspectiveButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/pers_str32.png"));
		app.perspectiveButton.setToolTipText(app.panelMessages.getText("遠近強弱切り替え", "ViewControl/PerspectiveIntensity"));
		app.perspectiveButton.setBorderPainted(false);
		viewPanel.add(app.perspectiveButton);

		// state buttons cycling through the icons of their bound buttons
		app.layoutSlider = new LayoutStateButton(app, 0, 1);
		app.layoutSlider.setIcons(new Icon[]{WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/vert32.png"),
				WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/horiz32.png")});
		app.layoutSlider.setToolTips(new String[]{app.panelMessages.getText("垂直ツリー", "ViewControl/LayoutMode/Vertical"),
				app.panelMessages.getText("水平ツリー", "ViewControl/LayoutMode/Horizontal")});
		app.layoutSlider.bind(app.layoutButton);
		app.perspectiveSlider = new PerspectiveStateButton(app, 0, 2);
		app.perspectiveSlider.setIcons(new Icon[]{WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/pers_weak32.png"),
				WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/pers_str32.png"),
				WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/pers_vstr32.png")});
		app.perspectiveSlider.setToolTips(new String[]{app.panelMessages.getText("遠近なし", "ViewControl/PerspectiveIntensity/None"),
				app.panelMessages.getText("遠近（弱）", "ViewControl/PerspectiveIntensity/Standard"),
				app.panelMessages.getText("遠近（強）", "ViewControl/PerspectiveIntensity/Strong")});
		app.perspectiveSlider.bind(app.perspectiveButton);
		app.simpleModeSlider = new SimpleModeStateButton(app, 0, 1);
		app.simpleModeSlider.setIcons(new Icon[]{WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/simple_off32.png"),
				WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/simple_on32.png")});
		app.simpleModeSlider.setToolTips(new String[]{app.panelMessages.getText("標準表示", "ViewControl/SimpleMode/Standard"),
				app.panelMessages.getText("シンプル表示", "ViewControl/SimpleMode/Simple")});
		app.simpleModeSlider.bind(app.simpleModeButton);
		app.birdViewSlider = new BirdViewStateButton(app, 0, 1);
		app.birdViewSlider.setIcons(new Icon[]{WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/eagle32.png"),
				WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/eagles32.png")});
		app.birdViewSlider.setToolTips(new String[]{app.panelMessages.getText("鳥瞰（適度な絞り込み）強",
				"ViewControl/BirdViewMode/Strong"),
				app.panelMessages.getText("鳥瞰（適度な絞り込み）弱",
				"ViewControl/BirdViewMode/Standard")});
		app.birdViewSlider.bind(app.birdViewButton);
		// A plain StateIconButton without the app; its state is advanced only from
		// onNearSightedMode.
		app.nearSightedSlider = new StateIconButton(0, 1);
		app.nearSightedSlider.setIcons(new Icon[]{WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighted32.png"),
				WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighteds32.png")});
		app.nearSightedSlider.setToolTips(new String[]{app.panelMessages.getText("近視眼（情報量小）",
				"ViewControl/NearSightedMode/Strong"),
				app.panelMessages.getText("近視眼（情報量中）弱",
				"ViewControl/NearSightedMode/Standard")});
		app.nearSightedSlider.bind(app.nearSightedButton);

		JButton fitButton = new JButton("");
		fitButton.addActionListener(new FitMapListener(app));
		JButton centeringButton = new JButton("");
		centeringButton.addActionListener(new CenteringListener(app));
		centeringButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/centering32.png"));
		centeringButton.setToolTipText(app.panelMessages.getText("選択ノードを画面中央に", "ViewControl/Centering"));
		centeringButton.setBorderPainted(false);
		viewPanel.add(centeringButton);
		fitButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/zoomfit32.png"));
		fitButton.setToolTipText(app.panelMessages.getText("全体を表示", "ViewControl/FitMap"));
		fitButton.setBorderPainted(false);
		viewPanel.add(fitButton);
		JButton previewButton = new JButton("");
		previewButton.addActionListener(new PreviewListener(app));
		previewButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/preview32.png"));
		previewButton.setToolTipText(app.panelMessages.getText("縮小全体プレビュー", "ViewControl/Preview"));
		previewButton.setBorderPainted(false);
		viewPanel.add(previewButton);
		// Preview needs both the feature flag and AppEnv.isProAvailable(); the second check can
		// only turn the button off.
		previewButton.setEnabled(AppEnv.isFeatureEnabled((byte) 70));
		if (!AppEnv.isProAvailable()) {
			previewButton.setEnabled(false);
		}
		JButton scheduleButton = new JButton("");
		scheduleButton.addActionListener(new SchedulesViewListener(app));
		scheduleButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/tasksch32.png"));
		scheduleButton.setToolTipText(app.menuMessages.getText("タスクスケジュールの表示", "Window/SchedulesView"));
		scheduleButton.setEnabled(AppEnv.isFeatureEnabled((byte) 70));
		scheduleButton.setBorderPainted(false);
		viewPanel.add(scheduleButton);
		app.touchPanelButton = new JButton("");
		viewPanel.add(app.touchPanelButton);
		app.touchPanelButton.addActionListener(new TouchPanelListener(app));
		app.touchPanelButton.setSelectedIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/touchp_on32.png"));
		app.touchPanelButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/touchp_off32.png"));
		app.touchPanelButton.setToolTipText(app.panelMessages.getText("タッチパネルモード", "ViewControl/TouchPanelMode"));
		app.touchPanelButton.setSize(32, 32);
		app.touchPanelButton.setBorderPainted(false);
		app.touchPanelButton.setEnabled(AppEnv.isFeatureEnabled((byte) 70));
		if (!AppEnv.isProAvailable()) {
			app.touchPanelButton.setEnabled(false);
		}
		// The settings button is disabled and hidden but still added to the panel.
		JButton settingsButton = new JButton("");
		viewPanel.add(settingsButton);
		settingsButton.setEnabled(false);
		settingsButton.setVisible(false);
		settingsButton.setIcon(new ImageIcon(S4SApp.class.getResource("/jp/or/solnonia/common/resources/icons/gear32.png")));
		settingsButton.setToolTipText("設定");
		settingsButton.setBorderPainted(false);
		// The detail button is added and wired only when the language contains "ja".
		JButton detailButton = new JButton("詳細");
		if (AppEnv.getLanguage().contains("ja")) {
			viewPanel.add(detailButton);
			detailButton.addActionListener(new DetailButtonListener(app));
			detailButton.setVerticalAlignment(SwingConstants.TOP);
		}
		JSeparator viewSeparator = new JSeparator();
		viewPanel.add(viewSeparator);
		viewPanel.setFocusTraversalPolicy(new org.a.a.a.a(new Component[]{plusButton, minusButton, entireButton,
				app.birdViewButton, app.nearSightedButton, app.touchPanelButton, settingsButton, detailButton, viewSeparator}));

		// main control tool bar (west) and desktop
		JToolBar mainToolBar = new JToolBar();
		mainToolBar.setPreferredSize(new Dimension(46, 400));
		mainToolBar.setOrientation(SwingConstants.VERTICAL);
		app.mainFrame.getContentPane().add(mainToolBar, BorderLayout.WEST);
		// The desktop manager gets its controller before setApp and initialize run on the pane.
		app.desktopPane = new DropDesktopPane();
		app.mainFrame.getContentPane().add(app.desktopPane, BorderLayout.CENTER);
		DesktopManager desktopManager = new DesktopManager();
		desktopManager.controller = app;
		app.desktopPane.setDesktopManager(desktopManager);
		((DropDesktopPane) app.desktopPane).setApp(app);
		((DropDesktopPane) app.desktopPane).initialize();
		JPanel mainPanel = new JPanel();
		mainPanel.setPreferredSize(new Dimension(46, 200));
		mainToolBar.add(mainPanel);
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		JButton newButton = new JButton("");
		newButton.addActionListener(new NewMapListener(app));
		newButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/newdoc32.png"));
		newButton.setToolTipText(app.panelMessages.getText("新規マップ作成", "MainControl/New"));
		newButton.setBorderPainted(false);
		mainPanel.add(newButton);
		JButton openButton = new JButton("");
		mainPanel.add(openButton);
		openButton.setBorderPainted(false);
		openButton.addActionListener(new OpenFileListener(app));
		openButton.setToolTipText(app.panelMessages.getText("ファイルを開く", "MainControl/Open"));
		openButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/openfolder32.png"));
		JButton saveButton = new JButton("");
		mainPanel.add(saveButton);
		saveButton.setBorderPainted(false);
		saveButton.addActionListener(new SaveFileListener(app));
		saveButton.setToolTipText(app.panelMessages.getText("ファイルに保存", "MainControl/Save"));
		saveButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/save32.png"));
		JButton exportButton = new JButton("");
		exportButton.addActionListener(new ExportListener(app));
		exportButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/export32.png"));
		exportButton.setToolTipText(app.panelMessages.getText("他のファイル形式にエクスポート", "MainControl/Export"));
		exportButton.setBorderPainted(false);
		mainPanel.add(exportButton);
		mainPanel.add(new JSeparator());
		JButton searchButton = new JButton("");
		searchButton.addActionListener(new SearchListener(app));
		mainPanel.add(searchButton);
		searchButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/binoculars32.png"));
		searchButton.setToolTipText(app.panelMessages.getText("ノード検索", "MainControl/Search"));
		searchButton.setBorderPainted(false);
		JButton undoButton = new JButton("");
		undoButton.addActionListener(new UndoListener(app));
		mainPanel.add(undoButton);
		undoButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/undo32.png"));
		undoButton.setToolTipText(app.panelMessages.getText("元に戻す", "MainControl/Undo"));
		undoButton.setBorderPainted(false);
		JButton historyButton = new JButton("");
		historyButton.addActionListener(new HistoryListener(app));
		mainPanel.add(historyButton);
		historyButton.setIcon(WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/history32.png"));
		historyButton.setToolTipText(app.panelMessages.getText("Show/Search  History", "MainControl/History"));
		historyButton.setBorderPainted(false);
		mainPanel.setFocusTraversalPolicy(new org.a.a.a.a(new Component[]{openButton, saveButton, searchButton, undoButton, historyButton}));
		mainToolBar.add(new JSeparator());

		// menu bar
		JMenuBar menuBar = new JMenuBar();
		menuBar.addMouseListener(new MenuBarMouseListener(app));
		app.mainFrame.setJMenuBar(menuBar);
		// The second argument to createMenu is the menu's mnemonic letter.
		app.fileMenu = app.createMenu(app.menuMessages.getText("ファイル", "File"), "F");
		app.fileMenu.setFont(UIManager.getFont("Menu.font"));
		menuBar.add(app.fileMenu);
		JMenuItem openItem = new JMenuItem(app.menuMessages.getText("開く", "File/Open"));
		openItem.addActionListener(new OpenMenuListener(app));
		JMenuItem newItem = new JMenuItem(app.menuMessages.getText("新規", "File/New"));
		newItem.addActionListener(new NewMenuListener(app));
		// Accelerators use the platform's menu shortcut mask, so the same key maps to Ctrl or
		// Command.
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, AppEnv.getMenuShortcutMask()));
		app.fileMenu.add(newItem);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, AppEnv.getMenuShortcutMask()));
		app.fileMenu.add(openItem);
		SaveAction saveAction = new SaveAction(app, app.menuMessages.getText("保存", "File/Save"));
		// "AcceleratorKey" is the value of Action.ACCELERATOR_KEY, so the menu item built from
		// this action shows Ctrl/Command+S.
		saveAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_S, AppEnv.getMenuShortcutMask()));
		app.fileMenu.add(saveAction);
		JMenuItem exitItem = new JMenuItem(app.menuMessages.getText("終了", "File/Exit"));
		exitItem.addActionListener(new ExitMenuListener(app));
		JMenuItem printItem = new JMenuItem(app.menuMessages.getText("印刷", "File/Print"));
		printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, AppEnv.getMenuShortcutMask()));
		printItem.setEnabled(true);
		printItem.addActionListener(new PrintMenuListener(app));
		app.fileMenu.add(printItem);
		app.recentMenu = app.createMenu(app.menuMessages.getText("最近開いたファイル", "File/RecentlyOpened"), "R");
		app.fileMenu.add(app.recentMenu);
		JMenuItem backupItem = new JMenuItem(app.menuMessages.getText("日付つきバックアップ", "File/Backup"));
		backupItem.addActionListener(new BackupMenuListener(app));
		backupItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, AppEnv.getMenuShortcutMask()));
		backupItem.setEnabled(AppEnv.isFeatureEnabled((byte) 70));
		// The backup item is added and marked with the pro icon only when Pro is available;
		// otherwise it is hidden and never added. It is still passed to FileMenuListener.
		if (AppEnv.isProAvailable()) {
			app.fileMenu.add(backupItem);
			backupItem.setIcon(proIcon);
		} else {
			backupItem.setVisible(false);
		}
		JMenuItem parentFolderItem = new JMenuItem(app.menuMessages.getText("マップの場所を開く", "File/ParentFolder"));
		parentFolderItem.addActionListener(new OpenParentFolderListener(app));
		app.fileMenu.add(parentFolderItem);
		// On macOS, Exit here and the version-info item under Help are left out of the menus.
		if (!AppEnv.isMac()) {
			app.fileMenu.add(exitItem);
		}
		app.fileMenu.addMenuListener(new FileMenuListener(app, printItem, saveAction, parentFolderItem, backupItem));
		app.editMenu = app.createMenu(app.menuMessages.getText("編集", "Edit"), "E");
		app.editMenu.addMenuListener(new EditMenuListener(app));
		app.editMenu.setFont(UIManager.getFont("Menu.font"));
		menuBar.add(app.editMenu);
		app.nodesMenu = app.createMenu(app.menuMessages.getText("操作", "Nodes"), "N");
		app.nodesMenu.addMenuListener(new NodesMenuListener(app));
		menuBar.add(app.nodesMenu);
		app.viewMenu = app.createMenu(app.menuMessages.getText("View", "View"), "V");
		menuBar.add(app.viewMenu);
		app.viewMenu.addMenuListener(new ViewMenuListener(app));
		JMenu toolsMenu = app.createMenu(app.menuMessages.getText("ツール", "Tools"), "T");
		toolsMenu.setFont(UIManager.getFont("Menu.font"));
		menuBar.add(toolsMenu);
		JMenu importMenu = app.createMenu(app.menuMessages.getText("インポート", "Tools/Import"), "I");
		toolsMenu.add(importMenu);
		JMenuItem twilogItem = new JMenuItem(app.menuMessages.getText("ツイログ", "Tools/Import/Twilog"));
		twilogItem.addActionListener(new TwilogImportListener(app));
		importMenu.add(twilogItem);
		JMenu exportMenu = app.createMenu(app.menuMessages.getText("エクスポート", "Tools/Export"), "E");
		toolsMenu.add(exportMenu);
		JMenuItem svgItem = new JMenuItem(app.menuMessages.getText("SVG画像(.svg)", "Tools/Export/SVG"));
		svgItem.addActionListener(new SvgExportListener(app));
		JMenuItem pngItem = new JMenuItem(app.menuMessages.getText("PNG画像(.png)", "Tools/Export/PNG"));
		pngItem.addActionListener(new PngExportListener(app));
		exportMenu.add(pngItem);
		exportMenu.add(svgItem);
		JMenuItem freeMindItem = new JMenuItem(app.menuMessages.getText("FreeMind マップ(.mm)", "Tools/Export/FreeMind"));
		freeMindItem.addActionListener(new FreeMindExportListener(app));
		exportMenu.add(freeMindItem);
		JMenuItem textItem = new JMenuItem(app.menuMessages.getText("テキスト (.txt)", "Tools/Export/Text"));
		textItem.addActionListener(new TextExportListener(app));
		exportMenu.add(textItem);
		JMenuItem htmlItem = new JMenuItem(app.menuMessages.getText("HTML(.html)", "Tools/Export/HTML"));
		htmlItem.addActionListener(new HtmlExportListener(app));
		// Each paid exporter is enabled by the feature flag, marked with the pro icon, and added
		// to the menu only when Pro is available. PNG, SVG, FreeMind, text and JSON are always
		// added.
		htmlItem.setEnabled(AppEnv.isFeatureEnabled((byte) 70));
		htmlItem.setIcon(proIcon);
		if (AppEnv.isProAvailable()) {
			exportMenu.add(htmlItem);
		}
		JMenuItem wordItem = new JMenuItem(app.menuMessages.getText("MS-Word(.docx)", "Tools/Export/MSWord"));
		wordItem.addActionListener(new WordExportListener(app));
		wordItem.setEnabled(AppEnv.isFeatureEnabled((byte) 70));
		wordItem.setIcon(proIcon);
		if (AppEnv.isProAvailable()) {
			exportMenu.add(wordItem);
		}
		JMenuItem excelItem = new JMenuItem(app.menuMessages.getText("MS-Excel(.xlsx)", "Tools/Export/MSExcel"));
		excelItem.addActionListener(new ExcelExportListener(app));
		excelItem.setEnabled(AppEnv.isFeatureEnabled((byte) 70));
		excelItem.setIcon(proIcon);
		if (AppEnv.isProAvailable()) {
			exportMenu.add(excelItem);
		}
		JMenuItem powerPointItem = new JMenuItem(app.menuMessages.getText("MS-PowerPoint(.pptx)", "Tools/Export/MSPowerPoint"));
		powerPointItem.addActionListener(new PowerPointExportListener(app));
		powerPointItem.setEnabled(AppEnv.isFeatureEnabled((byte) 70));
		powerPointItem.setIcon(proIcon);
		if (AppEnv.isProAvailable()) {
			exportMenu.add(powerPointItem);
		}
		JMenuItem jsonItem = new JMenuItem(app.menuMessages.getText("JSON(.json)", "Tools/Export/JSON"));
		jsonItem.addActionListener(new JsonExportListener(app));
		exportMenu.add(jsonItem);
		toolsMenu.addMenuListener(new ToolsMenuListener(app, exportMenu));
		JMenuItem optionsItem = new JMenuItem(app.menuMessages.getText("オプション", "Tools/Options"));
		optionsItem.addActionListener(new OptionsListener(app));
		toolsMenu.add(optionsItem);
		JMenuItem folderMapItem = new JMenuItem(app.menuMessages.getText("フォルダマップ作成", "Tools/CreateFolderMap"));
		folderMapItem.setToolTipText(app.menuMessages.getText("選択したノード以下に指定フォルダ以下をスキャンして自動リンクします。",
				"Tools/CreateFolderMap/ToolTipText"));
		folderMapItem.addActionListener(new FolderMapListener(app));
		toolsMenu.add(new JSeparator());
		toolsMenu.add(folderMapItem);
		app.windowMenu = app.createMenu(app.menuMessages.getText("ウインドウ", "Window"), "W");
		menuBar.add(app.windowMenu);
		JMenu helpMenu = app.createMenu(app.menuMessages.getText("ヘルプ", "Help"), "H");
		helpMenu.setFont(UIManager.getFont("Menu.font"));
		menuBar.add(helpMenu);
		JMenuItem appInfoItem = new JMenuItem(app.menuMessages.getText("バージョン情報", "Help/AppInfo"));
		appInfoItem.addActionListener(new AppInfoListener(app));
		if (!AppEnv.isMac()) {
			helpMenu.add(appInfoItem);
		}
		JMenuItem licenseInfoItem = new JMenuItem(app.menuMessages.getText("ライセンス情報", "Help/LicenseInfo"));
		licenseInfoItem.addActionListener(new LicenseInfoListener(app));
		JMenuItem samplesItem = new JMenuItem(app.menuMessages.getText("サンプルフォルダ", "Help/Samples"));
		samplesItem.addActionListener(new SamplesListener(app));
		JMenu manualsMenu = app.createMenu(app.menuMessages.getText("マニュアル", "Help/Manuals"), "M");
		helpMenu.add(manualsMenu);
		JMenuItem mapManualItem = new JMenuItem(app.menuMessages.getText("マップ版", "Help/Manuals/Map"));
		mapManualItem.addActionListener(new MapManualListener(app));
		manualsMenu.add(mapManualItem);
		JMenuItem htmlManualItem = new JMenuItem(app.menuMessages.getText("HTML版", "Help/Manuals/HTML"));
		htmlManualItem.addActionListener(new HtmlManualListener(app));
		manualsMenu.add(htmlManualItem);
		JMenuItem productSiteItem = new JMenuItem(app.menuMessages.getText("製品サイト", "Help/ProductSite"));
		productSiteItem.addActionListener(new ProductSiteListener(app));
		helpMenu.add(productSiteItem);
		helpMenu.add(samplesItem);
		JMenuItem agreementItem = new JMenuItem(app.menuMessages.getText("合意済契約", "Help/LicenseAgreement"));
		agreementItem.addActionListener(new LicenseAgreementListener(app));
		helpMenu.add(agreementItem);
		helpMenu.add(licenseInfoItem);
		String sysInfoTitle = app.menuMessages.getText("システム情報", "Help/AppSysInfo");
		JMenuItem sysInfoItem = new JMenuItem(sysInfoTitle);
		sysInfoItem.addActionListener(new SystemInfoListener(app, sysInfoTitle));
		helpMenu.add(sysInfoItem);

		// status bar (south)
		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(null);
		app.mainFrame.getContentPane().add(statusPanel, BorderLayout.SOUTH);
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
		app.statusField = new StatusField();
		// Registered with AppEnv so that other code can write status messages through AppEnv.
		AppEnv.setStatusField(app.statusField);
		app.statusField.setFont(new Font("Dialog", Font.PLAIN, 11));
		app.statusField.setEditable(false);
		app.statusField.setBorder(null);
		app.statusField.setBackground(statusPanel.getBackground());
		app.statusField.setHorizontalAlignment(SwingConstants.LEFT);
		statusPanel.add(app.statusField);
		app.statusField.setColumns(10);

		// location bar (north)
		JToolBar locationBar = new JToolBar();
		app.mainFrame.getContentPane().add(locationBar, BorderLayout.NORTH);
		Box box = Box.createHorizontalBox();
		locationBar.add(box);
		app.locationField = new JTextField();
		app.locationField.setToolTipText(app.menuMessages.getText("Input the map location to open.  (e.g. /foo/bar.tvm#TId_4c6df92d)",
				"LocationBar/ToolTipText"));
		app.locationField.addFocusListener(new LocationFocusListener(app));
		// Enter in the field and the Go button each have their own listener.
		app.locationField.addActionListener(new LocationFieldListener(app));
		box.add(app.locationField);
		app.locationField.setColumns(100);
		JButton goButton = new JButton("Go");
		goButton.addActionListener(new GoButtonListener(app));
		goButton.addKeyListener(new GoButtonKeyListener(app));
		box.add(goButton);
		app.mainFrame.setLocationRelativeTo(null);
		app.mainFrame.setFocusTraversalPolicy(new org.a.a.a.a(new Component[]{app.locationField, mainPanel, viewPanel}));
		app.mainFrame.pack();
		app.fileMenu.setFocusable(true);
		menuBar.validate();
		// Focus is requested later on the event thread so it lands after the packed frame is in
		// place.
		SwingUtilities.invokeLater(() -> app.focusLocationField());
	}
	
	/**
	 * Does nothing for null or empty input. A link or any name with an extension goes to
	 * FileOpener.open. A name without an extension is looked up with jumpTo in the active tree
	 * view, and a new file is created there when the jump fails. For example, "Plan" with no
	 * active frame does nothing.
	 */
	static void openLocation(S4SApp frame,String fileName) {
		if (fileName == null || fileName.equals(""))
			return;
		
		if (LinkChecker.isLink(fileName)) {
			FileOpener.open(fileName);
		} else {
			String ext = FileUtils.getExtension(fileName);
			if (ext == null) {
				if (frame.activeFrame != null) {
					TreeView treeView = frame.activeFrame.getTreeView();
					if (!treeView.jumpTo(fileName, true, false)) {
						treeView.createFile(fileName); // attempt to make new file.
					}
				}
			} else {
				FileOpener.open(fileName);
			}
		}
	}

}
