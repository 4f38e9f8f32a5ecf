/*
 * Internal frame that hosts one tree view component in a transparent scroll pane over a shared
 * background image and binds it to a single map document, the first entry of its document list.
 * The constructor runs initialize, which builds the component, document and listeners and queues
 * ArrangeTask. loadFile and saveFile then carry the bound path between the document, the frame
 * title and the tree view. Resize and maximize events reach updateLayout through ResizeListener
 * and MaximizeListener, which share currentFrame and the resizing flag with this class, while
 * static helpers search lists of frames by path and unsaved changes.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ツリービュー表示用の内部フレーム。<br />
 * 
 */
public final class TreeViewFrame
    extends JInternalFrame {
  /** ツリービューコンポーネント */
  TWMTreeViewComponent treeView = null;
  /** ラベル・ツールチップ等のメッセージ定義 */
  private TWMUIMessageShell mainMessages = AppEnvironment.getSettings().getAlphaStore().findShell(
      "/Main/System/Map");
  /** ラベル・ツールチップ等のメッセージ定義 */
  private TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/");
  /** スクロールペイン */
  private JScrollPane scrollPane = null;
  /** 管理対象ドキュメント */
  private List documents = null;
  /** ファイルパス */
  public String filePath = null;
  /** レイアウト処理実行済み */
  private boolean layoutDone = false;
  /** 背景イメージ */
  private static Image backgroundImage = null;

  /** 使用可否フラグ */
  public boolean enabled = true;
  /** 終了処理実行済み */
  private boolean disposed = false;
  /** 画面最大化リクエスト状態 */
  private boolean maximizePending = false;

  /** 内部フレーム表示座標 */
  private Point preferredLocation = null;
  /** 自フレームへの参照 */
  protected TreeViewFrame currentFrame = null;
  /** リサイズ状態を追跡 */
  boolean resizing = false;
  /** 起動直後のアクティベート要求 */
  private boolean needsActivation = false;
  /** ウィンドウイベントの受信先 */
  private TWMUIWindowIntf callback = null;

  static {
    // Runs once when the class loads, so every frame shares one image. The file name is appended
    // directly to the system home, which therefore has to end with a separator. A missing
    // directory or file, or a read error that is only printed, leaves the image null.
    final String dir = AppEnvironment.getSystemHome();
    AppEnvironment.logDebug("Loading BG: " + dir + "docFrameBg_default.jpg", 1);
    if (FileHelper.fileExists(dir)) {
      if (FileHelper.fileExists(dir + "docFrameBg_default.jpg")) {
        try {
          backgroundImage = ImageIO.read(
              new File(dir + "docFrameBg_default.jpg"));
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * モデル取得。
   * 
   * @return ツリービューコントローラ。<br/>
   */
  public TreeViewController getModel() {
    // Returns null before the tree view exists and after dispose clears it.
    if (this.treeView == null) {
      return null;
    } else {
      return this.treeView.mapController;
    }
  }

  /**
   * 背景画像を描画。<br/>
   * 
   * {@inheritDoc}
   */
  @Override
  protected void paintComponent(final Graphics graphics) {
    super.paintComponent(graphics);
    final Graphics2D g2 = (Graphics2D) graphics;
    // The image is stretched to the frame's full current size, drawn over the default painting.
    if (backgroundImage != null && g2 != null) {
      g2.drawImage(backgroundImage, 0, 0, getSize().width, getSize().height,
          null);
    }
    //最大化リクエストを処理
    if (maximizePending) {
      // A maximize asked for through requestMaximize is applied on the next paint. The flag is
      // cleared only after setMaximum succeeds, so a vetoed request is tried again on each later
      // paint.
      try {
        this.setMaximum(true);
        maximizePending = false;

        final TWMTreeViewComponent component = this.getTreeView();
        // Recentres the tree view on a later event cycle, after the maximize has taken effect.
        SwingUtilities.invokeLater(new SelectionResetTask(component));
      } catch (final PropertyVetoException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 初期化処理。
   * 
   * 
   */
  public void initialize() {
    AppEnvironment.ensureInitialized();
    // currentFrame must be set before the listeners and ArrangeTask run, since they reach this
    // frame through it.
    currentFrame = this;
    if (AppEnvironment.isMac()) {
      this.putClientProperty("JInternalFrame.frameType", "normal");
    }
    //子コンポーネントの初期化
    treeView = getTreeView();
    //コンポーネントの透過設定(必ず設定する)
    setOpaque(false);
    // Frame, tree view and scroll pane are all made transparent with zero-alpha backgrounds, so
    // the image drawn in paintComponent shows through behind the map.
    treeView.setOpaque(false);
    //ツリービューに親フレームを設定
    treeView.frame = this;
    treeView.internalFrame = this;
    setBackground(new Color(0, 0, 0, 0));
    //バックグラウンドイメージの設定
    if (backgroundImage != null) {
      // Overlay mode is switched on only when the background image loaded.
      treeView.setOverlayMode(true);
    } else {
      treeView.setOverlayMode(false);
    }
    //ScrollPaneの配置設定
    if (scrollPane == null) {
      // The scroll pane is built only once. Both scroll bars are off, and its size comes from
      // updateLayout and ResizeListener through setScrollSize.
      scrollPane = new JScrollPane();
      scrollPane.setViewportBorder(null); //枠線を消すため
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      getContentPane().add(scrollPane, BorderLayout.CENTER);
      scrollPane.setBackground(new Color(0, 0, 0, 0));
      scrollPane.getViewport().setBackground(new Color(0, 0, 0, 0));
      scrollPane.add(treeView);
      scrollPane.setViewportView(treeView);
      //フォーカストラバースキー設定
      scrollPane.setFocusTraversalKeysEnabled(false);
      //TVCのScrollPaneをセット。
      treeView.scrollPane = scrollPane;
      // Building a new scroll pane marks the initial layout as not yet done.
      layoutDone = false;
    }

    // Other methods read documents.get(0), so an empty document is added whenever the list is
    // empty.
    if (documents == null) {
      documents = new ArrayList();
    }
    if (documents.isEmpty()) {
      documents.add(new MapDocument());
    }
    AppEnvironment.logDebug("Icon setting...", 1);
    //フレームアイコンの設定
    setFrameIcon(new ImageIcon(AppIconProvider.getAppIcon()));
    AppEnvironment.logDebug("Icon setting...completed.", 1);

    // ArrangeTask is queued to run later on the event thread instead of here; the maximize and
    // resize listeners are attached after it is queued.
    SwingUtilities.invokeLater(new ArrangeTask(this));
    addPropertyChangeListener(new MaximizeListener(this));
    addComponentListener(new ResizeListener(this));
    //フォーカストラバースキー設定
    setFocusTraversalKeysEnabled(false);
    pack();
    // Makes the next updateLayout that passes its size check queue a RefreshTask instead of
    // running its visibility check.
    needsActivation = true;
  }

  /**
   * フォームのレイアウト変更に対応する
   * レイアウト処理を実行。
   * 
   * 
   */
  public void updateLayout() {
    //親コンポーネントのサイズを取得
    final Dimension pSize = (scrollPane == null || scrollPane.getParent() == null
        ? null : scrollPane.getParent().getSize());
    //ContentPaneのサイズを取得
    Dimension size = getContentPane().getSize();
    // While maximized, the scroll pane parent's size replaces the content pane size if it is
    // larger in either dimension. An 800x560 content pane under a 1024x560 parent is laid out at
    // 1024x560.
    if (isMaximum && pSize != null) {
      if (pSize.width > size.width || pSize.height > size.height) {
        size = pSize;
      }
    }
    //少なすぎる場合には、レイアウト処理終了
    if (size.height < 100) {
      // A height below 100 stops here, before any sizing and before a pending activation, which
      // then waits for a later call.
      return;
    }
    //TreeViewScrollPaneのサイズを設定
    setScrollSize(size);
    //TreeViewComponentのサイズを設定
    if (treeView != null) {
      treeView.setSize(size);
    }
    //まだ未アクティベートならば、これを処理
    if (needsActivation) {
      // First layout after initialize or loadFile: queue one refresh, clear the flag and skip the
      // visibility check.
      final TWMTreeViewComponent component = this.getTreeView();
      AppEnvironment.logDebug("First time activation of tvc: " + component.getCurrentNode().getName(), 1);
      SwingUtilities.invokeLater(new RefreshTask(component));
      needsActivation = false;
      return;
    }
    final TWMTreeViewComponent component = this.getTreeView();
    final TWMUIViewTreeElemIntf current = component.getSelectedElement();
    if (current != null) {
      // Otherwise, a selected element that isVisibleInViewport rejects with a margin of 100 causes
      // a ComponentMaximizer to be queued. With no selection, nothing is queued.
      if (!component.isVisibleInViewport(current, 100)) {
        SwingUtilities.invokeLater(new ComponentMaximizer(component));
      }
    }
  }

  /**
   * スクロールサイズの設定。
   * 
   * @param size サイズ<br/>
   */
  public void setScrollSize(final Dimension size) {
    // Needs initialize to have created the scroll pane.
    scrollPane.setSize(size);
  }

  /**
   * コンストラクタ。
   * 
   */
  public TreeViewFrame() {
    // Key handling is attached before initialize. Afterwards the view is bound to the root of the
    // empty document that initialize created, and the title joins the localized new-document and
    // unsaved labels.
    this.addKeyListener(new KeyPressHandler(this));
    this.initialize();
    treeView.setBindNodeState(((MapDocument) documents.get(0)).getMapRoot(), true);
    this.setTitle(
        mainMessages.localize("新規ドキュメント", "NewMap") + ":" + this.mainMessages
            .localize("未保存", "File/UnSaved"));
    try {
      // The frame starts de-iconified; a veto is only printed.
      this.setIcon(false);
    } catch (PropertyVetoException e) {
      e.printStackTrace();
    }
    treeView.resetView();
  }

  /**
   * ファイル読み込み処理。
   * 
   * @param path 読込ファイル<br/>
   * @return 成功/失敗<br/>
   */
  public boolean loadFile(final String path) throws FileNotFoundException {
    // Any exception is logged and rethrown. Rethrowing the final catch parameter lets the method
    // declare only FileNotFoundException.
    try {
      setTitle(FileHelper.getFileName(filePath));
      if (!((MapDocument) documents.get(0)).open(path)) {
        // A failed open returns false before the view binding or filePath change.
        return false;
      }
      treeView.setBindNodeState(((MapDocument) documents.get(0)).getMapRoot(), true);
      //ファイル名設定
      filePath = ((MapDocument) documents.get(0)).getBindPath();
      setTitle(FileHelper.getFileName(((MapDocument) documents.get(0)).getBindPath()));
      treeView.setBindedFilePath(((MapDocument) documents.get(0)).getBindPath());
      // Re-imports the map's virtual branches, which puts their linked maps under watch.
      treeView.resetScrollAndVirtualMaps();
      // FrameRefresher is queued and needsActivation is set, so the next updateLayout that passes
      // its size check refreshes the newly loaded map.
      SwingUtilities.invokeLater(new FrameRefresher(this));
      needsActivation = true;
      return true;
    } catch (final Exception e) {
      AppEnvironment.logDebug(e.getLocalizedMessage(), 2);
      throw e;
    }
  }

  /**
   * ファイル保存時の後処理を行い、
   * コントローラーの保存処理を呼び出す。
   * 
   * @param path 保存先<br/>
   * @return 成功/失敗<br/>
   */
  public boolean saveFile(final String path) {
    int confirm = -1;
    //ファイル拡張子のチェック
    String target = ((MapDocument) documents.get(0)).getBindPath();
    // save is the path with the tvm extension added if missing. It is used for the overwrite
    // check, the binding and the title.
    String save = FileHelper.appendExtensionIfMissing(path, "tvm");
    //上書きの場合は、変更状況フラグを同期する。
    if (target != null && !target.equals("")) {
      target = FileHelper.normalizePath(target);
      if (target.equals(FileHelper.normalizePath(save))) {
        ((MapDocument) documents.get(0)).setModified(this.hasChanges());
      } else {
        //別名で保存する場合
        ((MapDocument) documents.get(0)).setModified(true);
      }
    }
    //同名のファイルであれば、上書き確認を出す。
    if (FileHelper.fileExists(save)) {
      // Only an answer of Yes continues with the save; No or closing the dialog returns false.
      confirm = JOptionPane.showConfirmDialog(this, messages.localize(
          "同名のファイルが存在します。上書きしますか？", "File/Save/Warnings/FileExists"),
          messages.localize("上書きの確認", "File/Save/Warnings/FileExists/Title"),
          JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      //上書き開始
      if (confirm == JOptionPane.YES_OPTION) {
        AppEnvironment.logDebug("上書き: " + save, 3);
        //上書き中止
      } else {
        AppEnvironment.logDebug("上書き中止", 3);
        return false;
      }
    }

    // A document without a base directory gets a dummy path in the temp directory before saving.
    if (((MapDocument) documents.get(0)).getBaseDirPath() == null) {
      String dummyPath = AppEnvironment.getTempDir() + "dummy.tvm";
      ((MapDocument) documents.get(0)).setBaseDirPath(dummyPath);
    }

    //保存対象モデルの取得
    final TWMTreeViewComponent component = this.getTreeView();
    final TWMNode model = component.getCurrentNode();
    // Links reported missing in the Main view's properties are only logged; they do not stop the
    // save.
    final Set lostLinks = DataDirNode.findMissingLinks(
        component.getView("Main").getProps(), true);
    if (lostLinks != null) {
      final Iterator ite = lostLinks.iterator();
      while (ite.hasNext()) {
        final NodeLink link = (NodeLink) ite.next();
        AppEnvironment.logDebug("************ Lost Arrow-Link : Target=" + link.getLinkTargetId(),
            1);
      }
    }
    // The tree view's current node becomes the document root when the two differ, so that node is
    // what gets saved.
    if (!model.equals(((MapDocument) documents.get(0)).getMapRoot())) {
      ((MapDocument) documents.get(0)).setMapRoot(model);
    }

    //ドキュメントモデルを変更し保存処理に移行
    final TWMUIElemMapIntf diParams = component.getView("Main");
    ((MapDocument) documents.get(0)).setLock(diParams);
    //保存先を記録
    ((MapDocument) documents.get(0)).setBindPath(save);
    ((MapDocument) documents.get(0)).save();
    //ファイル名設定
    filePath = save;
    // filePath, the frame title, the window title and the tree view path all take the new bind
    // path.
    setTitle(FileHelper.getFileName(((MapDocument) documents.get(0)).getBindPath()));
    //ウインドウタイトルを再設定
    if (callback != null) {
      if (callback instanceof TWMUIWindowIntf) {
        callback.setWindowTitle(
            ((MapDocument) documents.get(0)).getBindPath());
      }
    }

    treeView.setBindedFilePath(((MapDocument) documents.get(0)).getBindPath());
    // false is returned only when overwriting an existing file is declined.
    return true;
  }

  /**
   * ツリービューコンポーネント取得。
   * 
   * @return ツリービューコンポーネント<br/>
   */
  public TWMTreeViewComponent getTreeView() {
    // Created lazily on the first call with a 600x600 preferred size, and later calls return the
    // same instance. After dispose clears it, a call creates a new one.
    if (treeView == null) {
      treeView = new TWMTreeViewComponent();
      treeView.setLayout(new GridBagLayout());
      treeView.setPreferredSize(new Dimension(600, 600));
      treeView.setLocation(new Point(0, 0));
    }
    return treeView;
  }

  /**
   * ツリービューの初期化。
   * 
   */
  public void resetTree() {
    treeView.stopMiniAnimation();
  }

  /**
   * 編集の取り消し。
   * 
   */
  public void cancelEdit() {
    treeView.repaintMap();
  }

  /**
   * 画面更新が必要な場合に呼び出し。
   * 
   */
  public void refreshView() {
    // Does nothing once dispose has cleared the tree view.
    if (treeView != null) {
      treeView.refreshMenus();
    }
  }

  /**
   * ドキュメントリスト取得。
   * 
   * @return documents 対象ドキュメント<br/>
   */
  public List getDocuments() {
    // Returns the live list, whose entry 0 is the document this frame edits.
    return documents;
  }

  /**
   * 編集ロックを設定。<br/>
   * 
   * @param lock ロックフラグ<br/>
   */
  public void setLocked(final boolean lock) {
    // The one flag drives suppression and the modified state of both the view and the document.
    treeView.setSuppressed(lock);
    treeView.setModified(lock);
    MapDocument doc = null;
    if ((doc = (MapDocument) documents.get(0)) != null) {
      doc.setModified(lock);
    }
  }

  /**
   * 保存すべき変更状態があるかどうかを判定。
   * 
   * @return 判定結果(true:未保存の変更あり)<br/>
   */
  public boolean hasChanges() {
    // Only the tree view's change flag is consulted. Without a tree view, as after dispose, the
    // answer is false.
    if (treeView != null && treeView.isViewChanged()) {
      return true;
    }
    return false;
  }

  /**
   * 該当ファイル名が既に使用されているかチェック。
   * 
   * @param frames チェック対象フレーム<br/>
   * @param file チェック対象<br/>
   * @return null:未使用、渡された値を使用しているフレーム:使用済み<br/> 
   */
  public static TreeViewFrame findFrame(final List frames,
      final String file) {
    // Returns the first frame whose normalized filePath equals the normalized file, and null for
    // an empty list or a null file. Elements are cast to TreeViewFrame, so the list has to hold
    // only frames.
    TreeViewFrame findStat = null;
    if (!frames.isEmpty()) {
      final Iterator ife = frames.iterator();
      String od = file;
      while (ife.hasNext()) {
        // The null check sits inside the loop, so a null file stops it before any frame is
        // examined.
        if (od == null) {
          break;
        }
        od = FileHelper.normalizePath(od);
        final TreeViewFrame f = ((TreeViewFrame) ife.next());
        if (od.equals(FileHelper.normalizePath(f.filePath))) { //既に開いているファイル。
          AppEnvironment.logDebug("File already open.", 2);
          findStat = f;
          break;
        }
      }
    }
    return findStat;
  }

  /**
   * 該当ファイル名が既に使用されているかチェック。
   * 
   * @param frames チェック対象フレーム<br/>
   * @param file チェック対象<br/>
   * @return true:使用済み<br/> 
   */
  public static boolean containsFrame(final List frames,
      final String file) {
    // True exactly when findFrame finds a match.
    final TreeViewFrame f = findFrame(frames, file);
    if (f == null) {
      return false;
    }
    return true;
  }

  /**
   * フレームをリストから除去。
   * 
   * 
   * @param frames フレームリスト<br/>
   * @param frame 除去対象フレーム<br/>
   * @return true:除去した<br/> 
   */
  public static boolean removeFrame(final List frames,
      final TreeViewFrame frame) {
    // List.remove(Object) removes the first equal element and reports whether one was found.
    return frames.remove(frame);
  }

  /**
   * 保存すべき変更状態があるフレームがあるかどうかを判定。
   * 
   * @param frames フレームリスト<br/>
   * @return 判定結果(true:未保存の変更あり)<br/>
   */
  public static boolean hasChangedFrame(final List frames) {
    // Null entries are skipped. A null or empty list, or one with no changed frame, gives false.
    if (frames != null && !frames.isEmpty()) {
      for (TreeViewFrame f : (List<TreeViewFrame>) frames) {
        if (f != null && f.hasChanges()) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * 廃棄要求処理。
   * 
   * {@inheritDoc}
   */
  @Override
  public void dispose() {
    //終了処理実行済みにセット
    disposed = true;
    // disposed is set before the tree view is disposed and dropped, so isDisposed is already true
    // during teardown. Afterwards getModel returns null and hasChanges returns false.
    AppEnvironment.logDebug("Disposed internal frame.[" + filePath + "]", 1);
    //TVCの終了処理を実行
    this.treeView.dispose();
    this.treeView = null;
    //親オブジェクトの終了処理を実行
    super.dispose();
  }

  /**
   * 終了処理実行フラグの取得。
   * 
   * @return disposed 終了処理実行済(true)・未実行(false)<br/>
   */
  public boolean isDisposed() {
    return disposed;
  }

  /**
   * 初期配置処理完了有無取得。
   * 
   * @return layoutDone 処理完了(true)・未完了(false)<br/>
   */
  public boolean isLayoutDone() {
    // initialize clears it when it builds the scroll pane; otherwise only setLayoutDone changes
    // it.
    return layoutDone;
  }

  /**
   * 初期配置処理完了フラグの設定。
   * 
   * @param layoutDone 処理完了有無<br/>
   */
  public void setLayoutDone(final boolean layoutDone) {
    this.layoutDone = layoutDone;
  }

  /**
   * イメージパスの設定。
   * 
   * @param path イメージパス<br/>
   */
  public void setImagePath(final String path) {
    // The path is forwarded as the tree view's initial focus id.
    treeView.setInitialFocusId(path);
  }

  /**
   * 画面最大化リクエストのセット。
   * 
   * @param pend 画面最大化リクエストのセット<br/>
   */
  public void requestMaximize(final boolean pend) {
    // Read and cleared in paintComponent, which applies the maximize on the next paint.
    this.maximizePending = pend;
  }

  /**
   * 内部フレーム表示座標を取得。
   * 
   * @return 内部フレーム表示座標<br/>
   */
  public Point getPreferredLocation() {
    // Set by ResizeListener from moves made while not maximized; null until the first such move.
    return preferredLocation;
  }

  /**
   * 内部フレーム表示座標を設定。
   * 
   * @param loc 表示座標<br/>
   */
  public void setPreferredLocation(final Point loc) {
    this.preferredLocation = loc;
  }

  /**
   * ウィンドウイベント受信先の参照をセット。
   * 
   * @param cb ウィンドウイベント受信先の参照<br/>
   */
  public void setCallback(final TWMUIWindowIntf cb) {
    // Read by ArrangeTask, which hands it to the tree view, and by saveFile to set the window
    // title.
    this.callback = cb;
  }

  /**
   * ウィンドウイベント受信先の参照を取得。
   * 
   * @return ウィンドウイベント受信先の参照<br/>
   */
  public TWMUIWindowIntf getCallback() {
    return this.callback;
  }
}
