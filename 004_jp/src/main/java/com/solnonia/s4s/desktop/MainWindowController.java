/*
 * Drives the desktop main window of a map editor: it creates, opens, saves, exports and closes
 * tree-view internal frames inside a JDesktopPane, and keeps the menu bar, title and file history
 * in step with the selected frame. Open frames are tracked in openFrames and the last active one
 * in activeFrame; every path that creates a frame registers frameListener and this object as
 * callback before adding the frame to the desktop. Selection arrives through select, which rebinds
 * the edit, node, view and window menus from the frame's MenuRegistry. Quitting with unsaved
 * frames sets exitPending and sends a closing event for the first frame; reload then sends the
 * next one or, once none remain, saves state and exits. initialize must run first, after mainFrame
 * is set, because it loads the window state store, the file history and the message shells that
 * later dialogs use.
 */
package com.solnonia.s4s.desktop;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.AppState;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.file.MapFileFilter;
import jp.or.solnonia.common.system.file.S4sFileFilter;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUITreeDataIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.swing.TreeActionHandler;
import jp.or.solnonia.common.ui.swing.export.ExcelExportPane;
import jp.or.solnonia.common.ui.swing.export.ExportDialog;
import jp.or.solnonia.common.ui.swing.export.ExportOptionsPane;
import jp.or.solnonia.common.ui.swing.export.HtmlExportPane;
import jp.or.solnonia.common.ui.swing.export.HtmlPreferencePane;
import jp.or.solnonia.common.ui.swing.export.PowerPointPreferencePane;
import jp.or.solnonia.common.ui.swing.export.TextExportPane;
import jp.or.solnonia.common.ui.swing.export.TextPreferencePane;
import jp.or.solnonia.common.ui.swing.export.WordExportPane;
import jp.or.solnonia.common.ui.swing.history.FileHistoryMenuItem;
import com.solnonia.s4s.base.HistoryEraser;
import jp.or.solnonia.common.ui.swing.treeviews.InternalFrameHandler;
import jp.or.solnonia.common.ui.swing.treeviews.PrintPreviewDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.ui.swing.treeviews.ViewAdjustDialog;
import jp.or.solnonia.common.ui.swing.util.ActionMenu;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.MenuRegistry;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.util.RingBuffer;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Every frame this class creates receives this object through setCallback, so the overridden
 * methods below are the entry points those frames use.
 */
