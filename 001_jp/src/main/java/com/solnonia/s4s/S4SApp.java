/*
 * Runs the tree-map desktop application as a single instance, and builds and drives its main Swing
 * window. main reads the open-file argument and then tries to bind a loopback server socket. If
 * the bind succeeds, this process is the running instance: its run loop turns each connection's
 * newline-separated text into a CommandTask on the event thread. If the bind fails, the arguments
 * are sent to the instance that already runs. The running instance shows a splash, prepares
 * folders, resources, the trial marker and language texts, then queues StartupTask, while
 * initializeFrame builds the toolbars, menus and StateControl objects that the view handlers later
 * read and change. View handlers edit the active frame's ZoomStyle options and keep the state
 * buttons, the saved app state and the preferences dialog's centering checkbox in step.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.base.frame.AppDesktopManager;
import com.solnonia.s4s.base.MainFrameController;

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
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import jp.or.solnonia.common.core.BuildInfo;
import jp.or.solnonia.common.core.ExternalOpener;
import jp.or.solnonia.common.core.LicenseManager;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.app.PathAcceptor;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.core.file.ResourceUpdater;
import jp.or.solnonia.common.license.LicenseUtil;
import jp.or.solnonia.common.core.license.activation.ActivationIoException;
import jp.or.solnonia.common.core.license.activation.ActivationKeyException;
import jp.or.solnonia.common.core.license.activation.ActivationParseException;
import jp.or.solnonia.common.core.license.activation.ActivationStateException;
import jp.or.solnonia.common.core.license.activation.ActivationVerifyException;
import jp.or.solnonia.common.activation.SupportInfoManager;
import jp.or.solnonia.common.core.license.key.LicenseFileException;
import jp.or.solnonia.common.core.license.key.LicenseKeyException;
import jp.or.solnonia.common.core.license.key.LicenseStateException;
import jp.or.solnonia.common.fileopen.timeline.CalendarDate;
import jp.or.solnonia.common.error.UiLoadException;
import jp.or.solnonia.common.ui.i18n.LangManager;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.PreferenceValue;
import jp.or.solnonia.common.ui.prefs.PrefsBundle;
import jp.or.solnonia.common.ui.prefs.PrefsEntry;
import jp.or.solnonia.common.ui.prefs.PrefsManager;
import jp.or.solnonia.common.ui.prefs.PrefsStore;
import jp.or.solnonia.common.ui.swing.MapDesktopPane;
import jp.or.solnonia.common.ui.swing.StateControl;
import jp.or.solnonia.common.ui.swing.StatusField;
import jp.or.solnonia.common.ui.swing.TreeViewListener;
import jp.or.solnonia.common.ui.swing.dialog.DialogMode;
import jp.or.solnonia.common.ui.swing.dialog.InfoDialog;
import jp.or.solnonia.common.ui.swing.treeviews.MapFrame;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewController;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.swing.treeviews.ViewAdjustDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.EulaDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMLangSelectorDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TextAreaDialog;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.interval.worker.MiniToolAnimator;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.net.UrlUtils;
import org.ui.focus.order.OrderedFocusTraversalPolicy;

/**
 * S4S TreeViews アプリケーション本体。起動処理とメインウィンドウの構築を行う。
 *
 */
public class S4SApp extends MainFrameController implements Runnable, PathAcceptor, PreferenceValue, TreeViewListener {

    /**
     * Default document name; fileName starts from it, so the window title ends in untitled.tvm
     * until fileName holds something else.
     */
    private String untitledName2 = "untitled.tvm";

    /**
     * Only the file-name part of this value reaches the window title, through PathUtil.getFileName
     * in updateTitle.
     */
    private String fileName = untitledName2;

    /** プロマーク表示アイコン */
    static Icon proIcon = null;

    /** アプリケーションインスタンス */
    public static S4SApp instance = null;

    /** バージョン情報ダイアログ */
    private AboutDialog aboutDialog = null;

    /** ライセンス情報ダイアログ */
    LicenseInfoDialog licenseDialog = null;

    /** 状態表示フィールド */
    StatusField statusField = null;

    /** ネットワーク設定ダイアログ */
    private SettingsDialog networkDialog = null;

    /**
     * バージョン情報
     *
     */
    static {
        // The static block runs once when the class loads, before main, so Logger already has its
        // build info, name, version and level when main begins logging the arguments.
        Logger.setBuildInfo(BuildInfo.getDefault());
        Logger.setDeveloperMode(false);		/* 開発版など以外、普通の利用 */

        Logger.setAppName("Strategy 4 Survival TreeViews");
        Logger.setAppVersion("1.44 b1 ");
        // Developer builds get log level 1 and every other build level 0.
        if (Logger.isDeveloperBuild()) {
            Logger.setLogLevel(1);
        } else {
            Logger.setLogLevel(0);
        }

        final String appTitle = "Strategy 4 Survival TreeViews " + Logger.getFullVersion();

        // ImageIcon is built from the URL returned by getResource, so both icon files must be on
        // the classpath at these paths; proIcon is later placed on the pro-only menu items.
        proIcon = new ImageIcon(S4SApp.class.getResource("/jp/or/solnonia/common/resources/icons/pro16.png"));
        final Icon appLogo = new ImageIcon(S4SApp.class.getResource("/jp/or/solnonia/common/resources/icons/s4slogo32.png"));

    }

    /** アプリケーション起動コマンド引数 */
    public static String openPath = "";

    /** アプリケーションを操作するサーバソケット */
    private ServerSocket serverSocket;
    /**
     * The seed and range go to Logger.selectPort the first time main needs a port, and port keeps
     * 0 until then; a second launch reaches the first one only if selectPort gives it the same
     * port.
     */
    private static int portSeed = 38603;
    private static int port = 0;
    private static int portRange = 100;

    /** タッチパネルモードボタン */
    JButton touchPanelButton = null;
    /** 遠近強弱ボタン */
    JButton perspectiveButton = null;
    /**
     * Each StateControl is created and bound to its button in initializeFrame; these fields stay
     * null until that has run, so any method that reads them needs the frame built first.
     */
    StateControl perspectiveControl = null;
    StateControl simpleControl = null;
    StateControl layoutControl = null;
    /** ツリーの向きボタン */
    JButton layoutButton = null;
    StateControl birdViewControl = null;
    StateControl nearSightedControl = null;
    /** シンプル表示ボタン */
    JButton simpleButton = null;
    /** 近視眼ボタン */
    JButton nearSightedButton = null;
    /** 鳥瞰ボタン */
    JButton birdViewButton = null;
    private boolean active = true;
    /** メニューバー用メッセージ */
    MessageBundle menuMessages = null;
    /** パネル用メッセージ */
    MessageBundle panelMessages = null;
    /** 一般メッセージ */
    private MessageBundle messages = null;

    /** ライセンスマネージャ */
    private static LicenseManager licenseManager = new LicenseManager();

    /** 位置入力欄 */
    JTextField locationField;

    /** 起動済みフラグ */
    private boolean initialized = false;

    /*
     * 既インスタンスからのコマンドを受け付けるスレッド
     *
     */
    @Override
    public void run() {
        // Runs on the thread started in main and never returns; each pass of the loop serves one
        // connection from a later launch.
        Logger.log("アプリサーバ接続待ち...", 1);
        while (true) {
            // try-with-resources closes the socket and reader after every connection, so a failing
            // connection is only logged and the loop goes on to accept the next one.
            try (Socket sock = serverSocket.accept();
                 InputStreamReader in = new InputStreamReader(sock.getInputStream(), "UTF-8")) {
                StringBuffer buf = new StringBuffer();
                char[] cbuf = new char[256];
                int read;
                // Reads until end of stream, which the sender causes by closing its writer, so the
                // whole argument list has arrived before it is split.
                while (true) {
                    if ((read = in.read(cbuf)) < 0) {
                        break;
                    } else {
                        buf.append(cbuf, 0, read);
                    }
                }

                S4SApp app = this;
                // Splitting on newlines undoes the framing in sendCommand: the args -open and
                // /a/b.tvm are written as "-open\n/a/b.tvm\n", and this split returns the two
                // strings again because String.split drops trailing empty strings.
                String[] args = buf.toString().split("\\n");
                // An empty message still splits into one empty string, so this check skips only a
                // message made up entirely of newlines.
                if (args.length > 0) {
                    CommandTask commandTask = new CommandTask(app, args);
                    // The task is queued on the Swing event thread because this accept thread must
                    // not touch UI components directly.
                    SwingUtilities.invokeLater(commandTask);
                }
            } catch (IOException e) {
                Logger.log("Exception: " + e, 1);
                e.printStackTrace();
            }
        }
    }

    /**
     * 既にインスタンスが起動している場合、そのアプリケーションに対してコマンドを送信。
     * @param args 送信するコマンド
     *
     */
    private static void sendCommand(String[] args) {
        try {
            // Connects to the port that main already chose; when nothing listens there the
            // connection fails and the exception is only logged.
            Socket sock = new Socket(InetAddress.getLoopbackAddress(), port);
            OutputStreamWriter out = new OutputStreamWriter(sock.getOutputStream(), "UTF-8");
            // A newline follows each argument, and run splits on that same character, so an
            // argument that holds a newline arrives as two.
            for (int i = 0; i < args.length; i++) {
                out.write(args[i] + "\n");
                Logger.log("既インスタンスへコマンド送出: " + args[i], 1);
            }
            out.flush();
            // Closing the writer ends the stream, and that end is what lets the receiving read
            // loop finish and parse the message.
            out.close();
        } catch (Exception e) {
            Logger.log("Exception: " + e, 3);
            e.printStackTrace();
        }
    }

