/*
 * Runs an abstract Swing desktop that holds several tree-map documents, each in a
 * TreeInternalFrame on one JDesktopPane. It opens files into new frames, taking their size and
 * position from the previously active frame or from stored window state. It also saves frames
 * through a file chooser, dispatches exports by format, keeps a recent-file ring buffer mirrored
 * in a menu, and rebinds the Edit, View, Operation and Window menus to the active frame's action
 * registry. The frames list, activeFrame and exitPending are shared by these paths, and
 * initResources must run before any path shows a message or an untitled title. Exit with unsaved
 * work closes frames one at a time: closeNextFrame starts each close, and refresh continues or
 * finishes it.
 */
package com.solnonia.s4s.app.desktop;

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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.AppState;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileTypeFilter;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.core.file.OpenableFileFilter;
import jp.or.solnonia.common.link.handler.LinkHandler;
import jp.or.solnonia.common.ui.panel.ConfigSource;
import jp.or.solnonia.common.ui.panel.PanelHost;
import jp.or.solnonia.common.ui.resource.MessageBundle;
import jp.or.solnonia.common.ui.swing.TreeNodeHandler;
import jp.or.solnonia.common.ui.swing.action.ActionHolder;
import jp.or.solnonia.common.ui.swing.action.ActionRegistry;
import jp.or.solnonia.common.ui.swing.action.SaveDialogs;
import jp.or.solnonia.common.ui.swing.export.CsvExporter;
import jp.or.solnonia.common.ui.swing.export.DocxExporter;
import jp.or.solnonia.common.ui.swing.export.ExportDialog;
import jp.or.solnonia.common.ui.swing.export.ExportSettings;
import jp.or.solnonia.common.ui.swing.export.HtmlExporter;
import jp.or.solnonia.common.ui.swing.export.PptxExporter;
import jp.or.solnonia.common.ui.swing.export.TextExporter;
import jp.or.solnonia.common.ui.swing.export.XlsxExporter;
import jp.or.solnonia.common.ui.swing.menu.RecentFileMenuItem;
import jp.or.solnonia.common.ui.swing.treeviews.FrameCloseListener;
import jp.or.solnonia.common.ui.swing.treeviews.MapSettingsDialog;
import jp.or.solnonia.common.ui.swing.treeviews.PropertyViewDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TreeInternalFrame;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.ui.view.EditorController;
import jp.or.solnonia.common.util.CursorRingBuffer;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

