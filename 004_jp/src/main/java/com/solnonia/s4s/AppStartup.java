/*
 * Runs the application's startup sequence: it posts a closing event, runs an optional trial check
 * and logs the OS. It then builds the main window with the system look and feel, checks the
 * license agreement file, registers file handlers, restores saved state and shows the window.
 * Last, it opens any requested file, checks for updates and shows two information dialogs. The
 * steps run in this fixed order inside one outer try, so an exception not caught by a step's own
 * try skips every later step and is only printed. It drives the shared S4SApp, both through the
 * owner passed in and through the static S4SApp.instance.
 */
package com.solnonia.s4s;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.FlagDecoder;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.config.NaviConfig;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;
import jp.or.solnonia.common.ui.swing.treeviews.TreeFileHandler;

/**
 * アプリケーション起動サービス
 */
final class AppStartup implements Runnable {
  /** アプリケーションインスタンス */
  private S4SApp app;
  
  /**
   * アプリケーション起動サービスを構築します。
   * @param owner アプリケーションインスタンス
   */
  AppStartup(S4SApp owner) {
  	app = owner;
  }
  
  /* アプリケーション起動処理を実行します。 */
  @Override
  public final void run() {
    try {
      // 起動の初期処理を実行
      try {
      	// Any failure here is swallowed, so it never stops the rest of startup.
      	app.postFrameClosingEvent();
      }
      catch (final Exception ignored) {}
      
      // 評価版の確認処理
      if (FlagDecoder.isFlagOneSet(AppEnvironment.getLicenseType())) {
        // Runs only when FlagDecoder reports flag one as set in the license type.
        app.checkTrialStatus();
      }
      
      AppEnvironment.logDebug("OS:" + AppEnvironment.getOsName(), 1);
      // The three checks are separate ifs rather than else-ifs, so each OS test that returns true
      // logs its own line.
      if (AppEnvironment.isWindows()) {
        AppEnvironment.logDebug("OSType: Windows", 1);
      }
      if (AppEnvironment.isMac()) {
        AppEnvironment.logDebug("OSType: MacOS", 1);
      }
      if (AppEnvironment.isLinux()) {
        AppEnvironment.logDebug("OSType: Linux", 1);
      }
      
      // メインウインドウを作成します。
      S4SApp.instance.createMainWindow();
      
      try {
        // The look and feel is set after the main window already exists, so updateComponentTreeUI
        // is needed to restyle that frame; a failure is printed and startup continues with the
        // previous look.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        SwingUtilities.updateComponentTreeUI(S4SApp.instance.mainFrame);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      
      // 使用許諾書ファイルの有無とサイズ変化を確認
      String updatesPath = S4SApp.getEulaAltPath();
      String compPath = S4SApp.getEulaPath();

      // The dialog appears when the copy at the alternate path is missing or its size differs from
      // the bundled file, for example 4096 versus 4100 bytes. Accepting copies the bundled file
      // over, so a later start with equal sizes skips the dialog. Declining ends the process with
      // status -1.
      if (!FileHelper.fileExists(updatesPath) || FileHelper.getFileSize(updatesPath) != FileHelper.getFileSize(compPath)) {
        if (S4SApp.showConfirmDialog(compPath)) {
          FileHelper.copyFile(compPath, updatesPath);
        } else {
          AppEnvironment.logDebug("Failed EULA and exit app.", 1);
          System.exit(-1);
        }
      }
      
      // ファイルオープン用のアプリとハンドラーを登録
      FileOpener.registerHandler(app);
      FileOpener.registerHandler(new TreeFileHandler());
      
      // 保存済みのアプリ状態（ウインドウ、ファイル履歴、メッセージ）を読み込みます。
      app.initialize(app.recentFilesMenu);
      AppEnvironment.attachAppInfo(app.windowStateStore);
      
      // メインウインドウを表示します。
      S4SApp.instance.mainFrame.setVisible(true);
      
      // ファイルが指定されているならば読み込みます。
      if (S4SApp.openFilePath != null && !S4SApp.openFilePath.equals("")) {
        // Only a non-null, non-empty path is passed on, and this happens after the frame has been
        // made visible.
        S4SApp.instance.test(S4SApp.openFilePath);
      }
      
      //アップデートの確認をする
      app.checkForUpdates();
      
      // ヒントを確認してチェーン表示
      NaviConfig nv = AppEnvironment.getSettings().getBetaStore();
      NaviItemPresenter.showItemDialog(nv, "/Categories/Hints/QuickStart/GettingStarted", AppEnvironment.getTreeModel().getSubStore(), false);
      
      // New Features情報の表示
      NaviItemPresenter.showItemDialog(AppEnvironment.getSettings().getBetaStore(), "/Categories/Info/NewFeatures", AppEnvironment.getTreeModel().getSubStore(), true);
    }
    catch (final Exception ex) {
      ex.printStackTrace();
    }
  }
}