    /**
     * スプラッシュ表示
     *
     */
    private static void showSplash() {
        // Runs on the main thread before any window exists, so its sleeps hold up startup: 500 ms
        // every time and another 3000 ms when a splash image is present.
        Logger.log("CWD=" + PathUtil.getCurrentDir(), 3);
        Logger.log("UserHome=" + Logger.getUserHome(), 3);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // getSplashScreen returns null when the JVM started without a splash image, and in that
        // case nothing is drawn and there is no second wait.
        final SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null) {
            final Graphics2D g = splash.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
            g.setColor(Color.BLACK);
            final String verText = "Strategy 4 Survival TreeViews 1.44 b1 ";
            // The strings are painted at fixed pixel positions over the splash image and become
            // visible only when update is called.
            g.drawString(verText, 20, 130);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            g.drawString("Designed & Developed by Alex Sample.", 30, 150);
            g.drawString("(C)2013-2021 A.Sample/", 30, 170);
            g.drawString("Acme Labs All Rights Reserved. ", 30, 190);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
            g.drawString("\r\n", 30, 210);
            splash.update();
            try {
                // Keeps the finished splash on screen for three seconds before main continues.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * アプリケーションMain
     * @param args -open {path}
     *
     */
    public static void main(String[] args) {

        // This property has to be set before Swing creates any menu bar, or the macOS screen menu
        // bar is not used.
        if (Logger.isMacOS()) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }

        String[] args2 = args;
        String argsName = "arg";
        int index = 0;

        if (args2 != null) {
            // Logs each argument with its index, null entries included, for diagnosis only.
            for (String arg : args2) {
                if (arg != null) {
                    Logger.log(argsName + "[" + index + "]" + ":" + arg, 1);
                } else {
                    Logger.log(argsName + "[" + index + "]" + ": null arg!", 1);
                }
                index++;
            }
        }

        // The instance is created and registered with Logger before the single-instance check, so
        // a process that ends up forwarding its arguments also builds one S4SApp.
        Logger.setApplication(instance = new S4SApp());

        // Two forms are accepted: "-open path" and a bare path as the first argument. "-open
        // /maps/plan.tvm" sets openPath to the normalized path, while a lone "-open" leaves
        // openPath null.
        if (args != null && args.length > 0 && args[0] != null) {
            String secondArg = (args.length > 1) ? args[1] : null;
            if (args[0].equals("-open")) {
                if (secondArg != null) {
                    openPath = PathUtil.normalize(secondArg);
                } else {
                    Logger.log("Failed to exec -open command arg. " + "args[0]=" + args[0] + ", args[1]=" + secondArg, 1);
                    openPath = null;
                }
            } else {
                openPath = PathUtil.normalize(args[0]);
            }
            // Only .s4s and .tvm paths are kept: notes.txt resets openPath to null and is logged,
            // and plan.tvm stays. With no arguments at all, openPath keeps its empty-string
            // default.
            if (openPath != null && !"s4s".equals(PathUtil.getExtension(openPath))
                && !"tvm".equals(PathUtil.getExtension(openPath))) {
                openPath = null;
                Logger.log("Failed to exec -open command arg. " + "args[0]=" + args[0] + ", args[1]=" + secondArg, 1);
            }
        }

        try {
            // The port is picked once per process, and the same value is used to bind here and, if
            // binding fails, to reach the running instance in sendCommand.
            if (port == 0) {
                port = Logger.selectPort(portSeed, portRange);
            }
            // Binding to the loopback address works as the single-instance lock: if the port is
            // taken, the constructor throws IOException and control goes to the catch that
            // forwards the args. Any other IOException thrown later in this try takes the same
            // path.
            instance.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            // The accept loop starts before the splash, so commands from later launches are queued
            // even while this startup is still running.
            new Thread(instance).start();
            Logger.log("S4STreeViewsシングルアプリケーションインスタンス起動。", 1);

            showSplash();

            // The folder layout is given to Logger ahead of the getHomePath calls that follow.
            Logger.setFolderMode(12);
            Logger.setHomeFolderName(".s4s");
            Logger.setConfFolderName("conf");
            Logger.setDocsFolderName("docs");
            Logger.setSystemFolderName("system");
            Logger.setUserFolderName("user");


            String executable;
            // executable holds the directory of the running program; it is null-checked before the
            // portable-mode test uses it.
            Logger.log("executable=" + (executable = PathUtil.getDirectory(Logger.getExecutablePath())), 1);

            // 実行フォルダの内容からポータブルモードを判定
            if (executable != null && !Logger.isDeveloperBuild()) {
                if (Logger.isWindows()) {
                    if (PathUtil.exists("Readme.txt")
                        || PathUtil.exists(Logger.getAppName() + ".s4s")
                        || (Logger.isWindows()
                            && !PathUtil.exists(executable + "logo"))) {
                        Logger.setPortableMode(true);
                        Logger.setOutputMode((byte) 1);
                        Logger.log("S4STreeViews ポータブルモード", 1);
                    }
                }
            }

            // copied records whether the home folder was missing at launch, meaning a first run.
            // It is checked before the resource update below, and it later forces the trial marker
            // to be written.
            String HOME_PATH = Logger.getHomePath();
            boolean copied = false;
            if (HOME_PATH != null && !PathUtil.exists(HOME_PATH)) {
                copied = true;
            }

            String userHome;
            // Resources from the com.solnonia.s4s.resources package are updated into the home path
            // only when the user home directory exists.
            if ((userHome = Logger.getUserHome()) != null && PathUtil.exists(userHome)) {
                String HOME_PATH2 = Logger.getHomePath();
                ResourceUpdater resourceUpdater = new ResourceUpdater();
                Logger.log("Checking Resource updates...", 1);
                resourceUpdater.update("com.solnonia.s4s.resources", HOME_PATH2);
                Logger.log("Done.", 1);
            }

            String userDir = PathUtil.getDirectory(Logger.getHomePath());
            String texterBundle = "docs/copyright.txt";
            String copyrightStr = userDir + texterBundle;

            licenseManager.setBaseDate("2021-03-20 00:00:00+0900");
            licenseManager.setMarkerFile(copyrightStr);
            // On a first run, or whenever the marker is missing, the marker is rewritten and a
            // trial is started; a FileNotFoundException from writeText skips startTrial without
            // any message.
            if (copied || !PathUtil.exists(copyrightStr)) {
                try {
                    PathUtil.writeText(copyrightStr,
                              "Designed & Developed by Alex Sample.\r\n" +
                              "(C)2013-2021 A.Sample/" +
                              "Acme Labs All Rights Reserved. ");
                    licenseManager.startTrial();
                } catch (FileNotFoundException ignore) {
                }
            }

            // The language selector is shown before loadLanguage, so the messages loaded are those
            // of the language just chosen.
            LangManager langMgr = new LangManager();
            TWMLangSelectorDialog langDialog = new TWMLangSelectorDialog();
            langDialog.setLocationRelativeTo(null);
            langMgr.showSelector(langDialog, false);

            // loadLanguage ends the process on failure, so the code after it can rely on
            // menuMessages and panelMessages being non-null.
            instance.loadLanguage();

            // If the saved user choices fail to load, the error is printed and startup goes on.
            try {
                Logger.getUserChoices().load();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The rest of startup runs later on the event dispatch thread through StartupTask.
            EventQueue.invokeLater(new StartupTask(instance));

        } catch (IOException e) {
            // Reached when binding fails, which is taken to mean another instance holds the port.
            // The raw args, not the normalized openPath, are forwarded, and main then returns.
            Logger.log("アプリインスタンスが既に起動中。コマンド送出。", 1);
            sendCommand(args);
        }
    }

    /**
     * サポート情報からライセンス情報を読み込み、ログに出力する。
     *
     */
    public final void closeFirstFrame()
        throws LicenseFileException, LicenseKeyException, LicenseStateException, ActivationParseException,
               ActivationVerifyException, ActivationStateException, ActivationKeyException, ActivationIoException {
        // Output mode is 1 only while the license text is logged and 2 afterwards; if initialize
        // or verify throws, the exception leaves the method before the switch to 2.
        Logger.setOutputMode((byte) 1);
        SupportInfoManager manager = new SupportInfoManager();
        // verify runs after initialize has read the support info file, and the checked exceptions
        // of both reach the caller as declared.
        manager.initialize(Logger.getSupportInfoPath());
        manager.verify();
        Logger.log("\n--- License Info from Support Info ---\n"
                 + LicenseUtil.buildLicenseText(manager, false), 1);
        Logger.setOutputMode((byte) 2);
    }

    /**
     * 試用期間の残日数を通知
     *
     */
    public final void checkTrialExpiry() {
        Logger.setBuildInfo(BuildInfo.getDefault());

        // The checked flag is cleared first; portable mode sets it again and returns at once, with
        // no dialog.
        Logger.setLicenseChecked(false);
        if (Logger.isPortableMode()) {
            Logger.setLicenseChecked(true);
            return;
        }

        MessageBundle uiMessages = Logger.getLanguageManager().getBundle().getMessages("Common/Words");
        MessageBundle uiMessages2 = Logger.getLanguageManager().getBundle().getMessages("Main/Dialogs/Words");
        String infoTitle = uiMessages.getText("情報", "Information");
        // Both dates become java.util.Date so that after and getTime can compare them; a null
        // expiration date leaves lastDate null and sends control to the expired branch.
        CalendarDate nowDate = new CalendarDate();
        Date now = nowDate.toDate();
        CalendarDate expDate = licenseManager.getExpirationDate();
        Date lastDate = null;
        if (expDate != null) {
            lastDate = expDate.toDate();
        }

        // Up to and including the expiration moment, the trial counts as running. With 5 days
        // left, 5 <= 7, so the reminder is considered; with 20 days left nothing is shown.
        if (lastDate != null
            && !now.after(lastDate)) {
            int nTrialDays = LicenseManager.daysBetween(lastDate.getTime(), now.getTime());
            Logger.log("Days to Expire: last " + nTrialDays + " days.", 3);

            if (nTrialDays <= 7) {
                // The dont-show-again choice is stored under the root prefs entry with a key that
                // includes the version, so each new version asks again.
                PrefsStore userPrefs = Logger.getUserChoices().getStore();
                PrefsEntry prefs = userPrefs.getEntry("/");
                String prefsKey = "Dialog/License/WillBeExpired/"+Logger.getVersion();
                String prefsEntry = "dontShowAgain";
                boolean dontShowDialog = prefs.getBoolean(prefsKey, null, prefsEntry);
                String messageTemplate = messages.getText("有償機能の試用期間は、あと%s日で終了となります。(%s まで)",
                                                    "AppLicenseValidity/Warnings/TrialWillBeExpired");
                if (!dontShowDialog) {
                    InfoDialog warnDialog = new InfoDialog();
                    warnDialog.setTitle(infoTitle);
                    // The template is filled with the days left first and the expiration date
                    // second.
                    warnDialog.setMessage(String.format(messageTemplate, nTrialDays, expDate.toString()));
                    warnDialog.setMode(DialogMode.CloseOnlyMode);
                    warnDialog.setDontShowAgainKey(prefs, prefsKey);
                    warnDialog.setVisible(true);
                }
            }
            return;
        } else {
            // This branch also runs when the expiration date is unknown, and then the message
            // shows "Unknown Exp. Date".
            String expMsgTemplate = messages.getText("有償機能の試用期間が終了しました。最新のフリー版で試用継続されるかPro版製品リリースまでお待ちください。(%s まで)",
                                               "AppLicenseValidity/Errors/TrialExpired");

            boolean dontShowDialog = false;
            PrefsStore userPrefs = Logger.getUserChoices().getStore();
            PrefsEntry prefs = userPrefs.getEntry("/");

            String prefsKey = "Dialog/License/Expired/"+Logger.getVersion();
            // In this branch a null prefs entry is allowed and just means the dialog is shown.
            if (prefs != null) {
                String prefsEntry = "dontShowAgain";
                dontShowDialog = prefs.getBoolean(prefsKey, null, prefsEntry);
            }
            if (!dontShowDialog) {
                InfoDialog warnDialog = new InfoDialog();
                warnDialog.setTitle(infoTitle);

                String expDateExpression = "Unknown Exp. Date";
                if (expDate != null) {
                    expDateExpression = expDate.toString();
                }

                warnDialog.setMessage(String.format(expMsgTemplate, expDateExpression));
                warnDialog.setMode(DialogMode.CloseOnlyMode);
                warnDialog.setDontShowAgainKey(prefs, prefsKey);
                warnDialog.setVisible(true);
            }
        }

        // Reached after the expired notice, whether it was shown or suppressed, and marks the
        // license check as done.
        Logger.setLicenseChecked(true);
    }

    /**
     * 合意確認ダイアログ表示
     * @param filePath 表示すべきファイルパス
     * @return 合意結果
     */
    public static boolean showAgreementDialog(String filePath) {
        EulaDialog dialog = new EulaDialog();
        // If the agreement text cannot be loaded, the dialog is never shown and the result comes
        // straight from isAgreed.
        if (dialog.loadAgreement(filePath)) {
            dialog.setLocationByPlatform(true);
            dialog.setLocationRelativeTo(null);
            // The dialog is modal, so setVisible blocks until the user answers, and isAgreed then
            // holds that answer.
            dialog.setModal(true);
            dialog.setResizable(false);
            dialog.setVisible(true);
        }
        return dialog.isAgreed();
    }

    /**
     * ユーザー設定とアプリケーション状態を保存する。
     */
    @Override
    public final void saveAppState() {
        // User choices are saved first; if that fails, the error is logged and the remaining state
        // is still written.
        try {
            Logger.getUserChoices().save();
            Logger.log("Succeeded to save user choices.", 1);
        } catch (Exception e) {
            Logger.log("*** Warning!! Failed to save user choices.", 1);
            e.printStackTrace();
        }

        // Reads the toolbar button and the state controls, so initializeFrame must have run. Any
        // nonzero state counts as true, so layout state 1 is saved as horizontal.
        appStateStore.setTouchPanelMode(touchPanelButton.isSelected());
        appStateStore.setSimpleMode((simpleControl.getState() != 0));
        appStateStore.setHorizontalLayout((layoutControl.getState() != 0));

        // The centering flag is copied only when the preferences dialog exists; otherwise the
        // store does not get it here.
        ViewAdjustDialog prefDialog = getPreferencesDialog();
        if (prefDialog != null) {
            appStateStore.setCentering(prefDialog.centerCheckBox.isSelected());
            Logger.log("appman finalize: centering of selected node:" + prefDialog.centerCheckBox.isSelected(), 1);
        }

        appStateStore.setLastOpenedDir(getLastOpenedDir());

        // The superclass save runs last, after every value has been copied into appStateStore.
        super.saveAppState();
    }

    /**
     * Passes the path check to the superclass unchanged.
     */
    @Override
    public final boolean accepts(String path) {
        boolean result = super.accepts(path);
        return result;
    }

    /**
     * フレームを保存する。失敗した場合はメッセージを表示する。
     */
    @Override
    public final boolean accept(MapFrame frame) {
        boolean result = false;
        // Any exception from the superclass save becomes a warning dialog showing the localized
        // message and a false result, so callers never see it thrown.
        try {
            result = super.accept(frame);
        } catch (Exception e) {
            String actionTitle = messages.getText("保存失敗", "File/Save/Errors/SaveFailed/Title");
            String actionFailedPrefix = messages.getText("ファイルの保存に失敗しました。(%s)",
                                                   "File/Save/Errors/SaveFailed");
            JOptionPane.showMessageDialog(null,
                                          String.format(actionFailedPrefix, e.getLocalizedMessage()),
                                          actionTitle, JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Focus goes back to the active frame's tree view only after a save that did not throw.
        if (activeFrame != null) {
            TreeViewPanel treeView = activeFrame.getView();
            treeView.requestFocus(true);
        }
        return result;
    }

    /**
     * ウィンドウが選択された際に、アクティブフレームとして設定し表示コントロールを同期する
     * @param desktopFrame ウィンドウフレーム
     *
     */
    @Override
    public final synchronized void select(MapFrame desktopFrame) {
        // The method is synchronized, so selections are handled one at a time; activeFrame is set
        // after the superclass has handled the selection.
        super.select(desktopFrame);
        activeFrame = desktopFrame;
        TreeViewPanel treeView = desktopFrame.getView();
        if (treeView != null) {
            // Touch-panel mode follows the toolbar button for every selected frame, even when the
            // model checks below return early.
            treeView.setTouchPanelMode(touchPanelButton.isSelected());
            DiagramView diagram = activeFrame.getModel();
            if (diagram == null) {
                return;
            }
            ZoomStyle options = diagram.getOptions();
            if (options == null) {
                return;
            }

            // A frame flagged autoLayout gets the simple and layout controls reset and takes the
            // dialog's centering checkbox as its smartScroll. The flag is then cleared, so the
            // next selection copies the frame's options into the controls instead.
            if (activeFrame.autoLayout) {
                simpleControl.reset();
                layoutControl.reset();
                ViewAdjustDialog prefDialog = this.getPreferencesDialog();
                if (prefDialog != null) {
                    options.smartScroll = prefDialog.centerCheckBox.isSelected();
                }
                activeFrame.autoLayout = false;
            } else {
                // Here options.simpleMode true maps to state 1, and horizontal true maps to state
                // 1.
                simpleControl.setState((options.simpleMode) ? 1 : 0);
                layoutControl.setState((options.horizontal) ? 1 : 0);

                // setSmartScroll inverts its argument, so passing !smartScroll leaves the
                // centering checkbox equal to options.smartScroll.
                setSmartScroll(!options.smartScroll);
            }
        }
    }

    /**
     * 保存済みのアプリケーション状態を表示コントロールへ反映する
     *
     */
    @Override
    public final void loadMessages() {
        // Restores saved view state into the controls. The touch button is restored only when
        // Logger.isFeatureEnabled((byte) 70) is true and is disabled otherwise.
        if (Logger.isFeatureEnabled((byte) 70)) {
            touchPanelButton.setSelected(appStateStore.isTouchPanelMode());
        } else {
            touchPanelButton.setEnabled(false);
        }

        boolean activeState;
        activeState = appStateStore.isSimpleMode();
        // true restores state 1 and false restores state 0, the same mapping saveAppState writes
        // back.
        simpleControl.setState((activeState) ? 1 : 0);

        activeState = appStateStore.isHorizontalLayout();
        layoutControl.setState((activeState) ? 1 : 0);

        Logger.log("appman init: centering of selected node:" + appStateStore.isCentering(), 1);
        // Because setSmartScroll inverts its argument, the centering checkbox ends up equal to the
        // saved centering value.
        setSmartScroll(!appStateStore.isCentering());

        setLastOpenedDir(appStateStore.getLastOpenedDir());

        // The superclass part runs after these controls are set.
        super.loadMessages();
    }

    /**
     * 詳細設定ダイアログの中央寄せチェックを更新する
     * @param activeState スマートスクロール有効
     *
     */
    private void setSmartScroll(boolean activeState) {
        // Does nothing while the preferences dialog does not exist. The checkbox gets the inverse
        // of the argument: false selects it and true clears it.
        ViewAdjustDialog prefDialog = getPreferencesDialog();
        if (prefDialog != null) {
            Logger.log("view detail dlg: set: smartScrollEnabled:" + activeState, 1);
            prefDialog.centerCheckBox.setSelected(!activeState);
        }
    }

    @Override
    public final void putValue2(String key, String value) {
        // Unknown keys are ignored. The three state keys parse value as an integer and pass the
        // result straight to setState, so non-numeric text reaches the control as whatever
        // parseIntOrMinusOne returns.
        switch (key) {
        case "pers":
        {
            int stateValue = TextUtils.parseIntOrMinusOne(value);
            perspectiveControl.setState(stateValue);
        }
        // This log line sits outside the inner block but still runs only for the "pers" key.
        Logger.log("perspective:" + value, 1);
        break;
        case "simple":
        {
            int stateValue = TextUtils.parseIntOrMinusOne(value);
            simpleControl.setState(stateValue);
        }
        break;
        case "layoutHorizontal":
        {
            int stateValue = TextUtils.parseIntOrMinusOne(value);
            layoutControl.setState(stateValue);
        }
        break;
        case "centeringSelectedObjInFrame":
        {
            boolean activeState = false;
            // Only "true", in any letter case, counts as on, and value must be non-null for this
            // key. After the double inversion, the checkbox is selected exactly when value is
            // true.
            if (value.equalsIgnoreCase("true")) {
                activeState = true;
            }
            setSmartScroll(!activeState);
        }
        break;
        }
    }

    /**
     * The object acts as its own child preference node.
     */
    @Override
    public final PreferenceValue getChildren() {
        return this;
    }

    /**
     * ヘルプ／バージョン情報表示メニュー選択時
     *
     */
    public final void showAboutDialog() {
        // The dialog and its text are built once and reused, so later license or mode changes do
        // not appear in the text.
        if (aboutDialog == null) {
            aboutDialog = new AboutDialog((byte) 0);
            aboutDialog.setSize(412, 570);
            aboutDialog.setResizable(false);
            String features = "";
            CalendarDate calendarDate = null;
            String dateString = "";
            calendarDate = licenseManager.getExpirationDate();
            if (calendarDate != null) {
                dateString = calendarDate.toDateString();
            }
            // Portable mode wins; otherwise only full versions whose text contains "Free" show the
            // trial end date. A missing expiration date leaves dateString empty.
            if (dateString != null) {
                if (Logger.isPortableMode()) {
                    features = "\n "+ menuMessages.getText("ポータブルモード実行中（試用できる有償版機能はありません）",
                                                    "Help/AppInfo/Dialogs/AboutDialog/PortableMode");
                } else if (Logger.getFullVersion().contains("Free")) {
                    features = String.format("\n"+ menuMessages.getText(" 有償機能試用期間： \uff5e%s まで",
                                                                  "Help/AppInfo/Dialogs/AboutDialog/EndOfTrial"),
                                             dateString);
                }
            }
            aboutDialog.textArea.setText(
                "Strategy 4 Survival TreeViews(TM) "
                + Logger.getFullVersion()
                + " " + "Ver.1.44 b1  for " + Logger.getPlatformName()
                + "\r\nDesigned & Developed by Alex Sample.\r\n"
                + "(C)2013-2021 A.Sample/Acme Labs All Rights Reserved. "
                + " \r\n"
                + features
                + "\r\n User=" + Logger.getUserName() + ", LockPort=" + Logger.getLockPort());
            // The dialog is undecorated with a fully transparent background; Swing allows
            // setUndecorated only before the dialog is first displayed, and this block runs only
            // then.
            aboutDialog.setUndecorated(true);
            aboutDialog.setBackground(new Color(0, 0, 0, 0));
        }
        // The dialog is placed over the main frame on every call, not only the first.
        aboutDialog.setLocationRelativeTo(mainFrame);
        // The fade animator starts before the dialog is shown, and where translucency is supported
        // the opacity is first set to 0, so the dialog appears fully transparent when it becomes
        // visible.
        MiniToolAnimator animator = new MiniToolAnimator(100, aboutDialog);
        animator.setSteps(30);
        animator.setAlphaStep(0.01f);
        animator.start();
        if (DrawingUtils.isOpacitySupported()) {
            aboutDialog.setOpacity(0);
        }
        aboutDialog.setVisible(true);
    }

    /**
     * 現在のファイルを日付つきの名前でバックアップする。
     *
     */
    public final void backupFile() {
        // Acts only for an active frame whose file exists on disk, so maps that were never saved
        // produce no backup and no message.
        if (activeFrame != null) {
            String dataPath = activeFrame.filePath;
            if (dataPath != null && PathUtil.exists(dataPath)) {
                // The backup sits beside the original: plan.tvm becomes plan__<stamp>.tvm in the
                // same folder, where the stamp is TextUtils.formatFileStamp of the current time.
                String fileName = PathUtil.getFolderPath(dataPath) + PathUtil.getBaseName(dataPath) + "__"
                                  + TextUtils.formatFileStamp(new Date()) + ".tvm";
                MapDocument paperDoc = new MapDocument();
                try {
                    // Only the first model's working map is written, and the document is marked
                    // modified before saveAs.
                    paperDoc.setWorkingMap(activeFrame.getModels().get(0).getWorkingMap());
                    paperDoc.setModified(true);
                    paperDoc.saveAs(fileName);
                    paperDoc.saveAndClose();
                    // Both success and failure are reported in a message dialog with fixed
                    // Japanese texts that do not come from the bundles.
                    Logger.showMessage("バックアップ完了：" + fileName, "バックアップ結果");
                } catch (Exception e) {
                    Logger.showMessage("バックアップ失敗：" + fileName
                                             + " (" + e.getLocalizedMessage() + ")", "バックアップ結果");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 言語設定に基づきUIメッセージを読み込む。失敗した場合は終了する。
     *
     */
    private void loadLanguage() {
        PrefsManager prefsManager = Logger.getLanguageManager();
        try {
            // Loads the bundle for the current language; only the menu and panel bundles are
            // null-checked before use.
            prefsManager.load(Logger.getLanguage());
            PrefsBundle prefsBundle = prefsManager.getBundle();
            menuMessages = prefsBundle.getMessages("/Main/Desktop/MenuBar/");
            panelMessages = prefsBundle.getMessages("/Main/Desktop/Panels");
            messages = prefsBundle.getMessages("/Messages/");
            if (menuMessages != null && panelMessages != null) {
                // The base path is set on the menu bundle alone.
                menuMessages.setBasePath("./");
            } else {
                throw new UiLoadException("Can't load ui message setting");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.showMessage("Fatal Error: Failed Language Environment Setting(" + Logger.getLanguage() + ").  " + e.getMessage(), "Fatal Error.");
            // Any failure shows a fatal message and ends the JVM with status 1, because the window
            // cannot be built without these texts.
            System.exit(1);
        }
    }

    /**
     * EULAのアーカイブファイルを読み込む。
     * @return EULAファイル内容
     */
    public static String readEulaArchive() {
        // The user home string is joined directly, with no separator added, so it must already end
        // with one for the path to land inside it.
        String path = Logger.getUserHome() + ".s4s/system/docs/EULA.txt.a";
        return Logger.readText(path);
    }

    /**
     * EULAファイルを読み込む。
     * @return EULA内容
     */
    public static String readEula() {
        // Uses the same location rule as readEulaArchive, without the .a suffix.
        String path = Logger.getUserHome() + ".s4s/system/docs/EULA.txt";
        return Logger.readText(path);
    }

    /**
     * アップデート確認処理。
     *
     */
    public final void checkForUpdates() {
        // The update-check setting is checked before any parsing or any task is queued.
        if (!SettingsDialog.isUpdateCheckEnabled()) {
            Logger.log("Skip Update Check by user's choice.", 1);
            return;
        }
        // For the version text "1.44 b1 ", group 1 is "1.44", the space after it matches the plain
        // alternative so group 4 is null, and group 5 is "1"; that sends the code down the
        // non-beta branch.
        Pattern p = Pattern.compile("((\\d|\\.)+)((b)\\s|\\s)b(\\d+)\\s.*");
        String ver;
        Logger.log("Local App Ver.=" + (ver = Logger.getVersion()), 1);
        Matcher matcher = p.matcher(ver);
        matcher.find();
        float localAppMgrVer = 0;
        String localAppMgrVerPersed = matcher.group(1);
        String betaStr = matcher.group(4);
        String localAppVerPersed;
        boolean isBeta = false;
        if (betaStr != null && betaStr.equals("b")) {
            isBeta = true;
            localAppVerPersed = matcher.group(2);
        } else {
            localAppVerPersed = matcher.group(5);
        }
        Logger.log("LocalAppMgrVer=" + localAppMgrVerPersed + " LocalAppVer=" + localAppVerPersed , 1);
        if (localAppVerPersed != null && localAppMgrVerPersed != null) {
            localAppMgrVer = TextUtils.parseFloat(localAppMgrVerPersed);
            // A negative parse result is treated as 0.
            int localAppVer = -1;
            if ((localAppVer = TextUtils.parseIntOrMinusOne(localAppVerPersed)) < 0) {
                localAppVer = 0;
            }
            // Trace for 1.44 and 1: round(1.44 × 100000) gives 144000, adding 1 gives 144001, and
            // a non-beta build adds 500, giving 144501.
            int localMgrVerPersed = Math.round(localAppMgrVer * 100000);
            Logger.log("localMgrVerPersed:" + localMgrVerPersed, 1);
            int localMergedVer = localMgrVerPersed + localAppVer;
            if (!isBeta) {
                localMergedVer += 500;
            }
            Logger.log("local Merged Ver = " + localMergedVer, 1);
            // The query string carries the platform, the URL-encoded version, the fixed ld value
            // NONE, the app language and the default locale.
            String localerCode = Locale.getDefault().toString();
            String licenseType = "";
            if (Logger.isLinux()) {
                licenseType = "Linux";
            } else if (Logger.isWindows()) {
                licenseType = "Windows";
            } else if (Logger.isMacOS()) {
                licenseType = "MacOS";
            }
            String localLastVersion = "NONE";
            String encodedLocalVer = TextUtils.urlEncode(Logger.getVersion());
            String ReferLangInfo = "?lp=" + licenseType + "&ver=" + encodedLocalVer + "&ld=" + localLastVersion + "&al=" + Logger.getLanguage() + "&ll=" + localerCode;
            // The check itself is handed to VersionCheckTask on the event thread, together with
            // the query string and the merged number.
            SwingUtilities.invokeLater(new VersionCheckTask(this, ReferLangInfo, localMergedVer));
        }
    }

    /**
     * Eulaダイアログ表示
     *
     */
    public static void showEulaDialog() {
        // Reads the same EULA file as readEula, under the same rule that the user home string must
        // end with a separator.
        String eulaStr = Logger.readText(Logger.getUserHome() + ".s4s/system/docs/EULA.txt");
        TextAreaDialog textArea = new TextAreaDialog();
        textArea.setTitle(Logger.getLanguageManager().getBundle().getMessages("/Main/Desktop/MenuBar/").getText("合意済契約", "Help/LicenseAgreement"));
        textArea.showText(PathUtil.toDisplayText(eulaStr));
        // The dialog is always on top and modal, so setVisible blocks the caller until it is
        // closed.
        textArea.setAlwaysOnTop(true);
        textArea.setModal(true);
        // The size scales with Logger.getScale(): at 1.5 the dialog is 720 × 600, and the int
        // casts drop any fraction.
        float magni = Logger.getScale();
        textArea.setBounds(0, 0, (int) (480 * magni), (int) (400 * magni));
        textArea.setLocationRelativeTo(null);
        textArea.hideCopyButton(false);
        textArea.setVisible(true);
    }

    /**
     * フレームタイトルにファイル名を反映させる
     *
     */
    public final void updateTitle() {
        // The title is the product name, the full version and the file-name part of fileName; with
        // the default value it ends in " - untitled.tvm".
        mainFrame.setTitle("Strategy 4 Survival TreeViews " + Logger.getFullVersion() + " - " + PathUtil.getFileName(fileName));
    }

    /**
     * 設定画面を開くキーを処理する
     * @param key キー
     *
     */
    @Override
    public final void removeKey(String key) {
        // Only the "/OpenConfig/Network" key has an effect: it opens the settings dialog on the
        // Network tab. Every other key is ignored.
        switch (key) {
        case "/OpenConfig/Network":
            openNetworkDialog("Network");
            break;
        }
    }

    /**
     * 設定ダイアログを表示する
     * @param initialTab 選択するタブ
     *
     */
    public final void openNetworkDialog(String initialTab) {
        // The settings dialog is created once for the main frame and reused; later calls only
        // rebind the viewer, select a tab and show it.
        if (networkDialog == null) {
            networkDialog = new SettingsDialog(mainFrame, true);
            networkDialog.setSize(610, 410);
        }
        // The tree viewer is rebound to the active frame on each open; with no active frame, the
        // previous binding stays.
        if (activeFrame != null) {
            networkDialog.setTreeViewer(activeFrame.getModel());
        }
        networkDialog.setLocationRelativeTo(mainFrame);
        // The tab is selected before setVisible, so the dialog opens on it.
        networkDialog.selectTab(initialTab);
        networkDialog.setVisible(true);
    }

    /**
     * シンプル表示を切り替える
     */
    @Override
    public final void onToggleSimple() {
        // These guards stop the toggle when there is no frame, model or options, so the control
        // never advances without a view behind it.
        if (activeFrame == null) {
            return;
        }
        DiagramView diagram = activeFrame.getModel();
        if (diagram == null) {
            return;
        }
        ZoomStyle options = diagram.getOptions();
        if (options == null) {
            return;
        }

        // Advancing the control is the whole action; the options are read only to check that they
        // exist.
        simpleControl.next();

        // Focus goes back to the tree view after the toolbar action.
        TreeViewPanel treeView = activeFrame.getView();
        treeView.requestFocus(true);
    }

    /**
     * ツリーの向きを切り替える
     */
    @Override
    public final void onToggleLayout() {
        if (activeFrame == null) {
            return;
        }
        // Uses the same guard chain as onToggleSimple, but this log line is written before the
        // model checks.
        Logger.log("toggle-Layout", 1);
        DiagramView diagram = activeFrame.getModel();
        if (diagram == null) {
            return;
        }
        ZoomStyle options = diagram.getOptions();
        if (options == null) {
            return;
        }
        // State 0 shows the vertical icon and state 1 the horizontal one, as wired in
        // initializeFrame.
        layoutControl.next();

        TreeViewPanel treeView = activeFrame.getView();
        treeView.requestFocus(true);
    }

    /**
     * 遠近の強弱を切り替える
     */
    @Override
    public final void onTogglePerspective() {
        if (activeFrame == null) {
            return;
        }
        DiagramView diagram = activeFrame.getModel();
        if (diagram == null) {
            return;
        }
        ZoomStyle options = diagram.getOptions();
        if (options == null) {
            return;
        }

        // Cycles through the three perspective states wired in initializeFrame.
        perspectiveControl.next();

        TreeViewPanel treeView = activeFrame.getView();
        treeView.requestFocus(true);
    }

    /**
     * 近視眼モード選択
     */
    @Override
    public final void onNearSighted() {
        if (activeFrame == null) {
            return;
        }
        Logger.log("NEARSIGHTED", 3);
        DiagramView diagram = activeFrame.getModel();
        ZoomStyle options = diagram.getOptions();
        // The control advances before its state is read, so the preset applied is the one for the
        // new state: state 0 sets levels 1, 10, 2 and state 1 sets 2, 10, 3. Any other state
        // leaves the levels as they were.
        nearSightedControl.next();
        switch (nearSightedControl.getState()) {
        case 0:
            options.enabled = true;
            options.minLevel = 1;
            options.midLevel = 10;
            options.maxLevel = 2;
            break;
        case 1:
            options.enabled = true;
            options.minLevel = 2;
            options.midLevel = 10;
            options.maxLevel = 3;
            break;
        }
        // refresh runs once, after all the level fields have been written.
        options.refresh();
        TreeViewPanel treeView = activeFrame.getView();

        // 現在の選択ノードを保持し、同じ位置に表示されるよう調整する
        GraphNode selectedNode = treeView.getSelectedNode();
        treeView.requestFocus(true);

        // When a node is selected, it is selected again, the view is refreshed and repainted, and
        // the node is centered so it stays in view under the new levels. Without a selection, only
        // the frame is repainted.
        if (selectedNode != null) {
            Logger.log("adjust selected node to keep same location.", 1);
            treeView.mapModel.selectNode(selectedNode);
            treeView.refreshView();
            treeView.mapModel.paintNodes(null, true);
            treeView.centerNode(null);
        }
        activeFrame.repaint();
    }

    /**
     * 鳥瞰モード選択
     */
    @Override
    public final void onBirdView() {
        if (activeFrame == null) {
            return;
        }
        Logger.log("BIRDVIEW", 3);
        DiagramView diagram = activeFrame.getModel();
        ZoomStyle options = diagram.getOptions();
        // Presets after advancing: state 0 sets levels 2, 5, 3 and state 1 sets 3, 5, 3.
        birdViewControl.next();
        switch (birdViewControl.getState()) {
        case 0:
            options.enabled = true;
            options.minLevel = 2;
            options.midLevel = 5;
            options.maxLevel = 3;
            break;
        case 1:
            options.enabled = true;
            options.minLevel = 3;
            options.midLevel = 5;
            options.maxLevel = 3;
            break;
        }
        options.refresh();
        TreeViewPanel treeView = activeFrame.getView();

        // 現在の選択ノードを保持し、同じ位置に表示されるよう調整する
        GraphNode selectedNode = treeView.getSelectedNode();
        treeView.requestFocus(true);

        if (selectedNode != null) {
            Logger.log("adjust selected node to keep same location.", 1);
            treeView.mapModel.selectNode(selectedNode);
            treeView.refreshView();
            // Unlike onNearSighted, the model is marked dirty before paintNodes.
            treeView.mapModel.dirty = true;
            treeView.mapModel.paintNodes(null, true);
            treeView.centerNode(null);
        }
        // Sibling offsets are reset whether or not a node was selected, with both flags false.
        treeView.resetSiblingOffset(false, false);
        activeFrame.repaint();
    }

    /**
     * 透視図モード選択
     */
    @Override
    public final void onPerspective() {
        if (activeFrame == null) {
            return;
        }
        DiagramView diagram = activeFrame.getModel();
        ZoomStyle options = diagram.getOptions();
        // Sets fixed levels 100, 200 and 1000 with perspective on; no control is cycled to choose
        // them.
        options.enabled = true;
        options.perspective = true;
        options.minLevel = 100;
        options.midLevel = 200;
        options.maxLevel = 1000;
        options.refresh();
        TreeViewPanel treeView = activeFrame.getView();
        treeView.requestFocus(true);

        // 現在の選択ノードを保持し、同じ位置に表示されるよう調整する
        GraphNode selectedNode = treeView.getSelectedNode();
        if (selectedNode != null) {
            Logger.log("adjust selected node to keep same location.", 1);
            treeView.mapModel.selectNode(selectedNode);
            treeView.refreshView();
            treeView.mapModel.dirty = true;
            treeView.mapModel.paintNodes(null, true);
            treeView.centerNode(null);
        }
        // The second flag is true here, unlike in onBirdView.
        treeView.resetSiblingOffset(false, true);
        activeFrame.repaint();
        Logger.log("PERSPECTIVE", 3);
        // The control is forced to state 2, its last entry, whose tooltip is the
        // strong-perspective one.
        perspectiveControl.setState(2);
    }

    /**
     * スマートスクロールを切り替える
     */
    @Override
    public final void onToggleSmartScroll() {
        if (activeFrame == null) {
            return;
        }
        DiagramView diagram = activeFrame.getModel();
        ZoomStyle options = diagram.getOptions();
        // Flips the active frame's smartScroll and refreshes the options before the new value is
        // copied into the checkbox.
        options.smartScroll = !options.smartScroll;
        options.refresh();
        TreeViewPanel treeView = activeFrame.getView();

        ViewAdjustDialog prefDialog = this.getPreferencesDialog();
        if (prefDialog != null) {
            // The checkbox is set straight to smartScroll, the same relation select produces
            // through setSmartScroll.
            prefDialog.centerCheckBox.setSelected(options.smartScroll);
        }

        // Only the view is refreshed; no node is recentered.
        treeView.refreshView();

        Logger.log("Toggled scroll mode: smart scroll:" + !options.smartScroll, 1);
    }

    /**
     * 位置入力欄にフォーカスがある場合は false を返す。
     */
    @Override
    public final boolean isRoot() {
        // Returns false only while the location field exists and holds keyboard focus; otherwise
        // it returns true.
        if ((locationField != null)
            && (locationField.hasFocus())) {
            return false;
        }
        return true;
    }

    /**
     * 位置入力欄にフォーカスを移す
     *
     */
    private void focusLocationField() {
        // initializeFrame queues this call with invokeLater, so it runs after the frame has been
        // packed.
        locationField.requestFocusInWindow();
    }

    /**
     * メインウィンドウとツールバー、メニューを構築する。
     * @param app アプリケーション
     */
    static void initializeFrame(S4SApp app) {
        // loadLanguage must have run first, because the tooltips and menus below read
        // panelMessages and menuMessages.
        app.mainFrame = new AppFrame(app);
        app.mainFrame.addComponentListener(new FrameComponentListener(app));
        // The root, content, glass and layered panes all get a fully transparent background, and
        // the root pane is made non-opaque.
        app.mainFrame.getRootPane().setBackground(new Color(0, 0, 0, 0));
        app.mainFrame.getRootPane().setOpaque(false);
        app.mainFrame.getContentPane().setBackground(new Color(0, 0, 0, 0));
        app.mainFrame.getGlassPane().setBackground(new Color(0, 0, 0, 0));
        app.mainFrame.getLayeredPane().setBackground(new Color(0, 0, 0, 0));
        app.mainFrame.addWindowListener(new FrameWindowListener(app));
        String javaVersion = System.getProperty("java.version");
        Logger.log("JavaSMgrVer=" + javaVersion, 1);
        // Takes the text before any '-' and then before the first '.': "1.8.0_292" gives 1,
        // "17.0.1" gives 17 and "11-ea" gives 11.
        int javaMajorVersion = TextUtils.parseInt(javaVersion.split("-")[0].split("\\.")[0]);
        Logger.log("JavaMgrVer=" + javaMajorVersion, 1);
        if (Logger.isMacOS()) {
            String className = "";
            try {
                // Versions above 8 use one macOS helper class and versions up to 8 the other. Both
                // are loaded by name, and setupFrameForMacSpecific is called through reflection,
                // so neither class is referenced unless running on macOS.
                if (javaMajorVersion > 8) {
                    className = "com.solnonia.s4s.TWMMacOSDepends";
                } else {
                    className = "com.solnonia.s4s.TWMMacOSDependsOldJava8";
                }
                Class<?> dependsClass = Class.forName(className);
                Method method = dependsClass.getMethod("setupFrameForMacSpecific", S4SApp.class);
                method.invoke(null, app);
            } catch (Exception e) {
                Logger.showMessage("Failed to init for MacOS.(" + e.getMessage() + ")\n className=" + className
                        + "\n JavaMV:" + javaMajorVersion + "\n " + Arrays.toString(e.getStackTrace()), "Error");
                e.printStackTrace();
            }
        }
        app.mainFrame.addWindowStateListener(new FrameWindowStateListener(app));
        app.mainFrame.setIconImage(DrawingUtils.getAppIconImage());
        // These bounds are set first, but pack further down resizes the frame to its preferred
        // size.
        app.mainFrame.setBounds(100, 100, 982, 719);
        // Closing the window does nothing by itself; any close handling must come from the
        // listeners registered above.
        app.mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        app.updateTitle();
        JPanel eastPanel = new JPanel();
        app.mainFrame.getContentPane().add(eastPanel, BorderLayout.EAST);
        // The controller and the frame list are created here, so code that uses them has to run
        // after initializeFrame.
        app.treeViewController = new TreeViewController();
        app.treeViewController.setApplication(app);
        app.treeViewController.setFrame(app.mainFrame);
        app.frameList = new ArrayList<>();
        eastPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        // 表示操作ツールバー
        JToolBar viewToolBar = new JToolBar();
        // The view toolbar is 36 pixels wide, and the PAGE_AXIS box layout stacks its buttons top
        // to bottom in the order they are added.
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
        plusButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/plus32.png"));
        JButton minusButton = new JButton("");
        viewPanel.add(minusButton);
        minusButton.setBorderPainted(false);
        minusButton.addActionListener(new MinusButtonListener(app));
        minusButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/minus32.png"));
        viewPanel.add(new JSeparator());
        JButton entireButton = new JButton("");
        viewPanel.add(entireButton);
        entireButton.setBorderPainted(false);
        entireButton.addActionListener(new EntireModeListener(app));
        entireButton.setToolTipText(app.panelMessages.getText("俯瞰（全てを表示）",
                "ViewControl/EntireMode"));
        entireButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/earth32.png"));
        app.birdViewButton = new JButton("");
        viewPanel.add(app.birdViewButton);
        app.birdViewButton.setBorderPainted(false);
        app.birdViewButton.addActionListener(new BirdViewListener(app));
        app.birdViewButton.setToolTipText(app.panelMessages.getText("鳥瞰（適度な絞り込み）",
                "ViewControl/BirdViewMode"));
        app.birdViewButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/eagle32.png"));
        app.nearSightedButton = new JButton("");
        viewPanel.add(app.nearSightedButton);
        // This button reacts through a mouse listener, not an action listener.
        app.nearSightedButton.addMouseListener(new NearSightedMouseListener(app));
        app.nearSightedButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighted32.png"));
        app.nearSightedButton.setToolTipText(app.panelMessages.getText("近視眼(視界を制限)",
                "ViewControl/NearSightedMode"));
        app.nearSightedButton.setBorderPainted(false);
        app.simpleButton = new JButton("");
        app.simpleButton.addActionListener(new SimpleModeListener(app));
        app.simpleButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/simple_off32.png"));
        app.simpleButton.setToolTipText(app.panelMessages.getText("シンプル・標準表示切替え",
                "ViewControl/SimpleMode"));
        app.simpleButton.setBorderPainted(false);
        viewPanel.add(app.simpleButton);
        // perspectiveButton is created here but added to the panel after layoutButton, so it
        // appears below it.
        app.perspectiveButton = new JButton("");
        app.perspectiveButton.addActionListener(new PerspectiveListener(app));
        viewPanel.add(new JSeparator());
        app.layoutButton = new JButton("");
        app.layoutButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/horiz32.png"));
        app.layoutButton.setBorderPainted(false);
        viewPanel.add(app.layoutButton);
        app.layoutButton.addActionListener(new LayoutModeListener(app));
        app.layoutButton.setToolTipText(app.panelMessages.getText("ツリーの向き", "ViewControl/LayoutMode"));
        app.perspectiveButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/pers_str32.png"));
        app.perspectiveButton.setToolTipText(app.panelMessages.getText("遠近強弱切り替え",
                "ViewControl/PerspectiveIntensity"));
        app.perspectiveButton.setBorderPainted(false);
        viewPanel.add(app.perspectiveButton);

        // 状態を切り替えるボタンの制御
        app.layoutControl = new LayoutStateControl(app, 0, 1);
        app.layoutControl.setIcons(new Icon[]{DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/vert32.png"),
                DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/horiz32.png")});
        app.layoutControl.setToolTips(new String[]{app.panelMessages.getText("垂直ツリー", "ViewControl/LayoutMode/Vertical"),
                app.panelMessages.getText("水平ツリー", "ViewControl/LayoutMode/Horizontal")});
        app.layoutControl.setButton(app.layoutButton);
        // The perspective control has three states, so its icon and tooltip arrays each hold three
        // entries in state order.
        app.perspectiveControl = new PerspectiveStateControl(app, 0, 2);
        app.perspectiveControl.setIcons(new Icon[]{DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/pers_weak32.png"),
                DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/pers_str32.png"),
                DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/pers_vstr32.png")});
        app.perspectiveControl.setToolTips(new String[]{app.panelMessages.getText("遠近なし", "ViewControl/PerspectiveIntensity/None"),
                app.panelMessages.getText("遠近（弱）", "ViewControl/PerspectiveIntensity/Standard"),
                app.panelMessages.getText("遠近（強）", "ViewControl/PerspectiveIntensity/Strong")});
        app.perspectiveControl.setButton(app.perspectiveButton);
        app.simpleControl = new SimpleStateControl(app, 0, 1);
        app.simpleControl.setIcons(new Icon[]{DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/simple_off32.png"),
                DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/simple_on32.png")});
        app.simpleControl.setToolTips(new String[]{app.panelMessages.getText("標準表示", "ViewControl/SimpleMode/Standard"),
                app.panelMessages.getText("シンプル表示", "ViewControl/SimpleMode/Simple")});
        app.simpleControl.setButton(app.simpleButton);
        app.birdViewControl = new BirdViewStateControl(app, 0, 1);
        app.birdViewControl.setIcons(new Icon[]{DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/eagle32.png"),
                DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/eagles32.png")});
        app.birdViewControl.setToolTips(new String[]{app.panelMessages.getText("鳥瞰（適度な絞り込み）強",
                "ViewControl/BirdViewMode/Strong"),
                app.panelMessages.getText("鳥瞰（適度な絞り込み）弱",
                "ViewControl/BirdViewMode/Standard")});
        app.birdViewControl.setButton(app.birdViewButton);
        // The near-sighted control is a plain StateControl; onNearSighted reads its state back to
        // pick a preset.
        app.nearSightedControl = new StateControl(0, 1);
        app.nearSightedControl.setIcons(new Icon[]{DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighted32.png"),
                DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/nearsighteds32.png")});
        app.nearSightedControl.setToolTips(new String[]{app.panelMessages.getText("近視眼（情報量小）",
                "ViewControl/NearSightedMode/Strong"),
                app.panelMessages.getText("近視眼（情報量中）弱",
                "ViewControl/NearSightedMode/Standard")});
        app.nearSightedControl.setButton(app.nearSightedButton);

        JButton fitButton = new JButton("");
        fitButton.addActionListener(new FitMapListener(app));
        JButton centeringButton = new JButton("");
        centeringButton.addActionListener(new CenteringListener(app));
        centeringButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/centering32.png"));
        centeringButton.setToolTipText(app.panelMessages.getText("選択ノードを画面中央に",
                "ViewControl/Centering"));
        centeringButton.setBorderPainted(false);
        viewPanel.add(centeringButton);
        fitButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/zoomfit32.png"));
        fitButton.setToolTipText(app.panelMessages.getText("全体を表示", "ViewControl/FitMap"));
        fitButton.setBorderPainted(false);
        viewPanel.add(fitButton);
        JButton previewButton = new JButton("");
        previewButton.addActionListener(new PreviewListener(app));
        previewButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/preview32.png"));
        previewButton.setToolTipText(app.panelMessages.getText("縮小全体プレビュー", "ViewControl/Preview"));
        previewButton.setBorderPainted(false);
        viewPanel.add(previewButton);
        // Preview is enabled only when the feature check passes; the pro test that follows can
        // only disable it.
        previewButton.setEnabled(Logger.isFeatureEnabled((byte) 70));
        if (!Logger.isProAvailable()) {
            previewButton.setEnabled(false);
        }
        JButton scheduleButton = new JButton("");
        scheduleButton.addActionListener(new ScheduleViewListener(app));
        scheduleButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/tasksch32.png"));
        scheduleButton.setToolTipText(app.menuMessages.getText("タスクスケジュールの表示",
                "Window/SchedulesView"));
        // The schedule button depends only on the feature check, not on pro availability.
        scheduleButton.setEnabled(Logger.isFeatureEnabled((byte) 70));
        scheduleButton.setBorderPainted(false);
        viewPanel.add(scheduleButton);
        app.touchPanelButton = new JButton("");
        viewPanel.add(app.touchPanelButton);
        app.touchPanelButton.addActionListener(new TouchPanelListener(app));
        app.touchPanelButton.setSelectedIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/touchp_on32.png"));
        app.touchPanelButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/touchp_off32.png"));
        app.touchPanelButton.setToolTipText(app.panelMessages.getText("タッチパネルモード",
                "ViewControl/TouchPanelMode"));
        app.touchPanelButton.setSize(32, 32);
        app.touchPanelButton.setBorderPainted(false);
        app.touchPanelButton.setEnabled(Logger.isFeatureEnabled((byte) 70));
        if (!Logger.isProAvailable()) {
            app.touchPanelButton.setEnabled(false);
        }
        // The settings button is added but disabled and hidden, though it still appears in the
        // focus order below.
        JButton settingsButton = new JButton("");
        viewPanel.add(settingsButton);
        settingsButton.setEnabled(false);
        settingsButton.setVisible(false);
        settingsButton.setIcon(new ImageIcon(S4SApp.class.getResource("/jp/or/solnonia/common/resources/icons/gear32.png")));
        settingsButton.setToolTipText("設定");
        settingsButton.setBorderPainted(false);
        JButton detailButton = new JButton("詳細");
        // The text button is added and wired only when the language string contains "ja";
        // otherwise it is created but never shown.
        if (Logger.getLanguage().contains("ja")) {
            viewPanel.add(detailButton);
            detailButton.addActionListener(new DetailButtonListener(app));
            detailButton.setVerticalAlignment(SwingConstants.TOP);
        }
        JSeparator separator = new JSeparator();
        viewPanel.add(separator);
        // Sets a fixed focus order for the view panel's main buttons.
        viewPanel.setFocusTraversalPolicy(new OrderedFocusTraversalPolicy(new Component[]{plusButton, minusButton,
                entireButton, app.birdViewButton, app.nearSightedButton, app.touchPanelButton, settingsButton,
                detailButton, separator}));

        // ファイル操作ツールバー
        JToolBar mainToolBar = new JToolBar();
        mainToolBar.setPreferredSize(new Dimension(46, 400));
        mainToolBar.setOrientation(SwingConstants.VERTICAL);
        app.mainFrame.getContentPane().add(mainToolBar, BorderLayout.WEST);
        // The desktop pane fills the center, and both its manager and the pane itself hold a
        // reference to the app.
        app.desktopPane = new MapDesktopPane();
        app.mainFrame.getContentPane().add(app.desktopPane, BorderLayout.CENTER);
        AppDesktopManager desktopManager = new AppDesktopManager();
        desktopManager.app = app;
        app.desktopPane.setDesktopManager(desktopManager);
        ((MapDesktopPane) app.desktopPane).setController(app);
        ((MapDesktopPane) app.desktopPane).initialize();
        JPanel filePanel = new JPanel();
        filePanel.setPreferredSize(new Dimension(46, 200));
        mainToolBar.add(filePanel);
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.PAGE_AXIS));
        // The file toolbar stacks new, open, save and export, then search, undo and history, in a
        // 46-pixel panel on the west side.
        JButton newButton = new JButton("");
        newButton.addActionListener(new NewMapListener(app));
        newButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/newdoc32.png"));
        newButton.setToolTipText(app.panelMessages.getText("新規マップ作成", "MainControl/New"));
        newButton.setBorderPainted(false);
        filePanel.add(newButton);
        JButton openButton = new JButton("");
        filePanel.add(openButton);
        openButton.setBorderPainted(false);
        openButton.addActionListener(new OpenFileListener(app));
        openButton.setToolTipText(app.panelMessages.getText("ファイルを開く", "MainControl/Open"));
        openButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/openfolder32.png"));
        JButton saveButton = new JButton("");
        filePanel.add(saveButton);
        saveButton.setBorderPainted(false);
        saveButton.addActionListener(new SaveFileListener(app));
        saveButton.setToolTipText(app.panelMessages.getText("ファイルに保存", "MainControl/Save"));
        saveButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/save32.png"));
        JButton exportButton = new JButton("");
        exportButton.addActionListener(new ExportListener(app));
        exportButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/export32.png"));
        exportButton.setToolTipText(app.panelMessages.getText("他のファイル形式にエクスポート",
                "MainControl/Export"));
        exportButton.setBorderPainted(false);
        filePanel.add(exportButton);
        filePanel.add(new JSeparator());
        JButton searchButton = new JButton("");
        searchButton.addActionListener(new SearchListener(app));
        filePanel.add(searchButton);
        searchButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/binoculars32.png"));
        searchButton.setToolTipText(app.panelMessages.getText("ノード検索", "MainControl/Search"));
        searchButton.setBorderPainted(false);
        JButton undoButton = new JButton("");
        undoButton.addActionListener(new UndoListener(app));
        filePanel.add(undoButton);
        undoButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/undo32.png"));
        undoButton.setToolTipText(app.panelMessages.getText("元に戻す", "MainControl/Undo"));
        undoButton.setBorderPainted(false);
        JButton historyButton = new JButton("");
        historyButton.addActionListener(new HistoryListener(app));
        filePanel.add(historyButton);
        historyButton.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/history32.png"));
        historyButton.setToolTipText(app.panelMessages.getText("Show/Search  History", "MainControl/History"));
        historyButton.setBorderPainted(false);
        filePanel.setFocusTraversalPolicy(new OrderedFocusTraversalPolicy(new Component[]{openButton, saveButton,
                searchButton, undoButton, historyButton}));
        mainToolBar.add(new JSeparator());

        // メニューバー
        JMenuBar menuBar = new JMenuBar();
        menuBar.addMouseListener(new MenuBarMouseListener(app));
        app.mainFrame.setJMenuBar(menuBar);
        // Each menu is created with a mnemonic letter. The File menu gets new, open, save, print,
        // recent files, the pro-only backup, the map folder and exit.
        app.fileMenu = createMenu(app.menuMessages.getText("ファイル", "File"), "F");
        app.fileMenu.setFont(UIManager.getFont("Menu.font"));
        menuBar.add(app.fileMenu);
        JMenuItem openItem = new JMenuItem(app.menuMessages.getText("開く", "File/Open"));
        openItem.addActionListener(new OpenMenuListener(app));
        JMenuItem newItem = new JMenuItem(app.menuMessages.getText("新規", "File/New"));
        newItem.addActionListener(new NewMenuListener(app));
        newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Logger.getMenuShortcutMask()));
        app.fileMenu.add(newItem);
        openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Logger.getMenuShortcutMask()));
        app.fileMenu.add(openItem);
        // Save is an Action, so its accelerator is set with putValue under "AcceleratorKey", the
        // value of Action.ACCELERATOR_KEY.
        SaveAction saveAction = new SaveAction(app, app.menuMessages.getText("保存", "File/Save"));
        saveAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_S, Logger.getMenuShortcutMask()));
        app.fileMenu.add(saveAction);
        JMenuItem exitItem = new JMenuItem(app.menuMessages.getText("終了", "File/Exit"));
        exitItem.addActionListener(new ExitMenuListener(app));
        JMenuItem printItem = new JMenuItem(app.menuMessages.getText("印刷", "File/Print"));
        printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Logger.getMenuShortcutMask()));
        printItem.setEnabled(true);
        printItem.addActionListener(new PrintMenuListener(app));
        app.fileMenu.add(printItem);
        app.recentMenu = createMenu(app.menuMessages.getText("最近開いたファイル", "File/RecentlyOpened"), "R");
        app.fileMenu.add(app.recentMenu);
        JMenuItem backupItem = new JMenuItem(app.menuMessages.getText("日付つきバックアップ", "File/Backup"));
        backupItem.addActionListener(new BackupMenuListener(app));
        backupItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Logger.getMenuShortcutMask()));
        // Backup is added with the pro icon only when pro is available; otherwise it is hidden and
        // never added, though FileMenuListener still receives it.
        backupItem.setEnabled(Logger.isFeatureEnabled((byte) 70));
        if (Logger.isProAvailable()) {
            app.fileMenu.add(backupItem);
            backupItem.setIcon(proIcon);
        } else {
            backupItem.setVisible(false);
        }
        JMenuItem parentFolderItem = new JMenuItem(app.menuMessages.getText("マップの場所を開く", "File/ParentFolder"));
        parentFolderItem.addActionListener(new ParentFolderMenuListener(app));
        app.fileMenu.add(parentFolderItem);
        // Exit is left out of the File menu on macOS, and the About item further down is treated
        // the same way.
        if (!Logger.isMacOS()) {
            app.fileMenu.add(exitItem);
        }
        // FileMenuListener is given the print, save, parent-folder and backup items.
        app.fileMenu.addMenuListener(new FileMenuListener(app, printItem, saveAction, parentFolderItem, backupItem));
        app.editMenu = createMenu(app.menuMessages.getText("編集", "Edit"), "E");
        app.editMenu.addMenuListener(new EditMenuListener(app));
        app.editMenu.setFont(UIManager.getFont("Menu.font"));
        menuBar.add(app.editMenu);
        app.nodesMenu = createMenu(app.menuMessages.getText("操作", "Nodes"), "N");
        app.nodesMenu.addMenuListener(new NodesMenuListener(app));
        menuBar.add(app.nodesMenu);
        app.viewMenu = createMenu(app.menuMessages.getText("View", "View"), "V");
        menuBar.add(app.viewMenu);
        app.viewMenu.addMenuListener(new ViewMenuListener(app));
        JMenu toolsMenu = createMenu(app.menuMessages.getText("ツール", "Tools"), "T");
        toolsMenu.setFont(UIManager.getFont("Menu.font"));
        menuBar.add(toolsMenu);
        JMenu importMenu = createMenu(app.menuMessages.getText("インポート", "Tools/Import"), "I");
        toolsMenu.add(importMenu);
        JMenuItem twilogItem = new JMenuItem(app.menuMessages.getText("ツイログ", "Tools/Import/Twilog"));
        twilogItem.addActionListener(new TwilogImportListener(app));
        importMenu.add(twilogItem);
        JMenu exportMenu = createMenu(app.menuMessages.getText("エクスポート", "Tools/Export"), "E");
        toolsMenu.add(exportMenu);
        // PNG is added to the menu before SVG even though SVG is created first, so PNG is listed
        // first.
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
        // Each pro export item carries the pro icon and is enabled by the feature check, but it is
        // added to the menu only when pro is available.
        JMenuItem htmlItem = new JMenuItem(app.menuMessages.getText("HTML(.html)", "Tools/Export/HTML"));
        htmlItem.addActionListener(new HtmlExportListener(app));
        htmlItem.setEnabled(Logger.isFeatureEnabled((byte) 70));
        htmlItem.setIcon(proIcon);
        if (Logger.isProAvailable()) {
            exportMenu.add(htmlItem);
        }
        JMenuItem treeHtmlItem = new JMenuItem(app.menuMessages.getText("Tree on HTML(.html)", "Tools/Export/TreeHTML"));
        treeHtmlItem.addActionListener(new TreeHtmlExportListener(app));
        treeHtmlItem.setEnabled(Logger.isFeatureEnabled((byte) 70));
        treeHtmlItem.setIcon(proIcon);
        if (Logger.isProAvailable()) {
            exportMenu.add(treeHtmlItem);
        }
        JMenuItem wordItem = new JMenuItem(app.menuMessages.getText("MS-Word(.docx)", "Tools/Export/MSWord"));
        wordItem.addActionListener(new WordExportListener(app));
        wordItem.setEnabled(Logger.isFeatureEnabled((byte) 70));
        wordItem.setIcon(proIcon);
        if (Logger.isProAvailable()) {
            exportMenu.add(wordItem);
        }
        JMenuItem excelItem = new JMenuItem(app.menuMessages.getText("MS-Excel(.xlsx)", "Tools/Export/MSExcel"));
        excelItem.addActionListener(new ExcelExportListener(app));
        excelItem.setEnabled(Logger.isFeatureEnabled((byte) 70));
        excelItem.setIcon(proIcon);
        if (Logger.isProAvailable()) {
            exportMenu.add(excelItem);
        }
        JMenuItem powerPointItem = new JMenuItem(app.menuMessages.getText("MS-PowerPoint(.pptx)", "Tools/Export/MSPowerPoint"));
        powerPointItem.addActionListener(new PowerPointExportListener(app));
        powerPointItem.setEnabled(Logger.isFeatureEnabled((byte) 70));
        powerPointItem.setIcon(proIcon);
        if (Logger.isProAvailable()) {
            exportMenu.add(powerPointItem);
        }
        // JSON export, like text export, is always in the menu.
        JMenuItem jsonItem = new JMenuItem(app.menuMessages.getText("JSON(.json)", "Tools/Export/JSON"));
        jsonItem.addActionListener(new JsonExportListener(app));
        exportMenu.add(jsonItem);
        // ToolsMenuListener is given the export submenu.
        toolsMenu.addMenuListener(new ToolsMenuListener(app, exportMenu));
        JMenuItem optionsItem = new JMenuItem(app.menuMessages.getText("オプション", "Tools/Options"));
        optionsItem.addActionListener(new OptionsMenuListener(app));
        toolsMenu.add(optionsItem);
        // The folder map item gets a tooltip and sits after a separator at the end of the Tools
        // menu.
        JMenuItem folderMapItem = new JMenuItem(app.menuMessages.getText("フォルダマップ作成",
                "Tools/CreateFolderMap"));
        folderMapItem.setToolTipText(app.menuMessages.getText("選択したノード以下に指定フォルダ以下をスキャンして自動リンクします。",
                "Tools/CreateFolderMap/ToolTipText"));
        folderMapItem.addActionListener(new FolderMapListener(app));
        toolsMenu.add(new JSeparator());
        toolsMenu.add(folderMapItem);
        app.windowMenu = createMenu(app.menuMessages.getText("ウインドウ", "Window"), "W");
        menuBar.add(app.windowMenu);
        JMenu helpMenu = createMenu(app.menuMessages.getText("ヘルプ", "Help"), "H");
        helpMenu.setFont(UIManager.getFont("Menu.font"));
        menuBar.add(helpMenu);
        // About is left out of the menu on macOS, but it is still created and wired.
        JMenuItem aboutItem = new JMenuItem(app.menuMessages.getText("バージョン情報", "Help/AppInfo"));
        aboutItem.addActionListener(new AboutMenuListener(app));
        if (!Logger.isMacOS()) {
            helpMenu.add(aboutItem);
        }
        JMenuItem licenseInfoItem = new JMenuItem(app.menuMessages.getText("ライセンス情報", "Help/LicenseInfo"));
        licenseInfoItem.addActionListener(new LicenseInfoMenuListener(app));
        JMenuItem samplesItem = new JMenuItem(app.menuMessages.getText("サンプルフォルダ", "Help/Samples"));
        samplesItem.addActionListener(new SamplesMenuListener(app));
        JMenu manualsMenu = createMenu(app.menuMessages.getText("マニュアル", "Help/Manuals"), "M");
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
        JMenuItem licenseAgreementItem = new JMenuItem(app.menuMessages.getText("合意済契約", "Help/LicenseAgreement"));
        licenseAgreementItem.addActionListener(new LicenseAgreementListener(app));
        helpMenu.add(licenseAgreementItem);
        helpMenu.add(licenseInfoItem);
        String sysInfoTitle = app.menuMessages.getText("システム情報", "Help/AppSysInfo");
        JMenuItem sysInfoItem = new JMenuItem(sysInfoTitle);
        sysInfoItem.addActionListener(new SystemInfoListener(app, sysInfoTitle));
        helpMenu.add(sysInfoItem);

        // 状態表示欄
        JPanel statusPanel = new JPanel();
        // The status line runs along the bottom. The field is registered with Logger so that
        // Logger can write to it, and it takes the panel's background.
        statusPanel.setBorder(null);
        app.mainFrame.getContentPane().add(statusPanel, BorderLayout.SOUTH);
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        app.statusField = new StatusField();
        Logger.setStatusField(app.statusField);
        app.statusField.setFont(new Font("Dialog", Font.PLAIN, 11));
        app.statusField.setEditable(false);
        app.statusField.setBorder(null);
        app.statusField.setBackground(statusPanel.getBackground());
        app.statusField.setHorizontalAlignment(SwingConstants.LEFT);
        statusPanel.add(app.statusField);
        app.statusField.setColumns(10);

        // 位置入力バー
        JToolBar locationBar = new JToolBar();
        // The location bar sits at the top; Enter in the field, clicks on Go and keys pressed on
        // Go each go through their own listener, and each listener is given the app.
        app.mainFrame.getContentPane().add(locationBar, BorderLayout.NORTH);
        Box box = Box.createHorizontalBox();
        locationBar.add(box);
        app.locationField = new JTextField();
        app.locationField.setToolTipText(app.menuMessages.getText("Input the map location to open.  (e.g. /foo/bar.tvm#TId_4c6df92d)",
                "LocationBar/ToolTipText"));
        app.locationField.addFocusListener(new LocationFocusListener(app));
        app.locationField.addActionListener(new LocationActionListener(app));
        box.add(app.locationField);
        app.locationField.setColumns(100);
        JButton goButton = new JButton("Go");
        goButton.addActionListener(new GoButtonListener(app));
        goButton.addKeyListener(new GoButtonKeyListener(app));
        box.add(goButton);
        // The frame is centered on screen before pack, and the focus order runs location field,
        // file panel, view panel.
        app.mainFrame.setLocationRelativeTo(null);
        app.mainFrame.setFocusTraversalPolicy(new OrderedFocusTraversalPolicy(new Component[]{app.locationField,
                filePanel, viewPanel}));
        app.mainFrame.pack();
        app.fileMenu.setFocusable(true);
        menuBar.validate();
        // Focus is requested later on the event queue, after the frame has been packed and this
        // method has returned.
        SwingUtilities.invokeLater(() -> app.focusLocationField());
    }

    /**
     * 位置入力欄の内容を開く。URLや拡張子付きのパスは外部で開き、
     * それ以外は現在のマップ内のノード指定として扱う。
     * @param app アプリケーション
     * @param location 入力された位置
     */
    static void openLocation(S4SApp app, String location) {
        // Null or empty input does nothing.
        if (location != null && !location.equals("")) {
            String extension;
            // Text that is not a URL and has no extension is treated as a node in the active
            // frame: it is first looked up as a node id, and if that fails it is searched as text,
            // so "budget" is searched when no node has that id. With no active frame, nothing
            // happens.
            if (!UrlUtils.isUrl(location) && (extension = PathUtil.getExtension(location)) == null) {
                if (app.activeFrame != null) {
                    TreeViewPanel treeView = app.activeFrame.getView();
                    if (!treeView.selectNodeById(location, true)) {
                        treeView.searchText(location);
                    }
                    return;
                }
            } else {
                // URLs and anything with an extension, such as /foo/bar.tvm, go to ExternalOpener
                // instead.
                ExternalOpener.open(location);
            }
        }
    }

}