public abstract class DesktopController 
				implements LinkHandler, PanelHost, TreeNodeHandler {	
	/**
	 * Pane that every created frame is added to; its bounds are used to place new frames.
	 */
	public JDesktopPane desktop = null;
	/**
	 * TreeInternalFrame instances managed here; entries are added whenever a frame is created, and
	 * refresh treats an empty list as all documents being closed.
	 */
	public List frames = null;
	/** Current active frame*/
	public TreeInternalFrame activeFrame = null;
	// Common UI Listeners
	public FrameCloseListener frameListener = null;
	
	// trueの間は、全フレームを閉じた後にアプリを終了する
	private boolean exitPending = false;
	/**
	 * Top-level window used as the dialog parent, title holder and the source of the stored
	 * main-window geometry.
	 */
	public JFrame mainFrame = null;
	
	/**
	 * Title suffix for frames with no file; it stays null until initResources loads it.
	 */
	private static String untitledName = null;
	/**
	 * Bundles shared by all instances; messageResources and fileOpenResources are set only by
	 * initResources, and some are also loaded lazily by populateFileHistoryMenu.
	 */
	private static MessageBundle mapResources = null;
	static MessageBundle menuBarResources = null;
	static MessageBundle commonResources = null;
	private static MessageBundle fileOpenResources = null;
	private static MessageBundle messageResources = null;
	private String defaultFileName = "名称未設定.tvm";
	/**
	 * Set to the opened file name, to null for a blank frame, or to the name plus ".tvm" after
	 * openFileAs.
	 */
	private String currentFileName = defaultFileName;
	public JMenu fileMenu = null; 
	public JMenu editMenu = null;
	public JMenu viewMenu = null;
	public JMenu operationMenu = null;
	public JMenu windowMenu = null;
	
	// その他のパネル
	public ConfigSource currentPanel = null; 
	// パネルのパス
	public String currentPath = null;
	// プロパティ表示ダイアローグ
	public PropertyViewDialog propertiesDialog = null;	
	// ウィンドウ配置等を格納するリポジトリ
	public AppState appStateStore = null;
	/**
	 * Recent-file entries, each a DataDirNode whose "FilePath" attribute holds the absolute path
	 * used to reopen it.
	 */
	public CursorRingBuffer fileHistoryStore = null;
	public int historyLimit = 20;
	/**
	 * Menu rebuilt from fileHistoryStore each time an entry is added; when it is null, rebuilding
	 * is skipped.
	 */
	public JMenu recentFilesMenu = null;
	
	/**
	 * Location computed for the frame being opened in isSupported; it is recomputed on every open.
	 */
	private Point framePosition = null;
	private boolean hasSavedState = false;
	/**
	 * When set, saveAppState stores this point in place of the main window's current position.
	 */
	private Point savedLocation = null;
	/**
	 * Created on first use and then reused, so filter settings persist between open dialogs.
	 */
	private JFileChooser openFileChooser = null;
	/**
	 * Directory remembered from the last open dialog, and also settable from outside through
	 * setLastOpenedDir.
	 */
	private String lastOpenedDir = null;
	/**
	 * Shared array returned by getNames.
	 */
	private static String[] supportedExtensions = new String[] { "tvm" , "s4s" }; 
	


/**
 * Creates the dialog lazily and positions it relative to mainFrame only on creation; process
 * retargets it only once it exists.
 */
public final PropertyViewDialog getPropertiesDialog() {
    if (propertiesDialog == null) {
	propertiesDialog = new PropertyViewDialog();
	// 位置だけ最初に決める。
	propertiesDialog.setLocationRelativeTo(mainFrame);
    }
    return propertiesDialog;
}


/** In case of creating blank internal frame. */
public final synchronized TreeInternalFrame createInternalFrame() {
    // Builds a blank 600x600 frame at the desktop origin and registers it like a file-backed
    // frame, without reading a file.
    TreeInternalFrame fr = new TreeInternalFrame();
    fr.initialize();
    fr.setSize(600, 600);
    fr.setLocation(0, 0);
    fr.setResizable(true);
    fr.setClosable(true);
    fr.setMaximizable(true);
    fr.setIconifiable(true);
    fr.setModified(false); 
    // The frame does not close on its own; closing is left to frameListener, which is registered
    // next.
    fr.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    fr.addInternalFrameListener(frameListener);
    fr.setController(this);
    // 管理リスト登録
    frames.add(fr);
    // Desktopに登録
    desktop.add(fr);
    /* Active フレーム設定*/
    activeFrame = fr;
    activeFrame.setVisible(true);
    // A null name makes the title show the untitled name, and currentFileName is cleared to match.
    updateTitle(null);
    currentFileName = null;
    return fr;
}


/**
 * Adds fName to the recent-file history. The entry label is the file part of the absolute path,
 * and the stored FilePath keeps any inner path so the node can be reopened.
 */
private void recordHistory(String arg, boolean justSaved) {
    Labeled last = (Labeled)fileHistoryStore.getLatest();
    // 絶対パスに変換
    String fName = FileUtils.toAbsolutePath(arg);
    // ファイル内のパスを取り出す
    String innerPath = FileUtils.getInnerPath(fName);
    // ファイル内のパスを取り除いたファイル名
    String fTitle = FileUtils.removeInnerPath(fName);
    String treeNode = null;
    // 開いている最中のMapDocumentからノード名を取り出す
    TreeInternalFrame tif = TreeInternalFrame.findByFile(frames, fTitle);
    if (tif != null) {
	// Resolves the inner path against the root of the frame's first map, so that frame must hold
	// at least one MapDocument.
	Labeled n = ((MapDocument)tif.getMaps().get(0)).getRootNode();
	Labeled tnode = null;
	if (innerPath != null) {
	    tnode = DataDirNode.findByPath(n, innerPath);
	    if (tnode != null) {
		treeNode = tnode.getLabel();
	    }
	}
    }
    // For example, file part F with an inner path that resolves to a node labelled "Topic" gives
    // the label "F ->(Topic)".
    if (treeNode != null) {
	fTitle += " ->(" + treeNode + ")";
    }
    DataDirNode node = new DataDirNode(fTitle);
    node.setAttribute("FilePath", fName);
    // After a save, the entry is added only if no existing entry anywhere has the same FilePath.
    // After an open, only the latest entry is compared.
    if (justSaved) {
	boolean duplicate = false;
	Iterator itr = fileHistoryStore.toList().iterator();
	while (itr.hasNext()) {
	    Labeled tmp = (Labeled)itr.next();
	    String ip = tmp.getAttribute("FilePath");
	    if (ip != null && ip.equals(fName)) {
		duplicate = true;
	    }
	}
	if (! duplicate) {
	    fileHistoryStore.add(node);
	    populateFileHistoryMenu(fileHistoryStore, recentFilesMenu);
	}
    } else {
	AppEnv.logAtLevel("last opened file: " + last, 1);
	String lastPath = null;
	if (last != null) {
	    lastPath = last.getAttribute("FilePath");
	}
	// Since && binds tighter than ||, the entry is added when the history is empty or when the
	// latest entry has a different path; a latest entry with a null FilePath blocks the add.
	if (last != null 
		&& lastPath != null
		&& !lastPath.equals(fName)
		|| last == null) {
	    fileHistoryStore.add(node);
	    AppEnv.logAtLevel("Set new fileHistory: " + fName, 1);
	    populateFileHistoryMenu(fileHistoryStore, recentFilesMenu);
	}
    }
}


/**
 * ファイルを開く。すでに開かれている場合はそのフレームを選択する。
 * @param arg 開くファイルのパス
 * @return
 */
@Override
public synchronized boolean isSupported(String arg) {
    // Opens arg in a new frame, or focuses the frame that already shows it; oldFr is captured
    // first so the new frame can inherit its geometry.
    TreeInternalFrame fr = null;
    TreeInternalFrame oldFr = activeFrame;
    // When the license check fails and two or more frames are already open, only a notice is shown
    // and no frame is created.
    if (! AppEnv.checkLicense((byte)('F')) && 
	    frames != null && frames.size() > 1) {
	JOptionPane.showMessageDialog(
		mainFrame,
		messageResources.getText(
		    "Sorry, the free edition can open up to two maps at the same time.",
		    "AppLicenseValidity/Notification/PaidFunctions/" +
		    	"SorryFreeEditionCanOpenUpTo2Maps"));
	return true;
    }
    try {
	// Splits the absolute path into the file part and an optional inner path that names a node
	// inside the file.
	String fName = FileUtils.toAbsolutePath(arg);
	// ファイル内のパスを取り出す
	String innerPath = FileUtils.getInnerPath(fName);
	// 拡張子を分け出す
	String fileName = FileUtils.removeInnerPath(fName);
	String org = FileUtils.getExtension(fileName);
	// A file with no extension still goes to the map opener; a file with an unsupported extension
	// is handed to the system's default application instead.
	if (org != null && !FileUtils.isSupportedExtension(org, true)) {
	    // 対応外の拡張子は既定のアプリケーションで開く
	    try {
		FileOpener.openFileDefault(fileName);
	    } catch (IOException e) {
		e.printStackTrace();
		return false;
	    }
	    return true;
	}

	// If the file is already open and an inner path was given, the existing frame is selected at
	// that node. Without an inner path a warning is shown and the call fails.
	if (TreeInternalFrame.isOpen(frames, fileName)) {
	    if (innerPath != null) {
		// InternalFrame(file)をフォーカス
		fr = TreeInternalFrame.findByFile(frames, fileName);
		if (fr != null) {
		    TreeViewComponent twmdc = fr.getTreeView();
		    twmdc.selectPath(innerPath, false, false);
		    fr.setSelected(true);
		}
	    	return true;
	    }
	    String msg = fileOpenResources.getText("ファイルはすでに開かれています。", "Warnings/FileAlreadyOpened");
	    // The message type 2 is JOptionPane.WARNING_MESSAGE.
	    JOptionPane.showMessageDialog(mainFrame, msg, 
	        fileOpenResources.getText("警告", "Warnings/FileAlreadyOpened/Title"), 2, null);
	    return false;
	}
	fr = new TreeInternalFrame();
	fr.initialize();
	fr.setInnerPath(innerPath);
	// ファイルを開いてウィンドウに派生させる
	if (!fr.openFile(fileName)) {
	    JOptionPane.showMessageDialog(
		    mainFrame, 
		    messageResources.getText("未対応のファイル形式です。",
			    "File/Open/Errors/NotSupportedFile"));
	    fr.dispose();
	    fr = null;
	    return false;
	}
		
	// サイズ、位置は、1) 継承 2) 保存状態から 2つの経路がある
	Rectangle dimension = desktop.getBounds();
	Dimension size = null;
	boolean maximize = false;
	// The geometry comes from the previously active frame if there is one; otherwise it comes from
	// the "internalFrame" entry that saveAppState writes.
	if (oldFr != null) {
	    size = oldFr.getPreferredSize();
	    maximize = oldFr.isMaximum();
	    framePosition = oldFr.getRestoreLocation();
	} else {
	    size = appStateStore.getFrameSize("internalFrame");
	    if (size != null && size.height < 50 && AppEnv.isDevel()) {
	        AppEnv.logAtLevel(
		    "$$$$$$$$$$ attempt to recover too smoall size frame."
	    	    + "(w,h)=(" + size.width 
		    + ","
		    + size.height + ")" ,
		    1);
	    }
	    int state = appStateStore.getFrameState("internalFrame");
	    // saveAppState writes 1 for a maximized frame, so 1 here restores the maximized state.
	    if (state == 1) {
		maximize = true;
	    }
	    framePosition = appStateStore.getFrameLocation("internalFrame");
	    if (size != null && size.height < 50 && AppEnv.isDevel()) {
	        AppEnv.logAtLevel(
		    "$$$$$$$$$$ attempt to recover too small size frame."
		    + "(w,h)=(" + size.width 
		    + "," + size.height + ")",
		    1);
	    }
	}
	// サイズ
	if (size == null) {
	    size = new Dimension(800,600);
	}
	// 位置
	if (framePosition == null) {
	    // Centers horizontally and places the frame 16 px below the top. For example, with the
	    // desktop at (0,0), width 1200 and frame width 800, the frame goes to (200,16).
	    framePosition = dimension.getLocation();
	    framePosition.translate((dimension.width - size.width) / 2 , 16);
	} else {
	    // 前のフレームと重ならないようにずらす
	    if (framePosition.y < (dimension.y + 90)) {
		framePosition.translate(0, 30);
	    } else {
		framePosition.translate(0, -30);
	    }
	    if (framePosition.x < (dimension.x + 90)) {
	        framePosition.translate(30, 0);
	    } else {
	        framePosition.translate(-30, 0);
	    }
	}
	// In development builds, a height over 1000 raises a trap dialog in place of applying the
	// stored size.
	if (AppEnv.isDevel() && size.height > 1000) {
	    AppEnv.showErrorDialog(
		"attempt to recover too large size frame."
		+ "(w,h)=(" + size.width 
		+ ","
		+ size.height + ")" ,
		"TRAP");
	} else if (size.height < 50) {
	    if (AppEnv.isDevel()) {
		AppEnv.logAtLevel(
		    "$$$$$$$$$$ attempt to recover too smoall size frame."
		    + "(w,h)=(" + size.width 
		    + ","
		    + size.height + ")" ,
		    1);
	    }
	    fr.setSize(size.width, 600);
	    fr.setPreferredSize(new Dimension(size.width, 600));
	} else {
	    fr.setSize(size.width, size.height);
	    fr.setPreferredSize(size);
	}
	fr.setLocation(framePosition);
	// 引き継ぐスタイル設定
	fr.setResizable(true);
	fr.setClosable(true);
	fr.setIconifiable(true);
	fr.setMaximizable(true);
	// Maximizing is deferred to the frame through setInitiallyMaximized, so it applies when the
	// frame is shown.
	if (maximize) {
	    fr.setInitiallyMaximized(true);
	}
	fr.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	fr.addInternalFrameListener(frameListener);
	// イベントコントローラ(このclass)セット
	fr.setController(this);
	// 管理リスト登録
	frames.add(fr);
	// Desktopに登録
	desktop.add(fr);
	/* Active フレーム設定*/
	activeFrame = fr;
	// 配置が決まったところで表示開始
	activeFrame.setVisible(true);
	// Title and currentFileName use the file part only, while the history gets the full path
	// including any inner path.
	updateTitle(fileName);
	currentFileName = fileName;
	recordHistory(fName, false);
	return true;
    } catch (FileNotFoundException e) {
	// The format string takes the exception's localized message as its %s argument.
	String msg = fileOpenResources.getText("ファイルが見つかりません。(%s)",
		"Errors/FileNotFound");
	JOptionPane.showMessageDialog(mainFrame, 
		String.format(msg, e.getLocalizedMessage()),
		fileOpenResources.getText("エラー", "Errors/FileNotFound/Title"),
		JOptionPane.ERROR_MESSAGE,
		null);
	fr.dispose();
    } catch (Exception e) {
	e.printStackTrace();
	String msg = fileOpenResources.getText("ファイル読み込みで予期しないエラーが発生しました。(%s)",
		"Errors/UnExpectedError");
	JOptionPane.showMessageDialog(mainFrame, 
		String.format(msg, e.getLocalizedMessage()), 
		fileOpenResources.getText("エラー", "Errors/UnExpectedError/Title"),
		JOptionPane.ERROR_MESSAGE, null);
	fr.dispose();
    }
    return false;
}


/** Open File */
public final void openFileDialog() {
    // activeFrame is refreshed from the desktop's current selection before the dialog opens.
    activeFrame = (TreeInternalFrame)desktop.getSelectedFrame();
    if(openFileChooser == null) {
        openFileChooser = new JFileChooser();
        // The second setFileFilter call leaves FileTypeFilter as the current filter.
        openFileChooser.setFileFilter(new OpenableFileFilter());
        openFileChooser.setFileFilter(new FileTypeFilter());
    }
    openFileChooser.setAcceptAllFileFilterUsed(false);
    // 前回開いたdirectoryを引き継ぎ
    if (lastOpenedDir != null) {
	AppEnv.setStatusMessage(lastOpenedDir);
	// Pre-selects a path inside the remembered directory so the dialog starts there.
	openFileChooser.setSelectedFile(new File(lastOpenedDir + "."));
    }
    int result = openFileChooser.showOpenDialog(mainFrame);
    if (result == JFileChooser.APPROVE_OPTION) {
	// Opening is delegated to isSupported, and its result is ignored; the directory is remembered
	// either way.
	isSupported(openFileChooser.getSelectedFile().getPath());
	String fullPath = 
		    openFileChooser.getSelectedFile().getAbsolutePath();
	String selectedPath = fullPath;
	String dir = fullPath; 
	// Unsupported files keep the directory from FileUtils.getDirectory; supported ones keep the
	// parent directory of the absolute path.
	if (FileUtils.isUnsupportedFile(fullPath) || dir.equals("")
		|| dir == null) {
	    // ファイル名を除いたパスに変換する
	    if (dir != null) {
		dir = FileUtils.getDirectory(dir);
	    }
	    lastOpenedDir = dir;
	} else {
	    lastOpenedDir = FileUtils
		    .getParentDirectory(
		    FileUtils.toAbsolutePath(selectedPath)); 
	}
	AppEnv.logAtLevel("LastOpenedDir=" + lastOpenedDir, 1);
    }   
}


/**
 * Export chiasmus map to other format.
 * 
 * @param type
 *        Extension of the file. Use argument as a flag to switch format.
 */
public final void exportFile(String type) {
    // 現在Activeなフレーム
    activeFrame = (TreeInternalFrame)desktop.getSelectedFrame();
    // type picks the format, and an unknown type does nothing. csv, html, txt, docx, xlsx and pptx
    // open a modal ExportDialog whose default name swaps the active file's extension for the
    // format's. json, svg, png and mm go through SaveDialogs with a format-specific handler.
    JFileChooser fc = new JFileChooser();
    switch (type) {
    case "csv":
        // Each format checks for a selected frame, because the desktop may have none.
        if (activeFrame == null) return;
        ExportDialog con = new ExportDialog(
        	new ExportSettings(
        		new CsvExporter()));
        con.setTitle(menuBarResources.getText("CSVファイルへのエクスポート", "Tools/Export/CSV/ToolTipText"));
        con.setTreeView(activeFrame.getTreeView());
        con.setDefaultFileName(
        	FileUtils.removeExtension(activeFrame.filePath) + ".csv");
        // Each ExportDialog format uses a fixed size at (100,100) with a height suited to its
        // options: 230 for CSV and up to 500 for HTML.
        con.setBounds(100, 100, 500, 230);
        // 全体をロックするModal
        con.setModal(true);
        con.setVisible(true);
        break;
    case "json":
        // JSONフィルタ設定
        FileNameExtensionFilter fntvm = 
        	new FileNameExtensionFilter(
        		menuBarResources.getText("JSONファイル", "Tools/Export/JSON"), "json");
        fc.setFileFilter(fntvm);
        fc.setAcceptAllFileFilterUsed(false);
        if (activeFrame != null && activeFrame.getTreeView() != null) {
            // The JSON handler receives the tree view captured here rather than reading the active
            // frame later.
            final TreeViewComponent activeTV = activeFrame.getTreeView();
            // Title,Parent,Filetype,Default,SaveHanlder
            SaveDialogs.show(
                menuBarResources.getText("JSONへのエクスポート", "Tools/Export/JSON/ToolTipText"),
                mainFrame,
                activeFrame.filePath,
                null,
                "json", 				// ファイルタイプ
                fntvm, 
                new JsonExportHandler(this, activeTV));
        }
        break;
    case "svg":
        // SVGフィルタ設定
        FileNameExtensionFilter fnsvg = 
        	new FileNameExtensionFilter(menuBarResources.getText("SVGファイル", "Tools/Export/SVG"), "svg");
        fc.setFileFilter(fnsvg);
        fc.setAcceptAllFileFilterUsed(false);
        if (activeFrame != null && activeFrame.getTreeView() != null) {
         // Title,Parent,Filetype,Default,SaveHanlder
            SaveDialogs.show(
                menuBarResources.getText("SVGへのエクスポート", "Tools/Export/SVG/ToolTipText"),
                mainFrame,
                activeFrame.filePath,
                null,
                "svg", 				// ファイルタイプ
                fnsvg, 
                new SvgExportHandler(this));
        }
        break;
    case "png":
        // PNGフィルタ設定
        FileNameExtensionFilter fnpng = 
        	new FileNameExtensionFilter(menuBarResources.getText("PNGファイル", "Tools/Export/PNG"), "png");
        if (activeFrame != null && activeFrame.getTreeView() != null) {
	    final TreeInternalFrame af = activeFrame;
	    if(af == null) {
		return;
	    } 
	    final String defFile = af.filePath;
	    SaveDialogs.show(
                    menuBarResources.getText("PNGへのエクスポート", "Tools/Export/PNG/ToolTipText"),
                    mainFrame,
                    defFile,
		    null,
                    "png", 				// ファイルタイプ
                    fnpng, 
                    new PngExportHandler(this));
        }
        break;
    case "mm":
        // Freemind mm file Filter Setting
        FileNameExtensionFilter fnmm = 
        	new FileNameExtensionFilter(menuBarResources.getText("FreeMindファイル", "Tools/Export/FreeMind"), "mm");
        // FreeMind export needs the frame's first map; its file name becomes the default, and both
        // are passed to the handler.
        if (activeFrame == null) return;
        List mapList = activeFrame.getMaps(); 
        if (mapList == null || mapList.isEmpty()) {
            return;
        }
        final MapDocument map = (MapDocument)mapList.get(0);
        if(map == null) {
            return;
        }
        final String defFile = map.getFileName();
        // FreeMindファイルセレクタを表示
        SaveDialogs.show(
                menuBarResources.getText("FreeMindへのエクスポート", "Tools/Export/FreeMind/ToolTipText"),
                mainFrame,
                defFile,
                null,
        	"mm", 				// ファイルタイプ
        	fnmm, 
            new FreeMindExportHandler(this, defFile, map));
        break;
    case "html":
        if (activeFrame == null) return;
        ExportDialog html = 
        	new ExportDialog(
        		new ExportSettings(
        			new HtmlExporter()));
        html.setTitle(menuBarResources.getText("HTMLへのエクスポート", "Tools/Export/HTML/ToolTipText"));
        html.setTreeView(activeFrame.getTreeView());
        html.setDefaultFileName(
        		FileUtils.removeExtension(activeFrame.filePath) + ".html");
        html.setBounds(100, 100, 500, 500);
        // 全体をロックするModal
        html.setModal(true);
        html.setVisible(true);
        break;
    case "txt":
        if (activeFrame == null) return;
        ExportDialog txt = 
        	new ExportDialog(
        		new ExportSettings(
        			new TextExporter()));
        txt.setTitle(menuBarResources.getText("テキストへのエクスポート", "Tools/Export/Text/ToolTipText"));
        txt.setTreeView(activeFrame.getTreeView());
        txt.setDefaultFileName(
        		FileUtils.removeExtension(activeFrame.filePath) + ".txt");
        txt.setBounds(100, 100, 500, 310);
        // 全体をロックするModal
        txt.setModal(true);
        txt.setVisible(true);
        break;
    case "docx":
        if (activeFrame == null) return;
        ExportDialog docx = 
        	new ExportDialog(
        		new ExportSettings(
        			new DocxExporter()));
        docx.setTitle(menuBarResources.getText("Word(.docx)へのエクスポート", "Tools/Export/MSWord/ToolTipText"));
        docx.setTreeView(activeFrame.getTreeView());
        docx.setDefaultFileName(
                FileUtils.removeExtension(activeFrame.filePath) + ".docx");
        docx.setBounds(100, 100, 500, 320);
        // 全体をロックするModal
        docx.setModal(true);
        docx.setVisible(true);
        break;
    case "xlsx":
        if (activeFrame == null) return;
        ExportDialog xlsx = 
        	new ExportDialog(
        		new ExportSettings(
        			new XlsxExporter()));
        xlsx.setTitle(menuBarResources.getText("Excel(.xlsx)へのエクスポート", "Tools/Export/MSExcel/ToolTipText"));
        xlsx.setTreeView(activeFrame.getTreeView());
        xlsx.setDefaultFileName(
                FileUtils.removeExtension(activeFrame.filePath) + ".xlsx");
        xlsx.setBounds(100, 100, 500, 290);
        // 全体をロックするModal
        xlsx.setModal(true);
        xlsx.setVisible(true);
        break;
    case "pptx":
        if (activeFrame == null) return;
        ExportDialog pptx = 
        	new ExportDialog(
        		new ExportSettings(
        			new PptxExporter()));
        pptx.setTitle(menuBarResources.getText("PowerPoint(.pptx)へのエクスポート", "Tools/Export/MSPowerPoint/ToolTipText"));
        pptx.setTreeView(activeFrame.getTreeView());
        pptx.setDefaultFileName(
                FileUtils.removeExtension(activeFrame.filePath) + ".pptx");
        pptx.setBounds(100, 100, 500, 420);
        // 全体をロックするModal
        pptx.setModal(true);
        pptx.setVisible(true);
        break;
    default:
        break;
    }
}

/** File指定オープン処理メソッド */ 
public final boolean openFileAs(String fileName, String fileType) {
    // Opens a file with an explicit type and, unlike isSupported, does not accept an inner path or
    // inherit geometry from another frame.
    TreeInternalFrame fr = null;
    try {
	// Any already-open file is rejected with a warning rather than focused.
	if (TreeInternalFrame.isOpen(frames, fileName)) {
	    String msg = fileOpenResources.getText("ファイルはすでに開かれています。", "Warnings/FileAlreadyOpened");
	    JOptionPane.showMessageDialog(mainFrame, msg, 
	                fileOpenResources.getText("警告", "Warnings/FileAlreadyOpened/Title"), 2, null);
	    return false;
	}
	fr = new TreeInternalFrame();
	fr.initialize();
	// ファイル種別を指定して開く
	if (!fr.openTypedFile(fileName, fileType)) {
	    String msg = fileOpenResources.getText("未対応のファイルか、ファイルを開くのに失敗しました。(%s)", 
	                    "Errors/UnSupportedFileTypeError");
	    JOptionPane.showMessageDialog(mainFrame, 
	    	String.format(msg, "Unknown"), 
	    	fileOpenResources.getText("エラー", "Errors/UnSupportedFileTypeError/Title"), 
	    	JOptionPane.ERROR_MESSAGE, 
	    	null);
	    fr.dispose();
	    return false;
	}
	// Gets a fixed 400x400 frame at the origin, which the maximize below then overrides on screen.
	fr.setSize(400, 400);
	fr.setLocation(0, 0);
	fr.setResizable(true);
	fr.setClosable(true);
	fr.setIconifiable(true);
	fr.setMaximizable(true);
	fr.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	fr.addInternalFrameListener(frameListener);
	// 管理リスト登録
	frames.add(fr);
	// Desktopに登録
	desktop.add(fr);
	/* Active フレーム設定*/
	activeFrame = fr;
	// setMaximum can throw PropertyVetoException, which falls into the general catch and makes the
	// call return false.
	activeFrame.setMaximum(true);
	activeFrame.setVisible(true);
	// For the "twilog" type, the frame's bird view is enabled and configured with fixed mode,
	// depth and layout values before apply.
	if (fileType.equals("twilog")) {
	    AppEnv.logAtLevel("BIRDVIEW", 3);
	    EditorController bv = activeFrame.getDesktopView().getBirdView();
	    bv.enabled = true;
	    bv.mode = 1;
	    bv.depth = 12;
	    bv.layout = 1;
	    bv.apply();
	}
	updateTitle(fileName);
	// ".tvm" is appended so that a later save uses the tree-map format name.
	currentFileName = fileName + ".tvm";
	return true;
    } catch (Exception e) {
	e.printStackTrace();
    }
    return false;
}


/**
 * 対象ウィンドウのフルパス、または名前だけのファイル名をタイトルバーにセット。
 * nullの場合は、無題の名前をタイトルにセット。
 * @param fileName to display.
 */
@Override
public final void updateTitle(String fileName) {
    // The title is "<app name> <edition> - <name>", using the untitled name for null and
    // FileUtils.getDisplayName otherwise.
    if (fileName == null) {
	mainFrame.setTitle(
		AppEnv.getAppName() + " " + AppEnv.getEdition() 
		+ " - " + untitledName);
    } else {
	mainFrame.setTitle(
		AppEnv.getAppName() + " " + AppEnv.getEdition() 
		+ " - " + FileUtils.getDisplayName(fileName));
    }
}


/** 
 * Save to File Dialog.
 * Returns TRUE when saving succeeded.
 */
@Override
public synchronized boolean accepts(TreeInternalFrame pFrame) {
    // Saves pFrame, or the desktop's selected frame when pFrame is null, through a save dialog;
    // with no frame at all it returns false without showing anything.
    boolean saved = false;
    TreeInternalFrame cFrame = pFrame;
    // 現在Activeなフレーム
    if (cFrame == null) {
	cFrame = (TreeInternalFrame)desktop.getSelectedFrame();
    }
    if (cFrame == null) {
	return false;
    }
    // ファイル選択フレーム
    JFileChooser fc = new JFileChooser();
    fc.setFileFilter(new FileTypeFilter());
    fc.setAcceptAllFileFilterUsed(false);
    String previcName = cFrame.filePath;
    if (previcName != null) {
	// Replaces only a final extension with .tvm, so "dir/map.csv" becomes "dir/map.tvm" and a name
	// without an extension gets ".tvm" appended.
	String defStr = previcName.replaceFirst("\\.\\w+$", "");
	defStr = defStr + ".tvm";
	fc.setSelectedFile(new File(defStr));
    } else {
	fc.setSelectedFile(new File("untitled.tvm"));
    }
    String selectedPath = null;
    int returnVal = fc.showSaveDialog(mainFrame);
    if(returnVal == JFileChooser.APPROVE_OPTION) {
	// 保存するファイル名（フルパス）
	selectedPath = fc.getSelectedFile().getPath();
	try {
	    // The modified flag follows the saveTo result, so a failed save leaves the frame marked
	    // unsaved.
	    boolean result = cFrame.saveTo(selectedPath);
	    if (result == false) {
		cFrame.setModified(true);
	    } else {
		cFrame.setModified(false);
		saved = true;
	    }
	} catch (Exception e) {
	    throw e;
	}
    }
    if (saved) {
	// The history entry is built from the chosen path with the tvm extension applied, and is added
	// only when no entry already has that path.
	recordHistory(FileUtils.withExtension(selectedPath, "tvm"), true);
    }
    return saved;
}


/**
 * 次のフレームをクローズする。
 */
private synchronized void closeNextFrame() {
    // Starts closing exactly one frame, the first in the list. It selects that frame, makes it
    // active and then calls frameListener's closing handler directly with a synthetic event.
    Iterator iter;
    TreeInternalFrame frm;
    iter = frames.iterator();
    if (iter.hasNext()) {
	frm = (TreeInternalFrame)iter.next();
	if (frm != null) {
	    try {
		frm.setSelected(true);
		activeFrame = frm;
	    } catch (PropertyVetoException e) {
		e.printStackTrace();
	    }
	    AppEnv.logAtLevel("PostEvent: INTERNAL_FLAME_CLOSING" 
		    	    + " from (" + frm.getTitle() + ")", 3);
	    if (frameListener == null) {
		AppEnv.logAtLevel("IFListener is null.", 2);
	    }
	    // The event is passed to the listener directly rather than queued, so the listener's
	    // handling runs inside this call.
	    InternalFrameEvent e = new InternalFrameEvent(frm, InternalFrameEvent.INTERNAL_FRAME_CLOSING);
	    frameListener.internalFrameClosing(e);
	}
    }
}


/**
 * アプリ終了。未保存のファイルがあれば保存するか確認する。
 */
public final synchronized void exitApplication() {
    // 1.未保存のファイルを処理する
    if (TreeInternalFrame.hasUnsaved(frames)) {
	// The flag is cleared before asking, so an earlier pending exit does not carry over if the
	// user cancels.
	exitPending = false;
	String msg = messageResources.getText(
	    "未保存のドキュメントがあります。保存してアプリケーションを終了しますか？",
	    "File/Save/Warnings/SomeFilesAreNotSaved");
	String title = messageResources.getText(
	    "終了の確認", 
	    "File/Save/Warnings/SomeFilesAreNotSaved/Title");
	int result = JOptionPane.showConfirmDialog(mainFrame, msg, title,
	    JOptionPane.YES_NO_CANCEL_OPTION, 
	    JOptionPane.WARNING_MESSAGE);
	// On Yes, the frames are closed one by one starting here, and the process ends later in
	// refresh once the list is empty. Clearing the flag through onClose stops the sequence.
	if (result == JOptionPane.YES_OPTION) {
	    AppEnv.logAtLevel("保存つきアプリ終了", 3);
	    exitPending = true;
	    closeNextFrame();
	} else if (result == JOptionPane.NO_OPTION) {
	    AppEnv.logAtLevel("変更破棄アプリ終了", 3);
	    // 2.ステータスを保存
	    saveAppState();
	    mainFrame.dispose();
	    System.exit(0);
	} else if (result == JOptionPane.CANCEL_OPTION) {
	    // Nothing to do
	    AppEnv.logAtLevel("終了キャンセル", 3);
	    return;
	}
    // 未保存ファイル無し。
    } else {
	// With nothing unsaved, window state is saved and the process exits at once.
	AppEnv.logAtLevel("変更なしアプリ終了", 1);
	// 2.ステータスを保存
	saveAppState();
	// 後始末
	mainFrame.dispose();
	System.exit(0);
    }
}


/**
 * アクションをメニューに追加する。キー設定なし。
 * @param menu
 * @param name
 */
public final void addActionToMenu(JMenu menu, String name) {
// Does nothing when no frame is active or its tree view has no registry; an unknown action name is
// only logged.
if (activeFrame == null) {
    } else {
    	ActionRegistry im = activeFrame.getTreeView().getActionRegistry();
    	if (im == null) {
    	} else {
    		ActionHolder ah = im.getHolder(name);
    		if (ah == null) {
    			AppEnv.logAtLevel("Error: No Action Holder Found. name=" + name, 1);
    		} else {
    			ah.addTo(menu);
    		}
    	}
    }
}


/**
 * EditMenuを、現在のアクティブなInternalFrameに応じて変更
 */
private synchronized void bindEditMenu(TreeViewComponent tr) {
	// Fills the menus from the tree view's registry. Edit receives History inserted, then MapEdit
	// and NodeEdit appended; View, Operation and Window each receive one holder inserted.
	AppEnv.logAtLevel("Binding EditMenu items..", 3);
    if (tr == null) {
	AppEnv.logAtLevel("### Not ready of TWMUISwingComnponent!", 1);
	return;
    }
    if (editMenu == null) {
	AppEnv.logAtLevel("### Not ready of EditMenu object!", 1);
	return;
    }
    ActionRegistry im = tr.getActionRegistry();
    // The registry is expected to provide all six holders, because each is used without a null
    // check.
    ActionHolder ha = im.getHolder("History");
    ActionHolder na = im.getHolder("NodeEdit");
    ActionHolder ma = im.getHolder("MapEdit");
    ActionHolder no = im.getHolder("NodeOp");
    ActionHolder vw = im.getHolder("View");
    ActionHolder wnd = im.getHolder("Window");
    // EditMenu内のアクションを挿入
    ha.insertInto(editMenu, null);
    ma.appendTo(editMenu);
    na.appendTo(editMenu);
    // The menus are filled in order, and the first missing menu stops the method, so the menus
    // after it stay unfilled.
    if (viewMenu == null) {
	AppEnv.logAtLevel("### Not ready of ViewMenu object!", 1);
	return;
    }
    // ViewMenu内のアクションを挿入
    vw.insertInto(viewMenu, null);
    if (operationMenu == null) {
	AppEnv.logAtLevel("### Not ready of ViewMenu object!", 1);
	return;
    }
    no.insertInto(operationMenu, null);
    if (windowMenu == null) {
	AppEnv.logAtLevel("### Not ready of WindowMenu object!", 1);
	return;
    }
    wnd.insertInto(windowMenu, null);
}


/** Get frame list */
@Override
public final List getNodes() {
    // Returns the managed list itself, so changes made through the result affect this controller.
    return frames;
}


/**
 * Refresh window state after a frame was closed.
 */
@Override
public final void refresh() {
    // Once the last frame is gone, a pending exit saves state and ends the process. Otherwise the
    // title loses its file part, activeFrame is cleared, and the four frame menus are emptied
    // until process binds them again.
    if (frames.isEmpty()) {
	if (exitPending) {
	    saveAppState();
	    mainFrame.dispose();
	    System.exit(0);
	} else { 
	    mainFrame.setTitle(AppEnv.getAppName() 
			+ " " + AppEnv.getEdition());
	    activeFrame = null;
	    final DesktopController self = this;
	    if (self.editMenu != null) {
		self.editMenu.removeAll();
	    }
	    if (self.viewMenu != null) {
		self.viewMenu.removeAll();
	    }
	    if (self.operationMenu != null) {
		self.operationMenu.removeAll();
	    }
	    if (self.windowMenu != null) {
		self.windowMenu.removeAll();
	    }
	}
	return;
    } else if (exitPending) {
	closeNextFrame();
    }
}


/**
 * Save windows status to conf file.
 */
public void saveAppState() {
    // The state file is appstate.s4s in the system config home; nothing is written when
    // appStateStore is null.
    String configFilePath = 
    	AppEnv.getSystemConfigHome() + "appstate.s4s";

    if (configFilePath != null && appStateStore != null) {
	try {
	    // The main window is stored with its preferred size, savedLocation when set, and its
	    // extended state.
	    Dimension size = mainFrame.getPreferredSize();
	    Point location = savedLocation != null ? 
	        savedLocation : new Point(
	    	    mainFrame.getX(), mainFrame.getY());
	    appStateStore.putFrameState(
		    mainFrame.getName(), 
		    location.x, 
		    location.y, 
		    size.width, 
		    size.height,
		    mainFrame.getExtendedState());
	    appStateStore.putFileHistory(fileHistoryStore);
	    // Internal-frame geometry is taken only from the active frame, storing 1 for maximized and
	    // 0 otherwise, and its restore location or, failing that, its current position.
	    if (activeFrame != null) {
		int maximized = 0;
		if (activeFrame.isMaximum())
		    maximized = 1;
		Dimension frameSize = activeFrame.getPreferredSize();
		Point framePoint = activeFrame.getRestoreLocation();
		if (framePoint == null) {
		    framePoint = new Point(
	    		activeFrame.getX(), activeFrame.getY());
		}
		// Heights under 50 are never stored. Heights over 1000 are blocked with a trap dialog in
		// development builds only, and other builds store them.
		if (AppEnv.isDevel() && frameSize.height > 1000) {
		    AppEnv.showErrorDialog(
			"attempt to save too large size frame state. "
			+ "(w,h)=(" + frameSize.width
	    		+ ","
	    		+ frameSize.height + ")" ,
			"TRAP");
		} else if (frameSize.height < 50) {
		    if (AppEnv.isDevel()) {
		        AppEnv.showErrorDialog(
			    "attempt to save too small size frame state. "
			    + "(w,h)=(" + frameSize.width
	    		    + ","
	    		    + frameSize.height + ")" ,
			    "TRAP");
		    }
		} else {
	    	    appStateStore.putFrameState(
	    			"internalFrame", 
	    			framePoint.x, 
	    			framePoint.y, 
	    			frameSize.width, 
	    			frameSize.height,
	    			maximized);
		}
	    }
	    appStateStore.saveTo(configFilePath);
	    AppEnv.logAtLevel("Saved application states"
				    + " to [" + configFilePath + "].", 1);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}


/**
 * 新しいアクティブなinternalFrameでの処理
 */
@Override
public synchronized void process(TreeInternalFrame fr) {
    // Makes fr the active frame, binds the menus to its tree view, shows its file in the title and
    // points an existing properties dialog at it.
    activeFrame = fr; 
    // EditMenuをBind
    bindEditMenu(fr.getTreeView());
    // Title更新
    updateTitle(fr.filePath);
    if (propertiesDialog != null) {
	// プロパティ表示対象を更新
	propertiesDialog.setFrame(fr);
    }
}

/**
 * Cancels a pending application exit.
 */
@Override
public final void onClose() {
    // Clearing the flag makes refresh stop closing further frames.
    AppEnv.logAtLevel("アプリ終了キャンセル", 3);
    // 終了保留解除
    exitPending = false;
}

@Override
public final String[] getNames() {
    return supportedExtensions;
}


/** 
 * ノードを新しいフレームで開く。
 **/
@Override
public final void loadNode(DataDirNode node, Object pStore) {
    TreeInternalFrame fr;
    TreeViewComponent twmc;
    // A frame is created only when pStore is a DataDirNode; that node is loaded into the new
    // frame's tree view and set as the root of its first map.
    if (pStore != null && pStore instanceof DataDirNode) {
	fr = createInternalFrame();
	twmc = fr.getTreeView(); 
	if (twmc != null) {
	    twmc.loadTree((Labeled)pStore, true);
	    ((MapDocument)fr.getMaps().get(0)).setRootNode((Labeled)pStore);
	}
    }
}


/* Getters & Setters */
/**
 * Get last opened Directory.
 * @return	Last opened directory 
 */
public final String getLastOpenedDir() {
    return lastOpenedDir;
}
/**
 * Mutator for setLastOpenedDir.
 * @param dir 
 */
public final void setLastOpenedDir(String dir) {
    lastOpenedDir = dir;
}


/**
 * Set ring buffer to the Menu.
 * @param arg
 * @param argMenu
 */
public final void populateFileHistoryMenu(CursorRingBuffer arg, JMenu argMenu) {
    // Rebuilds the menu from scratch with one item per non-null entry, showing the entry's label
    // and opening its FilePath.
    if (argMenu == null) {
	return;
    }
    argMenu.removeAll();
    Labeled[] ng = (Labeled[]) arg.toArray(new Labeled[1]);
    if (ng == null) {
	return;
    }
    int cnt = 0;
    for (Labeled he : ng) {
	if (he == null) {
	    continue;
	}
	RecentFileMenuItem item = new RecentFileMenuItem(
		    he.getLabel(), 
		    he.getAttribute("FilePath"));
	item.addActionListener(new RecentFileListener(this));
	if (argMenu != null) {
	    argMenu.add(item);
	}
	cnt++;
    }
    // The separator and the clear-history item are added only when at least one entry exists. The
    // bundles are loaded here when missing, because this can run before initResources.
    if (cnt > 0) {
	if (menuBarResources == null) {
	    menuBarResources =
		    AppEnv.getUiResources().getRoot().getBundle("/Main/Desktop/MenuBar/");
	}
	if (commonResources == null) {
	    commonResources =
		    AppEnv.getUiResources().getRoot().getBundle("/Common");
	}
	if (fileOpenResources == null) {
	    fileOpenResources =
		    AppEnv.getUiResources().getRoot().getBundle("/Messages/File/Open");
	}
	JMenuItem clearHistoryItem =
		new JMenuItem(
			menuBarResources.getText("履歴の消去(E)", "File/RecentlyOpened/EraseHistory"));
	JSeparator sep = new JSeparator();
	clearHistoryItem.setMnemonic('E');
	clearHistoryItem.addActionListener(new ClearHistoryListener(this, argMenu));
	if (argMenu != null) {	
	    argMenu.add(sep);
	    argMenu.add(clearHistoryItem);
	}
    }
}


public final void setSavedLocation(Point arg) {
    // Overrides the main window's live position the next time saveAppState runs.
    savedLocation = arg;
}


/**
 * Loads the message and menu bundles and the untitled name; it must run before any path shows a
 * message or calls updateTitle with null.
 */
public void initResources() {
    mapResources =
	    AppEnv.getUiResources().getRoot()
	    	.getBundle("/Main/System/Map/");
    messageResources =
    	AppEnv.getUiResources().getRoot().getBundle("/Messages/");
    fileOpenResources =
    	AppEnv.getUiResources().getRoot().getBundle("/Messages/File/Open");
    menuBarResources =
    	AppEnv.getUiResources().getRoot().getBundle("/Main/Desktop/MenuBar/");
    untitledName = mapResources.getText("無題", "Untitled");
}


@Override
public final void clearCurrent() {
    // Drops the reference to the current panel and its path.
    currentPanel = null;
    currentPath = null;
}

public final void showPropertiesDialog() {
	if (activeFrame != null && activeFrame.getTreeView() != null) {
	    // Commits any in-progress edit first so the settings dialog reads current values.
	    activeFrame.getTreeView().commitEditing();
	    MapSettingsDialog pd =
		new MapSettingsDialog(activeFrame.getTreeView());
	    pd.reload();
	    pd.setModal(true);
	    pd.reload();
	    // The dialog is modal, so setVisible blocks until it closes and the repaint that follows
	    // runs afterwards.
	    pd.setVisible(true);
	    pd.repaint();
	}
}

/**
 * Create Menu Based on the system ResourceManager.
 * @param name Name of the menu.
 * @param mnemonic Mnemonic key.
 * @return Created menu.
 */
public static JMenu createMenu(String name, String mnemonic) {
    String title = null;
    boolean useMn = false;
    // On a Mac, or when mnemonic is longer than one character, the menu gets the plain name and no
    // mnemonic.
    if (AppEnv.isMac() || mnemonic.length() > 1) {
	useMn = true;
	title = name;
    } else {
	String lang = AppEnv.getLanguage();
	// In English, or when no language is set, the title is the plain name; in other languages the
	// key is appended, so "ファイル" with "F" becomes "ファイル(F)".
	if (lang == null || lang.equalsIgnoreCase("en")) {
	    title = name;
	} else {
	    title = name + '(' + mnemonic + ')';
	}
    }
    JMenu result = new JMenu(title);
    // Off a Mac, a single-character or empty mnemonic reaches charAt(0), so mnemonic must not be
    // empty there.
    if (!useMn) {
	result.setMnemonic(mnemonic.charAt(0));
    }
    return result;
}


}