public abstract class MainWindowController implements TWMUIWindowIntf, 
					TWMUITreeDataIntf, TreeActionHandler  {

    /** ルートペインとなるJDesktopPane */
    public JDesktopPane desktopPane = null;
	/** 開かれた文書のリスト */
	public List openFrames = null;
	/** 最後にアクティブなTreeViewFrame */
	public TreeViewFrame activeFrame = null;
	/** イベントリスナ(TreeViewFrame用)の受け入れ */
	public InternalFrameHandler frameListener=null;
	// Quit発行後に関係ウインドウがすべて終了したかをモニタるFlag
	private boolean exitPending = false;
	// メインフレーム
	public JFrame mainFrame = null;
    
    //
    // messages
    //
    private static String untitledName = null;
    /**
     * The message shells are static, so every instance shares them; loadMessages fills them, and
     * addEraseHistoryItem fetches three of them on demand if they are still null.
     */
    private static TWMUIMessageShell mapMessages = null;
    // 共通メニューバーメッセージ
    public static TWMUIMessageShell menuMessages = null;
    public static TWMUIMessageShell commonMessages = null;
    /**
     * Shell for the open-related warnings and errors in openFileWithType and test.
     */
    private static TWMUIMessageShell openMessages = null;
	
    /**
     * Shell under /Messages/ that supplies the edition-limit notice, the unsupported-file text and
     * the unsaved-documents prompt.
     */
    private static TWMUIMessageShell messages = null;
	private String untitledFileName = "名称未設定.tvm";

	// Menubars
	public JMenu fileMenu = null;
    /**
     * editMenu, nodesMenu, secondaryViewMenu and windowMenu are refilled by bindEditMenu whenever
     * a frame is selected, and emptied by reload once no frame is open; both methods tolerate a
     * null menu.
     */
    public JMenu editMenu = null;
	public JMenu nodesMenu = null;
	public JMenu secondaryViewMenu = null;
	public JMenu windowMenu = null;
	// currentElementインスタンス
	public TWMUIViewTreeElemIntf currentElement = null;
	/**
	 * Cleared together with currentElement by close.
	 */
	public String currentLabel = null;
	// プロパティシートダイアログ
	public ViewAdjustDialog propertiesDialog = null;
	
	// ウインドウ情報保存状態用Holder
	public AppState windowStateStore = null;
	// ファイルヒストリ記録ボックス
	public RingBuffer fileHistory = null;
	// ファイル履歴ストアの上限
	private int historySize = 20;
	// ファイル履歴メニュー
	public JMenu recentFilesMenu = null;
	// Frame配置座標記録用ハンドル
	private Point frameLocation = null;;
	// メインウインドウの位置記録用変数
	private Point mainLocation = null;
	// ファイル選択ダイアログ保持用インスタンス
	private JFileChooser fileChooser = null;
	/**
	 * Forward-slash directory of the last file picked in openFileDialog; it seeds the chooser's
	 * selection on the next call.
	 */
	private String lastOpenedDir = null;
	// 対応するファイル拡張子
	private static String[] fileExtensions = {"tvm", "s4s"};
	/**
     * propertiesDialogに対するgetter(未生成なら生成する)
     * @return ViewAdjustDialogを返却する。
     */
    public final ViewAdjustDialog getPropertiesDialog() {
        // Created on the first call and reused afterwards; select only retargets the dialog after
        // it exists.
        if (null == this.propertiesDialog) {
            this.propertiesDialog = new ViewAdjustDialog();
    		// ダイアログをメインフレームの中央に配置
            propertiesDialog.setLocationRelativeTo(mainFrame);
        }
        return propertiesDialog;
    }
    
    //******************************************************************
    //                 --   document handling methods --
    //******************************************************************
    /**
     * デスクトップペインへ内部ウインドウを作成する
     */
    public final synchronized TreeViewFrame newMapFrame() {
	    // ウインドウのバインディング
        TreeViewFrame mapWindow = new  TreeViewFrame();
	    // initialize runs before any sizing or listener wiring, which is also the order in the two
	    // file-opening paths.
	    mapWindow.initialize();
	    // Size goes through setScaledSize here, while the two file-opening paths call setSize with
	    // fixed or remembered values.
	    SwingDialogUtil.setScaledSize(mapWindow, 300, 300);
	    mapWindow.setLocation(0,0);
        mapWindow.setResizable(true);
        mapWindow.setClosable(true);
        mapWindow.setMaximizable(true);
        mapWindow.setIconifiable(true);
        mapWindow.setLocked(false);
        // With DO_NOTHING_ON_CLOSE the close box only fires the internal frame event; the frame
        // goes away only through whatever frameListener does with that event.
        mapWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        mapWindow.addInternalFrameListener(frameListener);
        mapWindow.setCallback(this);
        // The frame joins openFrames before it is added to the desktop, so getItems and the
        // duplicate-path checks already see it.
        openFrames.add(mapWindow);
        // ウインドウを追加
        desktopPane.add(mapWindow);
        // 前面に置く(フォーカスはこれでは行かない)
	    activeFrame = mapWindow;
        // activeFrame is assigned directly; this method never calls select, so the menus are not
        // rebound here.
        activeFrame.setVisible(true);
        // The frame was built with no viewport yet, so its root is centred now that it is shown.
        activeFrame.getTreeView().centerOnElement((TWMUIViewTreeElemIntf) null, true);
        // メインフレームのタイトル設定
        setWindowTitle(null);
		
        // The frame is returned so the caller can bind content into it, as setNodeValue does.
        return mapWindow;
    }

    /**
     * 指定形式のファイルを新しい最大化フレームで開く
     * @param fileName ファイルパス
     * @param type データの形式("twilog")
     * @return 開けたらtrue
     */
    public final boolean openFileWithType(String fileName, String type) {
    	// Declared outside the try so the unsupported-format branch can dispose the half-built
    	// frame.
    	TreeViewFrame loadMap = null;
    	try {
    		// The raw fileName is checked; unlike test() there is no fragment handling,
    		// license check or history entry.
    		if (TreeViewFrame.containsFrame(openFrames, fileName)) {
    			JOptionPane.showMessageDialog(mainFrame,
    					openMessages.localize("ファイルはすでに開かれています。", "Warnings/FileAlreadyOpened"),
    					openMessages.localize("警告", "Warnings/FileAlreadyOpened/Title"),
    					JOptionPane.WARNING_MESSAGE);
    			// Returns false before any frame is created.
    			return false;
    		}
    		loadMap = new TreeViewFrame();
    		loadMap.initialize();
    		// 形式を指定して開く
    		MapDocument doc = (MapDocument) loadMap.getDocuments().get(0);
    		// The file is read into the frame's first document; openWithFormat reports failure as
    		// false rather than by throwing.
    		if (!doc.openWithFormat(fileName, type)) {
    			String message = openMessages.localize("未対応のファイルか、ファイルを開くのに失敗しました。(%s)",
    					"Errors/UnSupportedFileTypeError");
    			// The %s placeholder is always filled with the literal "Unknown", not with the
    			// file path.
    			JOptionPane.showMessageDialog(mainFrame, String.format(message, "Unknown"),
    					openMessages.localize("エラー", "Errors/UnSupportedFileTypeError/Title"),
    					JOptionPane.ERROR_MESSAGE);
    			// This frame was never added to openFrames or the desktop, so disposing it is the
    			// only cleanup needed.
    			loadMap.dispose();
    			return false;
    		}
    		TWMTreeViewComponent tree = loadMap.getTreeView();
    		// The loaded root is bound into the view before the path and title are derived from
    		// the document.
    		tree.setBindNodeState(doc.getMapRoot(), true);
    		// The map is not saved yet: its path is the imported file's with ".tvm" appended,
    		// and it counts as modified.
    		loadMap.filePath = doc.getBindPath() + ".tvm";
    		// If getBindPath returns a/b.csv, filePath becomes a/b.csv.tvm and the frame title is
    		// taken from that path.
    		loadMap.setTitle(FileHelper.getFileName(loadMap.filePath));
    		tree.setBindedFilePath(loadMap.filePath);
    		tree.resetView();
    		tree.setModified(true);
    		// Frames opened this way start at 400x400 at the origin and are then maximized.
    		loadMap.setSize(400, 400);
    		loadMap.setLocation(0, 0);
    		loadMap.setResizable(true);
    		loadMap.setClosable(true);
    		loadMap.setIconifiable(true);
    		loadMap.setMaximizable(true);
    		loadMap.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    		loadMap.addInternalFrameListener(frameListener);
    		loadMap.setCallback(this);
    		openFrames.add(loadMap);
    		desktopPane.add(loadMap);
    		activeFrame = loadMap;
    		// setMaximum can throw PropertyVetoException; it lands in the catch below, and the
    		// method then returns false.
    		activeFrame.setMaximum(true);
    		activeFrame.setVisible(true);
    		// Twilog data opens in the bird view.
    		if (type.equals("twilog")) {
    			AppEnvironment.logDebug("BIRDVIEW", 3);
    			// The frame's layout style is switched to custom values, giving a zoom range of 1
    			// to 12 with midZoom at the lower bound, and is then refreshed.
    			StyleManager style = activeFrame.getModel().getLayout();
    			style.useCustomStyle = true;
    			style.midZoom = 1;
    			style.maxZoom = 12;
    			style.minZoom = 1;
    			style.refresh();
    		}
    		// The title uses the source file name, not the .tvm filePath assigned above.
    		setWindowTitle(fileName);
    		return true;
    	} catch (Exception e1) {
    		// Errors are only printed; unlike test, no dialog is shown on this path.
    		e1.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * ファイル履歴に記録する
     * @param filePath
     * @param isCurrectFileOnly trueなら未登録の場合のみ追加する
     */
    private void recordFileHistory(String filePath, boolean isCurrectFileOnly) {
        // Only the newest entry is compared in the normal mode, so a path that already sits deeper
        // in the history is added again as a new newest entry.
        TWMNode lastValue = (TWMNode) fileHistory.peekLast();
        // パス分解
        // パス区切りの正規化
        String dataOriginal = FileHelper.toForwardSlashes(filePath);
        // getFragment gives the node link carried by the path, or null; stripFragment gives the
        // map file path without it.
        String linkPath = FileHelper.getFragment(dataOriginal);
        // 本体ファイルパス
        String dataPath = FileHelper.stripFragment(dataOriginal);
        String linkedNodeName = null;
        
        // 表示用ラベルの構成 "ファイル名"[->("リンク先ノード")]
        String displayName = dataPath;
        // リンク先ノード名の表示付加
        TreeViewFrame targetFrame = TreeViewFrame.findFrame(openFrames, dataPath);
        // The linked node's name is added to the label only when that map is open in a frame and
        // the fragment resolves to a node in it; otherwise the label is the bare path.
        if (null != targetFrame) {
            TWMNode bindMapRoot = ((MapDocument)targetFrame.getDocuments().get(0)).getMapRoot();
            if (linkPath != null) {
                TWMNode linkedNode = DataDirNode.findNode(bindMapRoot, linkPath);
                if (null != linkedNode) {
                    linkedNodeName = linkedNode.getName();
                }
            }
        }
        // Example: with the map open and the link resolving to a node named Plan, the label
        // becomes dir/a.tvm ->(Plan).
        if (null != linkedNodeName) displayName += " ->(" + linkedNodeName + ")";
        
        DataDirNode newValue = new DataDirNode(displayName);
        // The stored FilePath keeps the fragment, while the label shows the node name instead.
        newValue.setAttribute("FilePath", dataOriginal);
        // Used after saving: the whole history is scanned, and the entry is added only if no
        // stored FilePath equals this path exactly.
        if (isCurrectFileOnly == true) {
            List currentFileHistory = fileHistory.toList();
            boolean isFileExists = false;
            for (Iterator i=currentFileHistory.iterator(); i.hasNext();) {
                TWMNode targetNode = (TWMNode)i.next();
                String targetFileName = targetNode.getAttribute("FilePath");
                if (targetFileName != null && targetFileName.equals(dataOriginal)) {
                    isFileExists = true;
                }
            }
            if (isFileExists == false) {
                fileHistory.add(newValue);
                rebuildHistoryMenu(fileHistory, recentFilesMenu);
            }
            // Returns here so the newest-entry comparison below is not applied as well.
            return;
        }
        
        AppEnvironment.logDebug("last opened file: " + lastValue, 1);
        boolean doUpdate = false;
        String lastHistoryFilePath = null;
        if(lastValue != null) {
            lastHistoryFilePath = lastValue.getAttribute("FilePath");
        }
        
        // An entry is added when the newest entry's path differs or the history is empty; a newest
        // entry without a FilePath blocks the add. Example: history ending in a.tvm, open a.tvm,
        // nothing is added; open b.tvm then a.tvm, and a.tvm is added again.
        if (lastValue != null && lastHistoryFilePath != null && 
                		lastHistoryFilePath.equals(dataOriginal) == false) {
            doUpdate = true;
        } else if (lastValue == null) {
            doUpdate = true;
        }
        if(doUpdate == true) {
            fileHistory.add(newValue);
            AppEnvironment.logDebug("Set new fileHistory: " + dataOriginal, 1);
            // rebuildHistoryMenu returns at once for a null recentFilesMenu, so in that case only
            // the buffer changes.
            rebuildHistoryMenu(fileHistory, recentFilesMenu);
        }
        		
    }
    
	/**
	 * Opens a map path in a new internal frame, focuses the linked node of an already open map, or
	 * passes a non-map file to the platform opener. It returns true when the request was handled,
	 * and also when the edition limit refuses it.
	 */
	@Override
	public synchronized boolean test(String newFilePath) {
		TreeViewFrame loadMap = null;
		// Captured before anything changes, so the new frame can copy the size, maximized state
		// and position of the frame that was active.
		TreeViewFrame lastFocusedWindow = activeFrame;
		
		// ライセンスバリデーション
		if (!AppEnvironment.validateLicense((byte)0x46)) {
			// Free ver.
			if (openFrames != null && openFrames.size() > 1) {
				// フリー版では、3つ以上のマップを同時に開くことはできない
				String guidance = messages.localize("Sorry, the free edition can open up to two maps at the same time.", "AppLicenseValidity/Notification/PaidFunctions/SorryFreeEditionCanOpenUpTo2Maps");
				// The limit applies only when validateLicense fails: with two or more frames
				// already open, the notice is shown and nothing is opened.
				JOptionPane.showMessageDialog(this.mainFrame, guidance);
				return true;
			}
		}

		try {
			// パス区切りの正規化
			String newPathName = FileHelper.toForwardSlashes(newFilePath);
			// linkPath holds the node reference carried by the path, or null; dataOriginal keeps
			// the full path for the history entry.
			String linkPath = FileHelper.getFragment(newPathName);
			String dataOriginal = newPathName;
			// 本体ファイルパス
			newPathName = FileHelper.stripFragment(newPathName);
			
			// The extension comes from the path without its fragment; a path with no extension
			// skips this branch and is treated as a map.
			String pathThisExtension=FileHelper.getExtension(newPathName);
			if (pathThisExtension != null && !FileHelper.isSupportedFileType(pathThisExtension, true)) {
				// S4S以外ファイルへの対応
				try {
					// Any other file type goes to FileOpener and no frame is created; an
					// IOException from it gives false.
					FileOpener.openFile(newPathName);
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			// ファイルが現在読み込まれていないか確認
			if(TreeViewFrame.containsFrame(openFrames, newPathName)) {

			// 既にこのファイルが開かれているなら、再オープンを行わない
			if(linkPath != null) {
				// フラグメントが渡された場合は、当該ノードへフォーカスする
				loadMap = TreeViewFrame.findFrame(openFrames, newPathName);
				// For a file that is already open, a link brings the existing frame forward and
				// centres its view on the linked id instead of loading a second copy; true is
				// returned even when no frame is found.
				if(loadMap != null) {
					TWMTreeViewComponent currentView = loadMap.getTreeView();
					currentView.focusIdAndCenter(linkPath, false);
					loadMap.setSelected(true);
				}
				return true;
			} else {
			// エラーメッセージの表示
			String errorMessage = openMessages.localize("ファイルはすでに開かれています。", "Warnings/FileAlreadyOpened");
			JOptionPane.showMessageDialog(this.mainFrame, errorMessage, 
					openMessages.localize("警告", "Warnings/FileAlreadyOpened/Title"), 
					JOptionPane.WARNING_MESSAGE);
			// Without a link, opening the same file again is refused with a warning and false.
			return false;
			}
			}
			
			loadMap = new  TreeViewFrame();
			loadMap.initialize();
			// The fragment, possibly null, is handed to the frame before loadFile reads the map.
			loadMap.setImagePath(linkPath);
			// loadFile reports an unsupported format as false, while a missing file can surface as
			// the FileNotFoundException caught below.
			if (!loadMap.loadFile(newPathName)) {
				String errorString = messages.localize("未対応のファイル形式です。", "File/Open/Errors/NotSupportedFile");
				JOptionPane.showMessageDialog(mainFrame, errorString);
				// The frame is disposed before it is registered anywhere, so no list or desktop
				// cleanup is needed.
				loadMap.dispose();
				loadMap = null;
				return false;
			}
			//
			Rectangle deskRect = this.desktopPane.getBounds();
			Dimension rememberedSize = null;
			Point rememberedLocation = null;
			boolean maximizeRequest = false;
			// With a frame already active, the new frame copies its preferred size, its maximized
			// state and its preferred location; otherwise the saved internalFrame entry in
			// windowStateStore is used.
			if (lastFocusedWindow != null) {
				rememberedSize = lastFocusedWindow.getPreferredSize()
				;
				maximizeRequest = lastFocusedWindow.isMaximum();
				// 保存ロケーション更新
				frameLocation = lastFocusedWindow.getPreferredLocation();


			} else {
				// 保存情報を利用する
				//
				// フレーム状態復旧(サイズ)
				rememberedSize = windowStateStore.getWindowSize("internalFrame");
				// In development builds a too-small height is only logged here; the actual
				// correction happens when the size is applied further down.
				if(rememberedSize != null && rememberedSize.height < 50 && AppEnvironment.isDevel()) {
					AppEnvironment.logDebug("$$$$$$$$$$ attempt to recover too small size frame."
							+ "(w,h)=(" + rememberedSize.width + ","
							+ rememberedSize.height + ")", 1);
				}
				// 保存状態から最大化するかの指定を回復する
				if (windowStateStore.getWindowEws("internalFrame") == 1) {
					// An extended-state value of 1 is what saveAppState writes for a maximized
					// internal frame.
					maximizeRequest = true;
				}

				// The saved location is kept in frameLocation, and the code below offsets that
				// same object in place.
				frameLocation = windowStateStore.getWindowLocation("internalFrame");
				if(rememberedSize != null && rememberedSize.height < 50 && AppEnvironment.isDevel()) {
					AppEnvironment.logDebug("$$$$$$$$$$ attempt to recover too small size frame."
							+ "(w,h)=(" + rememberedSize.width + ","
							+ rememberedSize.height + ")", 1);
				}
			}
			// This 800x600 default applies when neither the active frame nor the store gives a
			// size.
			if (rememberedSize == null) {
				rememberedSize = new Dimension(800, 600);
			}
			if (frameLocation == null) {
				// rememberedLocation and frameLocation are the same Point, so the translation also
				// moves frameLocation. Example: desktop at (0,0), 1200 wide, frame 800 wide gives
				// (200,16), centred horizontally and 16 below the top.
				frameLocation = deskRect.getLocation();
				rememberedLocation = frameLocation;
				// 横方向は中央に配置する
				rememberedLocation.translate((deskRect.width - rememberedSize.width) / 2, 16);
			} else {
				// The same Point is shifted, so frameLocation also ends up at the offset position.
				rememberedLocation = frameLocation;
				// 位置関連復旧(実装上は座標を動かすだけ)
				// y
				if (rememberedLocation.y < deskRect.y+90) {
					rememberedLocation.translate(0, 30);
				} else {
					rememberedLocation.translate(0, -30);
				}
				// x
				if (rememberedLocation.x < deskRect.x+90) {
					rememberedLocation.translate(30, 0);
				} else {
					rememberedLocation.translate(-30, 0);
				}

			}

			// フレームサイズを設定(高さが小さすぎる時は復旧)
			if (AppEnvironment.isDevel() && rememberedSize.height > 1000) {
				// In development builds a remembered height above 1000 is reported as an error,
				// and no size is applied to the frame in that case.
				AppEnvironment.showError("attempt to recover too large size frame."
						+ "(w,h)=(" + rememberedSize.width + ","
						+ rememberedSize.height + ")", "TRAP");
			} else if(rememberedSize.height < 50) {
				if (AppEnvironment.isDevel()) {
					AppEnvironment.logDebug("$$$$$$$$$$ attempt to recover too smoall size frame."
							+ "(w,h)=(" + rememberedSize.width + ","
							+ rememberedSize.height + ")", 1);
				}
				// A height under 50 is replaced by 600 while the width is kept, so 640x20 becomes
				// 640x600.
				loadMap.setSize(rememberedSize.width, 600);
				loadMap.setPreferredSize(new Dimension(rememberedSize.width, 600));
			} else {
				loadMap.setSize(rememberedSize.width, rememberedSize.height);
				// The preferred size is set as well because saveAppState and the next open read
				// getPreferredSize, not the current size.
				loadMap.setPreferredSize(rememberedSize);
			}
			// フレームロケーションを設定
			loadMap.setLocation(rememberedLocation);

			// ユーザIF関係

			loadMap.setResizable(true);
			loadMap.setClosable(true);
			loadMap.setIconifiable(true);
			loadMap.setMaximizable(true);
			if(maximizeRequest) {
				// Maximizing is requested before the frame is visible or added to the desktop.
				loadMap.requestMaximize(true);
			} 
			// As in newMapFrame, closing is left to frameListener.
			loadMap.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			//
			// リスナを登録する
			//
			loadMap.addInternalFrameListener(this.frameListener);
			//
			// 処理呼び出し用のコールバック設定
			loadMap.setCallback(this);
			// ArrayLstに積む
			openFrames.add(loadMap);
			// ウインドウを追加
			this.desktopPane.add(loadMap);
			// 前面に置く(フォーカスはいかない)
			activeFrame = loadMap;
			activeFrame.setVisible(true);
			// TitleバーにのってるWindow名設定
			setWindowTitle(newPathName);
			// ファイル履歴に加える
			recordFileHistory(dataOriginal, false);
			// 読み込めたので正常終了
			return true;

		} catch (FileNotFoundException e) {
			// The exception text fills the %s placeholder of the not-found message.
			JOptionPane.showMessageDialog(this.mainFrame,
					String.format(openMessages.localize("ファイルが見つかりません。(%s)", "Errors/FileNotFound"),
							e.getLocalizedMessage()),
					openMessages.localize("エラー", "Errors/FileNotFound/Title"),
					JOptionPane.ERROR_MESSAGE);
			// 失敗なので破棄
			loadMap.dispose();
			return false;
		} catch (Exception ex) {
			// For any other failure the stack trace is printed and the exception text is shown in
			// the error dialog.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this.mainFrame,
					String.format(openMessages.localize("ファイル読み込みで予期しないエラーが発生しました。(%s)", "Errors/UnExpectedError"),
							ex.getLocalizedMessage()),
					openMessages.localize("エラー", "Errors/UnExpectedError/Title"),
					JOptionPane.ERROR_MESSAGE);
			// 失敗なので破棄
			loadMap.dispose();
			return false;

		}

	}

	// 「ファイルを開く。」オペレーションを外部公開する
	public final void openFileDialog() {
		// activeFrame follows the desktop's selected frame, which test then uses as the geometry
		// source; the cast yields null when nothing is selected.
		activeFrame = (TreeViewFrame)desktopPane.getSelectedFrame();
		if (fileChooser == null) {
			// The chooser is created once and kept, so its current directory and filters persist
			// between calls.
			fileChooser = new JFileChooser();
			// ファイルフィルタの設定
			fileChooser.setFileFilter(new MapFileFilter());
			// The second setFileFilter call replaces the first as the active filter, so
			// S4sFileFilter is the one selected when the dialog opens.
			fileChooser.setFileFilter(new S4sFileFilter());
		}
		fileChooser.setAcceptAllFileFilterUsed(false);
		if(lastOpenedDir != null) {
			AppEnvironment.showStatus(lastOpenedDir);
			fileChooser.setSelectedFile(new File(lastOpenedDir+"."));
		}
		if (fileChooser.showOpenDialog(this.mainFrame) == JFileChooser.APPROVE_OPTION) {
			// test runs before lastOpenedDir is updated and its result is not checked, so the
			// directory is remembered even when the open fails.
			test(fileChooser.getSelectedFile().getPath());
			String selectedPath = fileChooser.getSelectedFile().getAbsolutePath();
			String parentCandidate = selectedPath;
			if(FileHelper.isDirectory(selectedPath) || parentCandidate.equals("") ||
					parentCandidate == null) {
				if(parentCandidate != null) {
					parentCandidate = FileHelper.toForwardSlashes(parentCandidate);
				}
				lastOpenedDir = parentCandidate;
			} else {
				// For a file, the remembered directory is its forward-slash parent path; for a
				// directory, it is the path itself.
				lastOpenedDir = FileHelper.getParentPath(
						FileHelper.toForwardSlashes(selectedPath));
			}
			AppEnvironment.logDebug("LastOpenedDir=" + lastOpenedDir, 1);
		}
	}

	/**
	 * @param targetType エクスポート形式
	 */
	public final void exportFile(String targetType) {
		// The export target is the desktop's selected frame; with none selected, the dialog-based
		// formats return early and the chooser-based formats break out of the switch.
		activeFrame = (TreeViewFrame)desktopPane.getSelectedFrame();
		JFileChooser ioFileChooser = new JFileChooser();
		// アイコンを利用する
		AppIconProvider.applyIcon(ioFileChooser, this.mainFrame);
		
		// This is a switch on a String: an unknown type matches no case and does nothing, and a
		// null type throws NullPointerException.
		switch(targetType) {
		
		case "csv":
			if (activeFrame == null) return;
			ExportDialog csvDialog = new ExportDialog(new ExportOptionsPane(new TextExportPane()));
			csvDialog.setTitle(menuMessages.localize("CSVファイルへのエクスポート", "Tools/Export/CSV/ToolTipText"));
			csvDialog.setTreeView(activeFrame.getTreeView());
			// The default path is the frame's filePath with its extension removed by
			// FileHelper.removeExtension and .csv appended.
			csvDialog.setExportPath(FileHelper.removeExtension(activeFrame.filePath) + ".csv");
			csvDialog.setBounds(100, 100, 500, 230);
			csvDialog.setModal(true);
			// The dialog is modal, so setVisible blocks until the user closes it; the method then
			// returns.
			csvDialog.setVisible(true);
			return;
						
		case "json":
			FileNameExtensionFilter extJson = new FileNameExtensionFilter(
					menuMessages.localize("JSONファイル", "Tools/Export/JSON"), "json");
			ioFileChooser.setFileFilter(extJson);
			ioFileChooser.setAcceptAllFileFilterUsed(false);
			if (activeFrame == null || activeFrame.getTreeView() == null)
				break;
			// SwingDialogUtil.exportFile receives the frame path, the json extension and filter,
			// and a TreeWriterCallback bound to the frame's view.
			SwingDialogUtil.exportFile(menuMessages.localize("JSONへのエクスポート", "Tools/Export/JSON/ToolTipText"), this.mainFrame, activeFrame.filePath, null, "json", extJson,
					new TreeWriterCallback(
					activeFrame.getTreeView()));
			break;
		case "svg":
			FileNameExtensionFilter extSvg = new FileNameExtensionFilter(
				menuMessages.localize("SVGファイル", "Tools/Export/SVG"), "svg");
			ioFileChooser.setFileFilter(extSvg);
			ioFileChooser.setAcceptAllFileFilterUsed(false);
			if (activeFrame == null || activeFrame.getTreeView() == null)
				break;
			SwingDialogUtil.exportFile(menuMessages.localize("SVGへのエクスポート", "Tools/Export/SVG/ToolTipText"), this.mainFrame, activeFrame.filePath, null, "svg", extSvg,
				new ComponentCallback(this));
			break;
		case "png":
			FileNameExtensionFilter extPng = new FileNameExtensionFilter(
				menuMessages.localize("PNGファイル", "Tools/Export/PNG"), "png");
			TreeViewFrame targetFrame = activeFrame;
			if (targetFrame == null || targetFrame.getTreeView() == null)
				break;
			SwingDialogUtil.exportFile(menuMessages.localize("PNGへのエクスポート", "Tools/Export/PNG/ToolTipText"), this.mainFrame, targetFrame.filePath, null, "png", extPng,
				new ImageExportCallback(this));
			break;
		case "mm":
			FileNameExtensionFilter extmm = new FileNameExtensionFilter(
					menuMessages.localize("FreeMindファイル", "Tools/Export/FreeMind"), "mm");
			TreeViewFrame rootFrame = activeFrame;
			if (rootFrame == null)
				break;
			List documents = rootFrame.getDocuments();
			if (documents == null || documents.isEmpty())
				break;
			MapDocument document = (MapDocument)documents.get(0);
			if (document == null)
				return;
			// FreeMind export defaults to the first document's bind path and passes that document
			// to SaveFileCallback, rather than the view.
			String defaultPath = document.getBindPath();
			SwingDialogUtil.exportFile(menuMessages.localize("FreeMindへのエクスポート", "Tools/Export/FreeMind/ToolTipText"), this.mainFrame, defaultPath, null, "mm", extmm,
				new SaveFileCallback(defaultPath,
				document));
			break;
		case "html":
			if (activeFrame == null) return;
			ExportDialog htmlDialog = new ExportDialog(new ExportOptionsPane(new HtmlPreferencePane()));
			htmlDialog.setTitle(menuMessages.localize("HTMLへのエクスポート", "Tools/Export/HTML/ToolTipText"));
			htmlDialog.setTreeView(activeFrame.getTreeView());
			htmlDialog.setExportPath(FileHelper.removeExtension(activeFrame.filePath) + ".html");
			htmlDialog.setBounds(100, 100, 500, 500);
			htmlDialog.setModal(true);
			htmlDialog.setVisible(true);
			return;
			
		case "thtml":
			if (activeFrame == null) return;
			ExportDialog treeHtmlDialog = new ExportDialog(new ExportOptionsPane(new HtmlExportPane()));
			// Tree-style HTML reuses the HTML tooltip key and the .html default path; only the
			// option pane differs.
			treeHtmlDialog.setTitle(menuMessages.localize("Tree形式のHTMLへのエクスポート", "Tools/Export/HTML/ToolTipText"));
			treeHtmlDialog.setTreeView(activeFrame.getTreeView());
			treeHtmlDialog.setExportPath(FileHelper.removeExtension(activeFrame.filePath) + ".html");
			treeHtmlDialog.setBounds(100, 100, 500, 500);
			treeHtmlDialog.setModal(true);
			treeHtmlDialog.setVisible(true);
			return;
			
		case "txt":
			if (activeFrame == null) return;
			ExportDialog textDialog = new ExportDialog(new ExportOptionsPane(new TextPreferencePane()));
			textDialog.setTitle(menuMessages.localize("テキストへのエクスポート", "Tools/Export/Text/ToolTipText"));
			textDialog.setTreeView(activeFrame.getTreeView());
			textDialog.setExportPath(FileHelper.removeExtension(activeFrame.filePath) + ".txt");
			textDialog.setBounds(100, 100, 500, 310);
			textDialog.setModal(true);
			textDialog.setVisible(true);
			return;
		case "docx":
			if (activeFrame == null) return;
			ExportDialog wordDialog = new ExportDialog(new ExportOptionsPane(new WordExportPane()));
			wordDialog.setTitle(menuMessages.localize("Word(.docx)へのエクスポート", "Tools/Export/MSWord/ToolTipText"));
			wordDialog.setTreeView(activeFrame.getTreeView());
			wordDialog.setExportPath(FileHelper.removeExtension(activeFrame.filePath) + ".docx");
			wordDialog.setBounds(100, 100, 500, 320);
			wordDialog.setModal(true);
			wordDialog.setVisible(true);
			
			
			return;
		case "xlsx":
			if (activeFrame == null) return;
			ExportDialog excelDialog = new ExportDialog(new ExportOptionsPane(new ExcelExportPane()));
			excelDialog.setTitle(menuMessages.localize("Excel(.xlsx)へのエクスポート", "Tools/Export/MSExcel/ToolTipText"));
			excelDialog.setTreeView(activeFrame.getTreeView());
			excelDialog.setExportPath(FileHelper.removeExtension(activeFrame.filePath) + ".xlsx");
			excelDialog.setBounds(100, 100, 500, 290);
			excelDialog.setModal(true);
			excelDialog.setVisible(true);
			
			
			return;
		case "pptx":
			if (activeFrame == null) return;
			ExportDialog pptxDialog = new ExportDialog(new ExportOptionsPane(new PowerPointPreferencePane()));
			pptxDialog.setTitle(menuMessages.localize("PowerPoint(.pptx)へのエクスポート", "Tools/Export/MSPowerPoint/ToolTipText"));
			pptxDialog.setTreeView(activeFrame.getTreeView());
			pptxDialog.setExportPath(FileHelper.removeExtension(activeFrame.filePath) + ".pptx");
			pptxDialog.setBounds(100, 100, 500, 420);
			pptxDialog.setModal(true);
			pptxDialog.setVisible(true);
			
			
			return;
		}
		
	}

	@Override
	public final void setWindowTitle(String targetFile) {
		// The title is app name, edition and either the localized untitled name or the file-name
		// part of the path, for example "App Edition - a.tvm".
		if (targetFile == null) {
			// 未選択状態(無名状態のタイトル設定)
			mainFrame.setTitle(AppEnvironment.getAppName()
					+ " " + AppEnvironment.getEditionName()
					+ " - " + untitledName);
			return;
		}
		mainFrame.setTitle(AppEnvironment.getAppName()
				+ " " + AppEnvironment.getEditionName()
				+ " - " + FileHelper.getFileName(targetFile));

		
	}
	
	/**
	 * Runs Save As for a frame: it asks for a path, saves, and on success records the path in
	 * history; it returns whether the save succeeded.
	 */
	@Override
	public synchronized boolean accept(TreeViewFrame target) {
		boolean saveOK = false;
   	
		// Menubarからの呼び出しの場合は選択中のフレームを対象とする
		if (target == null) {
			target = (TreeViewFrame)desktopPane.getSelectedFrame();
		}

		// With no frame selected either, it returns false without showing a dialog.
		if (target == null) {
			return false;
		}

		JFileChooser ioFileChooser = new JFileChooser();
		ioFileChooser.setFileFilter(new S4sFileFilter());
		ioFileChooser.setAcceptAllFileFilterUsed(false);
		// フォントサイズを大きくする
		ioFileChooser.setFont(mainFrame.getFont().deriveFont((float)(AppEnvironment.getFontSize()+10)));

		// アイコンを設定する
		AppIconProvider.applyIcon(ioFileChooser, mainFrame);
		// ファイル選択ダイアログの初期ファイル
		String defaultPath = target.filePath;
		if (defaultPath != null) {
			// 拡張子を.tvmに置き換える
			String bare = defaultPath.replaceFirst("\\.\\w+$", "");
			defaultPath = bare + ".tvm";
			ioFileChooser.setSelectedFile(new File(defaultPath));

		} else {
			// A frame that was never saved proposes untitled.tvm in the chooser's current
			// directory.
			defaultPath = "untitled.tvm";
			ioFileChooser.setSelectedFile(new File(defaultPath));

		}
		String targetFilePath = null;
		int status = ioFileChooser.showSaveDialog(this.mainFrame);
		if (status == JFileChooser.APPROVE_OPTION) {
			targetFilePath = ioFileChooser.getSelectedFile().getPath();
			try {
				// The chosen path is passed to saveFile as typed; the .tvm extension is added only
				// for the history entry below.
				if(target.saveFile(targetFilePath)) {
					// セーブ成功
					saveOK = true;
					// The lock state mirrors the outcome: unlocked after a successful save, locked
					// after a failed one.
					target.setLocked(false);
				} else {
					// セーブ失敗
					saveOK = false;
					target.setLocked(true);
				}
				
			} catch (Exception e1) {
				throw e1;
			}

		}
		
		// 正常に保存されたなら
		if (saveOK) {
			// History receives the path with .tvm added when missing, in only-if-absent mode, so
			// an existing entry for the file is not duplicated.
			recordFileHistory(FileHelper.appendExtensionIfMissing(targetFilePath, "tvm"), true);
		}
		
				
		return saveOK;
	}
	
	
	
	/**
	 * 先頭フレームを選択し、リスナへクローズイベントを送る
	 * 
	 */
	private synchronized void postFrameClosingEvent() {
		// リストの先頭を選択->これがinternalFrameClosingイベントを起こす可能性あり
		Iterator i = openFrames.iterator();
		// Only the first frame in openFrames is handled on each call; reload calls this again
		// while a quit is pending.
		if (i.hasNext()) {
			TreeViewFrame frm = (TreeViewFrame)i.next();
			if (frm != null) {
				try {
					// The frame is selected first so it becomes activeFrame; a veto is printed,
					// and the event is still sent.
					frm.setSelected(true);
					activeFrame = frm;
				} catch (PropertyVetoException e) {
					e.printStackTrace();
				}
				AppEnvironment.logDebug("PostEvent: INTERNAL_FLAME_CLOSING from (" + frm.getTitle() + ")", 3);
				if (this.frameListener == null) {
					AppEnvironment.logDebug("IFListener is null.", 2);
				}
				// The event is built here and handed straight to
				// frameListener.internalFrameClosing, the same handler the frames are registered
				// with.
				InternalFrameEvent dummy = new InternalFrameEvent(
						frm, InternalFrameEvent.INTERNAL_FRAME_CLOSING);
				this.frameListener.internalFrameClosing(dummy);

			}
		}
	}

	/**
	 * アプリケーションを終了する
	 */
	public final synchronized void exit() {
		// 変更されたFrameがあるか否かの確認
		if(!TreeViewFrame.hasChangedFrame(this.openFrames)) {
			// 変更されたFrameがない-> 無条件で終了になる
			AppEnvironment.logDebug("変更なしアプリ終了", 1);
			// With no modified frame, state is saved and the JVM exits without a prompt.
			saveAppState();
			this.mainFrame.dispose();
			System.exit(0);
		}

		// 変更されたFrameがあるので「未保存のドキュメントがあります」指示を出す
		exitPending = false;
		String guide = messages.localize("未保存のドキュメントがあります。"
				+ "保存してアプリケーションを終了しますか？", "File/Save/Warnings/SomeFilesAreNotSaved");
		String title = messages.localize("終了の確認", "File/Save/Warnings/SomeFilesAreNotSaved/Title");
		// YES starts the frame-by-frame closing chain with exitPending set. NO saves window state
		// but not documents, then exits. CANCEL, or dismissing the dialog, leaves everything open.
		int answer = JOptionPane.showConfirmDialog(
				this.mainFrame, guide, title,
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			// 「保存してアプリを終了」
			AppEnvironment.logDebug("保存つきアプリ終了", 3);
			exitPending = true;
			// Returns at once; the exit itself happens in reload once openFrames is empty, and
			// clear resets exitPending.
			postFrameClosingEvent();
			return;
		} else if (answer == JOptionPane.NO_OPTION) {
			// 「保存せずにアプリ終了」
			AppEnvironment.logDebug("変更破棄アプリ終了", 3);
			saveAppState();
			mainFrame.dispose();
			System.exit(0);
			return;
		} else if (answer == JOptionPane.CANCEL_OPTION) {
			AppEnvironment.logDebug("終了キャンセル", 3);
			// Cancel->終了しない
			return;
		}

	}

	public final void attachActionMenu(JMenu target, String key) {
		// Refreshes the given menu from the ActionMenu that the active frame's registry holds
		// under key; it does nothing when there is no active frame, registry or matching entry.
		if (activeFrame == null) {
			return;
		}
		TWMTreeViewComponent currentTree = activeFrame.getTreeView();
		// ActionMenuHolderを発見する
		MenuRegistry actionHolder = currentTree.getMenuManager();
		if (actionHolder == null) {
			return;
		}
		ActionMenu required = actionHolder.getMenu(key);
		if (required == null) {
			AppEnvironment.logDebug("Error: No Action Holder Found. name=" + key, 1);
			return;
		}
		required.refresh(target);
	}
	

	/**
	 * Each missing menu ends binding early, so a null nodesMenu also leaves the secondary view and
	 * window menus unbound. The history items go into the edit menu before the map and node edit
	 * items.
	 */
	private synchronized void bindEditMenu(TWMTreeViewComponent bindTarget) {
		AppEnvironment.logDebug("Binding EditMenu items..", 3);
		if (bindTarget == null) {
			AppEnvironment.logDebug("### Not ready of TWMUISwingComnponent!", 1);
			return;
		}

		if (this.editMenu == null) {
			AppEnvironment.logDebug("### Not ready of EditMenu object!", 1);
			return;
		}

		//
		// アクションメニューの取り出し
		MenuRegistry menuRegistry = bindTarget.getMenuManager();
		// 要求アクションメニューを取り出す
		ActionMenu historyMenu = menuRegistry.getMenu("History");
		ActionMenu nodeEditMenu = menuRegistry.getMenu("NodeEdit");
		ActionMenu mapEditMenu = menuRegistry.getMenu("MapEdit");
		ActionMenu nodeOpMenu = menuRegistry.getMenu("NodeOp");
		ActionMenu viewMenuCand = menuRegistry.getMenu("View");
		ActionMenu windowCand = menuRegistry.getMenu("Window");
		// History items are rebuilt into editMenu first, then the map-edit and node-edit items are
		// added to the same menu with buildMenu.
		historyMenu.rebuildMenu(editMenu, null);

		mapEditMenu.buildMenu(editMenu);
		nodeEditMenu.buildMenu(editMenu);

		//
		// ViewMenu更新処理
		//

		if (this.nodesMenu == null) {
			AppEnvironment.logDebug("### Not ready of ViewMenu object!", 1);
			return;
		}

		// nodesMenu is filled from the NodeOp entry, and secondaryViewMenu below from the View
		// entry.
		nodeOpMenu.rebuildMenu(nodesMenu, null);
		//
		// 2ndViewMenu更新処理
		//

		if (this.secondaryViewMenu == null) {
			AppEnvironment.logDebug("### Not ready of ViewMenu object!", 1);
			return;
		}

		viewMenuCand.rebuildMenu(secondaryViewMenu, null);
		//
		// WindowMenu更新処理
		//

		if (this.windowMenu == null) {
			AppEnvironment.logDebug("### Not ready of WindowMenu object!", 1);
			return;
		}

		windowCand.rebuildMenu(windowMenu, null);

	}

	@Override
	public final List getItems() {
		// Returns the field itself, so callers see the live list of open frames.
		return openFrames;
	}
	@Override
	public final void reload() {

		// With no frames left, a pending quit finishes here with a state save and exit; otherwise
		// the title, activeFrame and menus are reset to the empty state.
		if (openFrames.isEmpty() ) {
			if (this.exitPending) {
				// 終了保留時は正常終了
				saveAppState();
				mainFrame.dispose();
				System.exit(0);
				return;
			}
			// 全フレームが閉じられた状態
			mainFrame.setTitle(AppEnvironment.getAppName()
					+ " " + AppEnvironment.getEditionName());
			
			// Once activeFrame is null, saveAppState skips the internal frame entry and test takes
			// the next frame's geometry from the saved state.
			activeFrame = null;
			if (this.editMenu != null) this.editMenu.removeAll();
			if (this.nodesMenu != null) this.nodesMenu.removeAll();
			if (this.secondaryViewMenu != null) this.secondaryViewMenu.removeAll();
			if (this.windowMenu != null) this.windowMenu.removeAll();
			return;
		}
		// 終了保留中なら次のフレームを閉じる
		if (this.exitPending) {
			// Each call closes one more frame, so n open frames need n passes through here before
			// the empty-list branch exits.
			postFrameClosingEvent();
		}
	}

	public void saveAppState() {
		// 状態ファイルの保存
		String saveFilePath = AppEnvironment.getSystemConfigHome() + "appstate.s4s";
		if (saveFilePath== null) return;
		if ( windowStateStore == null) {
			return;
		}
		try {
			// メインウインドウの状態をセットする
			Dimension bounds = this.mainFrame.getPreferredSize();
			Point loc;
			// A location recorded by setSavedLocation takes precedence; the frame's current
			// position is used only when none was recorded.
			loc = this.mainLocation;
			if (loc == null)
				loc = new Point(this.mainFrame.getX(), this.mainFrame.getY());
			// Main window bounds are stored with the frame's extended state, which initialize
			// restores with setExtendedState.
			windowStateStore.setWindowBounds( this.mainFrame.getName(), loc.x, loc.y, bounds.width,
					bounds.height,
					this.mainFrame.getExtendedState());
			// ファイル履歴も保存する
			windowStateStore.setFileHistory(this.fileHistory);

			// 該当フレームが見つかった場合
			if (activeFrame != null) {
				//
				int ews = 0;
				// ews 1 marks a maximized internal frame; test turns it back into a maximize
				// request.
				if (activeFrame.isMaximum()) {
					ews = 1;
				} 
				bounds = activeFrame.getPreferredSize();
				Point framePos = activeFrame.getPreferredLocation();
				if ((framePos == null)) {
					framePos=new Point(activeFrame.getX(), activeFrame.getY());
				}
				// save failure trap
				if (AppEnvironment.isDevel() && bounds.height > 1000) {
					AppEnvironment.showError("attempt to save too large size frame state. (w,h)=("
							+ bounds.width + "," + bounds.height + ")", "TRAP");
				} else if(bounds.height < 50) {
					if (AppEnvironment.isDevel()) {
						AppEnvironment.showError("attempt to save too small size frame state. (w,h)=("
							+ bounds.width + "," + bounds.height + ")", "TRAP");
					}
				} else {
					// In development builds only heights from 50 to 1000 are stored, elsewhere any
					// height of 50 or more; otherwise the previous internalFrame entry stays.
					windowStateStore.setWindowBounds(
						"internalFrame", framePos.x, framePos.y, bounds.width, bounds.height, ews);
				}

			}

			// Any exception, including one from saveState, is printed and ignored; exit and reload
			// continue to dispose and exit afterwards.
			windowStateStore.saveState(saveFilePath);
			AppEnvironment.logDebug("Saved application states to [" + saveFilePath + "].", 1);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public synchronized void select(TreeViewFrame targetFrame) {
		// メニューバーに更新をかける
		activeFrame = targetFrame;
		
		bindEditMenu(targetFrame.getTreeView());
		
		setWindowTitle(targetFrame.filePath);
		// An existing properties dialog is retargeted to the new frame; none is created here.
		if (propertiesDialog != null) {
			// プロパティシートダイアログの対象を引き継ぐ
			propertiesDialog.setContext(targetFrame);
		
		}
	}

	@Override
	public final void clear() {
		// Resetting exitPending stops a quit in progress: reload no longer sends the next closing
		// event or exits.
		AppEnvironment.logDebug("アプリ終了キャンセル", 3);
		exitPending = false;

	}

	// 対応するファイル拡張子を返す
	@Override
	public final String[] getKeys() {
		// Returns the shared static array itself, so a change made through it affects every
		// instance.
		return fileExtensions;
	}
	// ノードを元に新規フレームを作成する
	@Override
	public final void setNodeValue(DataDirNode key, Object value) {
		// 新規フレーム作成
		if (value == null) return;
		// Only a DataDirNode value opens a new frame, whose view and first document are both bound
		// to that node; other values are ignored.
		if (value instanceof DataDirNode) {
			TreeViewFrame newFrame = newMapFrame();
			TWMTreeViewComponent tree = newFrame.getTreeView();
			if (tree != null) {
				tree.setBindNodeState((TWMNode)value, true);
				((MapDocument)newFrame.getDocuments().get(0)).setMapRoot((TWMNode)value);
			}
			return;
		}
	}

	/**
	 * lastOpenedDirに対するgetter
	 * @return lastOpenedDirを返却する。
	 */
	public final String getLastOpenedDir() {
		return lastOpenedDir;
	}

	/**
	 * lastOpenedDirに対するsetter
	 */
	public final void setLastOpenedDir(String lastOpenedDir) {
		this.lastOpenedDir = lastOpenedDir;
	}	

	public final void initialize(JMenu history) {
	    // 保存状態ロード
        String savedStatePath = AppEnvironment.getSystemConfigHome()
		                          + "appstate.s4s";
		// Saved state is loaded only when appstate.s4s exists and loads without error; otherwise
		// the store stays null and a fresh one is built below.
		if (savedStatePath != null) {
		    if (FileHelper.fileExists(savedStatePath)) {
		        windowStateStore = new AppState();
		        try {
                    windowStateStore.loadState(savedStatePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    windowStateStore = null;
                }
            } else {
                windowStateStore = null;
            }
        } else {
            windowStateStore = null;
        }
		if (windowStateStore == null) {
            // A fresh store first records the main frame's current bounds, then the frame is
            // resized to 800x600 times getDpiScale and centred; a scale of 1.5 gives 1200x900.
            windowStateStore = new AppState();
            float scaleFactor = AppEnvironment.getDpiScale();
            int initWidth = (int)(800.0F * scaleFactor);
            int initHeight = (int)(600.0F * scaleFactor);
            windowStateStore.setWindowBounds( this.mainFrame.getName(),
                                    this.mainFrame.getX(), this.mainFrame.getY(),
                                    this.mainFrame.getWidth(), this.mainFrame.getHeight(),
                                    this.mainFrame.getExtendedState());
            if (!AppEnvironment.isPortable()) {
                // Touch panel mode is switched on only when the install is not portable.
                windowStateStore.setTouchPanelMode(true);
            }
            this.mainFrame.setSize(initWidth, initHeight);
            this.mainFrame.setPreferredSize(new Dimension(initWidth, initHeight));
            this.mainFrame.setLocationRelativeTo(null);
		} else {
		    AppEnvironment.logDebug("Deteced & Loaded saved application states.", 1);
            AppEnvironment.logDebug("restore mainframe:"
                                    + this.mainFrame.getName(), 1);
            // フレームサイズを設定
            Dimension frameStates;
            frameStates = windowStateStore.getWindowSize(this.mainFrame.getName());
            if (frameStates != null) {
                this.mainFrame.setSize(frameStates);
                this.mainFrame.setPreferredSize(frameStates);
            } else {
                // Unscaled 800x600 is the fallback when the saved state has no size for the main
                // window.
                this.mainFrame.setSize(800, 600);
                this.mainFrame.setPreferredSize(new Dimension(800, 600));
            }
            // フレームロケーションを設定
            Point ptTmp;
            ptTmp = windowStateStore.getWindowLocation(this.mainFrame.getName());
            if (ptTmp != null) {
                this.mainFrame.setLocation(ptTmp);
            }
            // フレーム状態復旧
            int state = windowStateStore.getWindowEws(this.mainFrame.getName());
            // -1 stands for no saved extended state and leaves the frame's current state
            // unchanged.
            if (state != -1) {
                this.mainFrame.setExtendedState(state);
            }
            // ファイル履歴復旧
            AppEnvironment.logDebug("restore filehistory", 1);
            AppState as = windowStateStore;
            int maxHistory = historySize;
            RingBuffer restored = new RingBuffer();
            RingBuffer rb = null;
            TWMNode[] historyNodes = as.getFileHistory();
            if (historyNodes != null) {
                // The saved nodes are loaded with historySize as the first argument, the same
                // value used below for a new, empty history.
                restored.resetWithArray(maxHistory, historyNodes);
                rb = restored;
            }
            if (rb != null) {
                // Only this restore path fills the history menu passed in; a new, empty history
                // leaves that menu untouched.
                fileHistory = rb;
                // 最近使ったファイル処理の呼び出し
                rebuildHistoryMenu(fileHistory, history);
            }
		}
		// ファイル履歴が復旧できなかった場合は新規作成
        if (fileHistory == null) {
            // Reached when no state file existed, loading failed, or the saved state held no
            // history.
            this.fileHistory = new RingBuffer();
            fileHistory.reset(this.historySize);
        }
        // メッセージのロード
        loadMessages();
	}

	/**
	 * @param fileHistory
	 * @param targetMenuContainer
	 */
	public final void rebuildHistoryMenu(RingBuffer fileHistory, JMenu targetMenuContainer) {
		// The menu is cleared and refilled from the buffer on each call, so it always mirrors
		// fileHistory; a null menu makes this a no-op.
		if (targetMenuContainer == null) return;
		targetMenuContainer.removeAll();
		TWMNode historyNodes[] = (TWMNode[])fileHistory.toArray(new TWMNode[1]);
		if (historyNodes == null) {
			return;
		}
		int i = 0;
		for (TWMNode node :  historyNodes) {
			// Null slots in the returned array are skipped and not counted.
			if (node != null) {
				addHistoryMenuItem(node, targetMenuContainer);
				// i counts real entries; the separator and the erase item are added only when it
				// is above zero.
				i++;
			}
		}
		// 1つ以上のヒストリーがある場合のみ消去メニューを追加する
		if (i >0) addEraseHistoryItem(targetMenuContainer);
	}

	/**
	 * @param node
	 * @param targetMenuContainer
	 */
	private void addHistoryMenuItem(TWMNode node,
			JMenu targetMenuContainer) {
			String menuAccessString = node.getName();
			String nodeFilePath = node.getAttribute("FilePath");
			FileHistoryMenuItem newHistoryItem = new FileHistoryMenuItem(
				menuAccessString, nodeFilePath);
			// Each item gets its own FileHistoryListener tied to this controller, and carries the
			// label and the stored FilePath.
			newHistoryItem.addActionListener(new FileHistoryListener(this));
			if (targetMenuContainer != null) {
				targetMenuContainer.add(newHistoryItem);
			}

	}
	
	/**
	 * 履歴削除メニューを追加する
	 * @param targetMenuContainer:ターゲットとなるIFのヒストリメニュー
	 */
	private void addEraseHistoryItem(JMenu targetMenuContainer) {
		// These shells can still be null because initialize rebuilds the history menu before it
		// calls loadMessages, so they are fetched on demand here.
		if (menuMessages == null)
			menuMessages = AppEnvironment.getSettings().getAlphaStore()
					.findShell("/Main/Desktop/MenuBar/");
		if (commonMessages == null)
			commonMessages = AppEnvironment.getSettings().getAlphaStore()
					.findShell("/Common");
		if (openMessages == null)
			openMessages = AppEnvironment.getSettings().getAlphaStore()
					.findShell("/Messages/File/Open");
		
		JMenuItem eraseMenu = new JMenuItem(menuMessages.localize(
				"履歴の消去(E)", "File/RecentlyOpened/EraseHistory"));
		// separatorをぬいこむ
		JSeparator divider = new JSeparator();

		// The separator and the erase item go at the end, after all history entries.
		eraseMenu.setMnemonic('E');
		// HistoryEraser is given the menu it belongs to, along with this controller.
		eraseMenu.addActionListener(new HistoryEraser(this, targetMenuContainer));
		if (targetMenuContainer != null) {
			targetMenuContainer.add(divider);
			targetMenuContainer.add(eraseMenu);
		}

		
	}

	/**
	 * @param componentLocation
	 */
	public final void setSavedLocation(Point componentLocation) {
		mainLocation = componentLocation;

	}

	/**
	 * メッセージを読み込む
	 */
	public void loadMessages() {
		// map関係のメッセージを読み込む
		mapMessages = AppEnvironment.getSettings().getAlphaStore()
				.findShell("/Main/System/Map/");
		messages = AppEnvironment.getSettings().getAlphaStore()
				.findShell("/Messages/");
		menuMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/");
		openMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/File/Open");
		// untitledName comes from mapMessages, so loadMessages must run before
		// setWindowTitle(null), which newMapFrame calls.
		untitledName = mapMessages.localize("無題", "Untitled");
	}

	/**
	 * 
	 */
	@Override
	public final void close() {
		// Drops the current element and label held by this controller; open frames are not
		// touched.
		currentElement = null;
		currentLabel = null;

	}

	/**
	 * アクティブドキュメントの印刷プレビューを表示する
	 */
	public final void showPrintPreview() {
		// Returns silently when there is no active frame or view to preview.
		if (activeFrame == null || activeFrame.getTreeView() == null) return;
		// プレビューオーバーレイを消去する
		activeFrame.getTreeView().hidePreviewWindow();
		PrintPreviewDialog dialog = new PrintPreviewDialog(
				activeFrame.getTreeView());
		// refreshPreview runs before and after setModal; setVisible then blocks on the modal
		// dialog, so repaint runs only after it closes.
		dialog.refreshPreview();
		dialog.setModal(true);
		dialog.refreshPreview();
		dialog.setVisible(true);
		dialog.repaint();

	}

    /**
     * @param i18n
     * @param mnemonicCharString
     * @return
     */
    public static JMenu createMenu(String i18n, String mnemonicCharString) {
        boolean isNeedMnemonicCharActuary = true;
        // A mnemonic is used only outside macOS and only when mnemonicCharString is a single
        // character.
        if (AppEnvironment.isMac() || mnemonicCharString.length() > 1) {
            // if Macos environment, or mnemonicCharString is more than 1 character,
            // don't set a mnemonic.
            isNeedMnemonicCharActuary = false;
        }
		String menuString = i18n;
		if (isNeedMnemonicCharActuary) {
			String languageCode = AppEnvironment.getLanguage();
			// Example: with language ja, "File" and "F" give the label "File(F)" with mnemonic F;
			// with en or a null language the label stays "File" but the mnemonic is still set.
			if (languageCode != null
					&& !languageCode.equalsIgnoreCase("en")) {
				//英語以外の場合、表記を変えて、ショートカットを表示させる。
				menuString = menuString + "(" + mnemonicCharString + ")";
			}
		}
		
		JMenu newMenu = new JMenu(menuString);
		if (isNeedMnemonicCharActuary) {
			newMenu.setMnemonic(mnemonicCharString.charAt(0));
		}
		return newMenu;
    }

}
