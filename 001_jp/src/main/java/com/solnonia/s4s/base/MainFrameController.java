package com.solnonia.s4s.base;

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
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.core.AppState;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.MapFileFilter;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.core.io.TvmFileFilter;
import jp.or.solnonia.common.linkapi.LinkAcceptor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.swing.TreeViewListener;
import jp.or.solnonia.common.ui.swing.actions.ActionMenuBase;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;
import jp.or.solnonia.common.ui.swing.actions.MenuSet;
import jp.or.solnonia.common.ui.swing.export.ExcelExportPane;
import jp.or.solnonia.common.ui.swing.export.ExportDialog;
import jp.or.solnonia.common.ui.swing.export.ExportPreferencePane;
import jp.or.solnonia.common.ui.swing.export.HtmlExportPane;
import jp.or.solnonia.common.ui.swing.export.HtmlPreferencePane;
import jp.or.solnonia.common.ui.swing.export.PowerPointPrefsPanel;
import jp.or.solnonia.common.ui.swing.export.TextExportPane;
import jp.or.solnonia.common.ui.swing.export.WordPreferencePane;
import jp.or.solnonia.common.ui.swing.export.WordWrapPane;
import jp.or.solnonia.common.ui.swing.menu.HistoryMenuItem;
import jp.or.solnonia.common.ui.swing.treeviews.InternalFrameHandler;
import jp.or.solnonia.common.ui.swing.treeviews.MapFrame;
import jp.or.solnonia.common.ui.swing.treeviews.PrintPreviewDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.swing.treeviews.ViewAdjustDialog;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.HistoryStack;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/***
 * Main Window controller class.
 * This class controls creating & disposing inner windows in a MDI window system,
 * keeps the recently opened file history and the application window states,
 * and binds the actions of the selected map frame to the application menus.
 * */
public abstract class MainFrameController implements LinkAcceptor, PreferenceNode,
TreeViewListener {

/** Main desktop. */
public JDesktopPane desktop = null;

/** Holder of the open map frames. */
public List frames = null;

/** Active Internal Frame */
public MapFrame activeFrame = null;

/** Internal Frame Manager */
public InternalFrameHandler frameListener = null;

/** true while the application closes its frames one by one to exit. */
private boolean exitPending = false;

/** Main application window */
public JFrame mainFrame = null;

/** internationalized strings holders */
private static String untitledName = null;
private static MessageBundle mapMessages = null; 
static MessageBundle menuBarMessages = null;
static MessageBundle commonMessages = null;
private static MessageBundle createInternalFrame = null;
private static MessageBundle messages = null;

/** Default file name */
private  String defaultFileName = "名称未設定.tvm";

/** Path of the file opened last. */
private String currentFilePath = defaultFileName;

/** Reusable Menu Holders
 * Edit, node operation, view and window menus are rebuilt from the
 * actions of the selected map frame.
 * */
public JMenu fileMenu = null;
public JMenu editMenu = null;
public JMenu nodeOpMenu = null;
public JMenu viewMenu = null;
public JMenu windowMenu = null;

/** Cached node, cleared by flush(). */
public GraphNode currentSelection = null;

/** Cached path, cleared by flush(). */
public String lastPath = null;

/** dialog for adjustView and node style manipulating */
public ViewAdjustDialog preferencesDialog = null;
/** Obtains the lazily created instance of ViewAdjustDialog. */
public final ViewAdjustDialog getPreferencesDialog(){
	// Created on first use and centered on mainFrame only then; later calls return the same dialog
	// where the user left it.
	if (preferencesDialog==null){
		preferencesDialog = new ViewAdjustDialog();
		// makes center
		preferencesDialog.setLocationRelativeTo(mainFrame);
	}
	return preferencesDialog;
}

/** Application state storage for recovering on next time of application start.
 * Contains window and map frame screen settings.
 * */
public AppState appStateStore = null;

/** Recently opened files. */
public HistoryStack fileHistory = null;
/*** Item count limit for file history stack.*/
private int historyLimit = 20;

/** Menu listing recently opened files. */
public JMenu recentFilesMenu = null;

/** Location for the next new map frame. */
private Point nextFrameLocation = null;
private boolean pendingFlag = false;
/** Main frame location to store instead of the current one. */
private Point savedLocation = null;
/** File Chooser common instance. */
private JFileChooser fileChooser = null;
/** the Last opened directory */
private String lastOpenedDir = null;
/*** Supported extensions. */
private static String[] supportedExtensions = new String[]{"tvm","s4s"};

/** Create new MapFrame and add it to desktop.
 * This is a helper function which used by bind.
 * At returning, field reference 'activeFrame' will be updated.
 * 
 * @return new instance of MapFrame.
 * */
public final synchronized MapFrame createMapFrame(){
	MapFrame nInternalFrame = new MapFrame();
	nInternalFrame.initComponents();
	
	// New frames start at 600x600 at the desktop origin, unlike those from accepts(), which take
	// their size and place from the previous frame or the saved state.
	nInternalFrame.setSize(600,600);
	nInternalFrame.setLocation(0,0);
	nInternalFrame.setResizable(true);
	nInternalFrame.setClosable(true);
	nInternalFrame.setMaximizable(true);
	nInternalFrame.setIconifiable(true);
	nInternalFrame.setReadOnly(false);
	// The frame never closes itself; frameListener decides, so it can ask about unsaved changes or
	// cancel.
	nInternalFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
	nInternalFrame.addInternalFrameListener(frameListener);
	nInternalFrame.setListener(this);
	frames.add(nInternalFrame);
	desktop.add(nInternalFrame);
	activeFrame = nInternalFrame;
	activeFrame.setVisible(true);
	// A frame from here has no file yet, so the title shows the untitled name and currentFilePath
	// is cleared.
	navigateTo(null);
	currentFilePath=null;
	return nInternalFrame;
}

/** look up and add file-path into fileHistory
 * @param filePath Target file path, optionally followed by a node id.
 * @param checkDuplicates if true, the path is added only when no history item has it;
 * otherwise it is added only when it differs from the last item.
 * */
private void addToFileHistory(String filePath,boolean checkDuplicates){
	String lastSelfid = null;
	
	MapNode lastSelected = null;
	
	// Read before pushing, so that without checkDuplicates the new path is compared with the entry
	// that was last before this call.
	lastSelected = (MapNode)fileHistory.getLast();
	filePath = PathUtil.normalizePath(filePath);
	lastSelfid = PathUtil.getNodeId(filePath);
	// This local shadows the activeFrame field, so the lookup below never changes the field.
	MapFrame activeFrame = null;
	String referTo = null;
	// The label and the frame lookup use the path without its node id, while the FilePath
	// attribute keeps the id, so reopening from history focuses that node again.
	String extLabel=PathUtil.removeNodeId(filePath);
	if((activeFrame = MapFrame.findByPath(frames,extLabel))!=null){
		MapNode myRoot = ((MapDocument)activeFrame.getModels().get(0)).getWorkingMap();
		MapNode my = null;
		if (lastSelfid!=null){
			if((my=DataModelTree.findById(myRoot,lastSelfid))!=null){
				referTo =my.getName();
			}
		}
	}
	// The suffix is added only when the file is open and the id is found in its working map, e.g.
	// "a.tvm ->(Topic)".
	if (referTo!=null){
		extLabel = extLabel + " ->(" + referTo+")";
	}
	DataModelTree item = new DataModelTree(extLabel);
	item.setAttribute("FilePath",filePath);
	
	// With checkDuplicates the path is compared with every entry; otherwise only with the last
	// one, so the same file can appear again once another file was opened in between.
	if (checkDuplicates){
		// Search the filepath in currently contains elements to avoid
		// duplicated nodes added.
		boolean found=false;
		List elements = fileHistory.getItems();
		for(Iterator iterator=elements.iterator();iterator.hasNext();){
			MapNode mapnode = (MapNode)iterator.next();
			MapNode current = (MapNode)mapnode;
			String path1=null,path2 = filePath;
			if ((path1=current.getAttribute("FilePath"))!=null){
				if (path1.equals(path2)){
					found=true;
				}
			}
		}
		if(!found){
			// Update/add file path into fileHistory
			fileHistory.push(item);
			// Update and populate recent-file-menu items
			populateRecentMenu(fileHistory,recentFilesMenu);
			
		}
	}else{
		Logger.log("last opened file: "+lastSelected,1);
		String lastSelectedName = null;
		if (lastSelected!=null){
			lastSelectedName = (String)lastSelected.getAttribute("FilePath");
		}
		
		// Pushes when the history is empty, or when the last entry has a FilePath that differs; a
		// last entry without FilePath blocks the push.
		if (lastSelected!=null && lastSelectedName != null && !lastSelectedName.equals(filePath) || lastSelected==null){
			fileHistory.push(item);
			Logger.log("Set new fileHistory: "+filePath,1);
			// Update and populate recent-file-menu items
			populateRecentMenu(fileHistory,recentFilesMenu);
		}
	}
}

/**
 * Accept fileName from string and try to open it.
 * Files of other types are handed to the associated application.
 * The free edition limits the number of concurrently open maps.
 * @param fileName A path to open, optionally followed by a node id.
 * */
@Override
public synchronized boolean accepts(String fileName) {
	MapFrame nInternalFrame = null;
	
	MapFrame oldActiveFrame = activeFrame;
	// Without this feature a third map is refused while two are open. Returning true means the
	// request counts as handled, not as a failed open.
	if (!Logger.hasFeature((byte) 70)
			&& (frames != null && frames.size()>1)){
		JOptionPane.showMessageDialog(mainFrame, messages.getText("Sorry, the free edition can open up to two maps at the same time.",
				"AppLicenseValidity/Notification/PaidFunctions/SorryFreeEditionCanOpenUpTo2Maps"));
		return true;
	}
	
	try{
		// The node id is split off before every check; fileName is the plain path from here on,
		// while _fileName keeps the id for the history.
		String _fileName = PathUtil.normalizePath(fileName);
		String _selfid = PathUtil.getNodeId(_fileName);
		fileName = PathUtil.removeNodeId(_fileName);
		String ext = PathUtil.getExtension(fileName);
		// Files which are not maps are opened by their associated application.
		if (ext!=null &&
				!PathUtil.isMapExtension(ext,true)){
			try {
				FileOpener.openFile(fileName);
				return true;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		if (MapFrame.isOpened(frames,fileName)){
			// Opening an already open map with a node id focuses that node in the existing frame
			// instead of warning.
			if (_selfid!=null){
				// already opened: focus the requested node.
				if((nInternalFrame = MapFrame.findByPath(frames,fileName))!=null){
					TreeViewPanel target = nInternalFrame.getView();
					target.focusNodeByIdAndFlag(_selfid,false);
					nInternalFrame.setSelected(true);
				}
				return true;
			}else{
				String message = createInternalFrame.getText("ファイルはすでに開かれています。",
				"Warnings/FileAlreadyOpened");
				JOptionPane.showMessageDialog(mainFrame,
					message, createInternalFrame.getText("警告","Warnings/FileAlreadyOpened/Title"), 
					JOptionPane.WARNING_MESSAGE, null);
				return false;
			}
		}
		nInternalFrame = new MapFrame();
		
		nInternalFrame.initComponents();
		nInternalFrame.setDocumentName(_selfid);
		
		// Open/Load file target.
		if(!nInternalFrame.openFile(fileName)){
			JOptionPane.showMessageDialog(mainFrame,messages.getText("未対応のファイル形式です。","File/Open/Errors/NotSupportedFile"));
			// If cannot open, new frame should be disposed.
			nInternalFrame.dispose();
			nInternalFrame = null;
			return false;
		}
		
		// 親となるデスクトップペインのサイズを取得
		Rectangle parentSize = desktop.getBounds();
		
		Dimension size = null;
		boolean is_maximum=false;
		// The new frame copies size, maximized state and place from the frame active before this
		// call; the saved "internalFrame" state is used only when no frame was active.
		if (oldActiveFrame!=null){
			size = oldActiveFrame.getPreferredSize();
			is_maximum = oldActiveFrame.isMaximum();
			nextFrameLocation = oldActiveFrame.getPreferredLocation();
		}else{
			// from application storage
			if((size = appStateStore.getSize("internalFrame"))!=null){
				if (size.height<50){
					if (Logger.isDebug())
						Logger.log("$$$$$$$$$$ attempt to recover too smoall size frame.(w,h)=("+size.width+","+size.height+")",1);
				}
			}
			
			int extended;
			// Extended state 1 is what saveAppState() writes for a maximized internal frame.
			if((extended = appStateStore.getExtendedState("internalFrame"))==1){
				is_maximum=true;
			}
			nextFrameLocation = appStateStore.getLocation("internalFrame");
			if (size!=null && size.height<50){
				if (Logger.isDebug())
					Logger.log("$$$$$$$$$$ attempt to recover too small size frame.(w,h)=("+size.width+","+size.height+")",1);
			}
		}
		if (size==null){
			size = new Dimension(800,600);
		}
		// Centered horizontally 16 px below the desktop top: a 1000 px wide desktop and an 800 px
		// frame give an x offset of 100.
		if (nextFrameLocation == null){
			// center horizontally, near the top.
			nextFrameLocation = parentSize.getLocation();
			nextFrameLocation.translate((parentSize.width-size.width)/2,16);
		}else{
			// shift from the previous location.
			if (nextFrameLocation.y<parentSize.y+90){
				nextFrameLocation.translate(0,30);
			}else{
				nextFrameLocation.translate(0,-30);
			}
			if (nextFrameLocation.x<parentSize.x+90){
				nextFrameLocation.translate(30,0);
			}else{
				nextFrameLocation.translate(-30,0);
			}
		}
		if (Logger.isDebug() && size.height>1000){
			Logger.logTagged("attempt to recover too large size frame.(w,h)=("+size.width+","+size.height+")","TRAP");
		}else if (size.height<50){
			if (Logger.isDebug())
				Logger.log("$$$$$$$$$$ attempt to recover too smoall size frame.(w,h)=("+size.width+","+size.height+")",1);
			nInternalFrame.setSize(size.width,600);
			nInternalFrame.setPreferredSize(
					new Dimension(size.width,600));
		}else{
			nInternalFrame.setSize(size.width,size.height);
			nInternalFrame.setPreferredSize(size);
		}
		nInternalFrame.setLocation(nextFrameLocation);
		nInternalFrame.setResizable(true);
		nInternalFrame.setClosable(true);
		nInternalFrame.setIconifiable(true);
		nInternalFrame.setMaximizable(true);
		if (is_maximum) {
			nInternalFrame.requestMaximize(true);
		}
		nInternalFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		nInternalFrame.addInternalFrameListener(frameListener);
		nInternalFrame.setListener(this);
		// Registered in frames before the desktop, and made active before it is shown, so
		// listeners fired on showing already find it.
		frames.add(nInternalFrame);
		desktop.add(nInternalFrame);
		activeFrame = nInternalFrame;
		activeFrame.setVisible(true);
		navigateTo(fileName);
		// save& store as currently opened.
		currentFilePath = fileName;
		addToFileHistory(_fileName,false);
	}catch(java.io.FileNotFoundException e){
		// The %s receives the exception's localized message.
		String message = createInternalFrame.getText("ファイルが見つかりません。(%s)",
		"Errors/FileNotFound");
		JOptionPane.showMessageDialog(mainFrame, String.format(message, e.getLocalizedMessage()),
				createInternalFrame.getText("エラー","Errors/FileNotFound/Title"), JOptionPane.ERROR_MESSAGE, null);
		nInternalFrame.dispose();
		return false;
		
	} catch (Exception e) {
			e.printStackTrace();
			String message = createInternalFrame.getText("ファイル読み込みで予期しないエラーが発生しました。(%s)",
    		"Errors/UnExpectedError");
    		JOptionPane.showMessageDialog(mainFrame,String.format(message,e.getLocalizedMessage()), 
    		createInternalFrame.getText("エラー","Errors/UnExpectedError/Title"),
    				JOptionPane.ERROR_MESSAGE, null);
    		nInternalFrame.dispose();
			return false;
	}
	return true;
}

/** Open file selection Dialog, and call actual open procedure.
 * 現在選択中のインスタンスに対してでなく、独立にファイルをOpenする。
 * */
public final void openFileDialog(){
	// Current selection of active components
	activeFrame = (MapFrame)desktop.getSelectedFrame();
	
	if (fileChooser==null){
		fileChooser = new JFileChooser();
		// The second setFileFilter makes TvmFileFilter the selected filter; MapFileFilter stays in
		// the choosable list.
		fileChooser.setFileFilter(new MapFileFilter());
		fileChooser.setFileFilter(new TvmFileFilter());
	}
	fileChooser.setAcceptAllFileFilterUsed(false);
	
	if (lastOpenedDir!=null){
		Logger.debug(lastOpenedDir);
		// Appending "." to the remembered directory preselects that directory when the dialog
		// opens.
		fileChooser.setSelectedFile(new File(lastOpenedDir+"."));
	}
	
	int returnVal = fileChooser.showOpenDialog(mainFrame);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
		accepts(fileChooser.getSelectedFile().getPath());
		
		// remember the directory of the chosen file.
		String path = fileChooser.getSelectedFile().getAbsolutePath();
		String lastHost = path;
		if(!PathUtil.isDirectory(path) && !lastHost.equals("") && lastHost!=null){
			lastOpenedDir = PathUtil.getParent(PathUtil.normalizePath(path));
		}else{
			if (lastHost!=null){
				lastHost = PathUtil.toDirectoryPath(lastHost);
			}
			lastOpenedDir = lastHost;
		}
		Logger.log("LastOpenedDir="+lastOpenedDir,1);
	}
}

/** Export the selected map.
 * @param exportType define export type, like "csv".
 * This is a callback routine, simply accepts a event as a "command".
 *  */
public final void exportFormat(String exportType){
	activeFrame = (MapFrame)desktop.getSelectedFrame();
	
	ExportDialog dialog = null;
	JFileChooser fileChooser2 = new JFileChooser();
	FileNameExtensionFilter filter = null;
	MapDocument doc = null;
	
	switch(exportType){
	// FreeMind export takes its path from the first model's document, not from the frame's
	// filePath, and returns without the break.
	case "mm":
		filter = new FileNameExtensionFilter(menuBarMessages.getText("FreeMindファイル", "Tools/Export/FreeMind"),"mm");
		if (activeFrame==null) return;
		List models = activeFrame.getModels();
		if (models==null||models.isEmpty()) return;
		doc = (MapDocument)models.get(0);
		if (doc==null) return;
		String path = doc.getFilePath();
		GuiUtils.exportFile(menuBarMessages.getText("FreeMindへのエクスポート", "Tools/Export/FreeMind/ToolTipText"),
				mainFrame, path, null,"mm", filter,new DocumentSaver(this, path, doc));
		return;
	case "png":
		filter = new FileNameExtensionFilter(menuBarMessages.getText("PNGファイル", "Tools/Export/PNG"),"png");
		if (activeFrame==null ||activeFrame.getView()==null) return;
		MapFrame frame  = activeFrame;
		if (frame == null) return;
		path = activeFrame.filePath;
		GuiUtils.exportFile(menuBarMessages.getText("PNGへのエクスポート", "Tools/Export/PNG/ToolTipText"),
				mainFrame, path, null,"png", filter,new ImageExporter(this));
		break;
	case "svg":
		filter = new FileNameExtensionFilter(menuBarMessages.getText("SVGファイル", "Tools/Export/SVG"),"svg");
		fileChooser2.setFileFilter(filter);
		fileChooser2.setAcceptAllFileFilterUsed(false);
		if (activeFrame==null ||activeFrame.getView()==null) return;
		path = activeFrame.filePath;
		GuiUtils.exportFile(menuBarMessages.getText("SVGへのエクスポート", "Tools/Export/SVG/ToolTipText"),
				mainFrame, path, null,"svg", filter,new TreeNameSetter(this));
		break;
	case "csv":
		if (activeFrame == null) return;
		dialog = new ExportDialog(new ExportPreferencePane(new TextExportPane()));
		dialog.setTitle(menuBarMessages.getText("CSVファイルへのエクスポート", "Tools/Export/CSV/ToolTipText"));
		dialog.setSelection(activeFrame.getView());
		// Dialog exports propose the map path with its extension replaced, e.g. "plan.tvm" becomes
		// "plan.csv".
		dialog.setExportPath(PathUtil.removeExtension(activeFrame.filePath)+".csv");
		dialog.setBounds(100, 100, 500, 230);
		dialog.setModal(true);
		dialog.setVisible(true);
		break;
	case "json":
		filter = new FileNameExtensionFilter(menuBarMessages.getText("JSONファイル", "Tools/Export/JSON"),"json");
		fileChooser2.setFileFilter(filter);
		fileChooser2.setAcceptAllFileFilterUsed(false);
		if (activeFrame==null ||activeFrame.getView()==null) return;
		
		TreeViewPanel panel  = activeFrame.getView();
		path = activeFrame.filePath;
		GuiUtils.exportFile(menuBarMessages.getText("JSONへのエクスポート", "Tools/Export/JSON/ToolTipText"),
				mainFrame, path, null,"json", filter,new TreeWriter(this,panel));
		
		break;
	case "html":
		if (activeFrame == null) return;
		dialog = new ExportDialog(new ExportPreferencePane(new HtmlPreferencePane()));
		dialog.setTitle(menuBarMessages.getText("HTMLへのエクスポート", "Tools/Export/HTML/ToolTipText"));
		dialog.setSelection(activeFrame.getView());
		dialog.setExportPath(PathUtil.removeExtension(activeFrame.filePath)+".html");
		dialog.setBounds(100, 100, 500, 500);
		dialog.setModal(true);
		dialog.setVisible(true);
		break;
	case "thtml":
		if (activeFrame == null) return;
		dialog = new ExportDialog(new ExportPreferencePane(new HtmlExportPane()));
		dialog.setTitle(menuBarMessages.getText("Tree形式のHTMLへのエクスポート", "Tools/Export/HTML/ToolTipText"));
		dialog.setSelection(activeFrame.getView());
		dialog.setExportPath(PathUtil.removeExtension(activeFrame.filePath)+".html");
		dialog.setBounds(100, 100, 500, 500);
		dialog.setModal(true);
		dialog.setVisible(true);
		
		break;
	case "txt":
		if (activeFrame == null) return;
		
		dialog = new ExportDialog(new ExportPreferencePane(new WordWrapPane()));
		dialog.setTitle(menuBarMessages.getText("テキストへのエクスポート", "Tools/Export/Text/ToolTipText"));
		dialog.setSelection(activeFrame.getView());
		dialog.setExportPath(PathUtil.removeExtension(activeFrame.filePath)+".txt");
		dialog.setBounds(100, 100, 500, 310);
		dialog.setModal(true);
		dialog.setVisible(true);
		
		break;
	case "docx":
		if (activeFrame == null) return;
		dialog = new ExportDialog(new ExportPreferencePane(new WordPreferencePane()));
		dialog.setTitle(menuBarMessages.getText("Word(.docx)へのエクスポート", "Tools/Export/MSWord/ToolTipText"));
		dialog.setSelection(activeFrame.getView());
		dialog.setExportPath(PathUtil.removeExtension(activeFrame.filePath)+".docx");
		dialog.setBounds(100, 100, 500, 320);
		dialog.setModal(true);
		dialog.setVisible(true);
		break;
	case "xlsx":
		if (activeFrame == null) return;
		dialog = new ExportDialog(new ExportPreferencePane(new ExcelExportPane()));
		dialog.setTitle(menuBarMessages.getText("Excel(.xlsx)へのエクスポート", "Tools/Export/MSExcel/ToolTipText"));
		dialog.setSelection(activeFrame.getView());
		dialog.setExportPath(PathUtil.removeExtension(activeFrame.filePath)+".xlsx");
		
		dialog.setBounds(100, 100, 500, 290);
		dialog.setModal(true);
		dialog.setVisible(true);
		break;
	case "pptx":
		if (activeFrame == null) return;
		dialog = new ExportDialog(new ExportPreferencePane(new PowerPointPrefsPanel()));
		dialog.setTitle(menuBarMessages.getText("PowerPoint(.pptx)へのエクスポート", "Tools/Export/MSPowerPoint/ToolTipText"));
		dialog.setSelection(activeFrame.getView());
		dialog.setExportPath(PathUtil.removeExtension(activeFrame.filePath)+".pptx");
		dialog.setBounds(100, 100, 500, 420);
		dialog.setModal(true);
		dialog.setVisible(true);
		break;
	// Unknown export types do nothing.
	default:
		return;
	}
}

/**
 * Open a file of the given type in a new maximized map frame.
 * @param fileName filepath & filename
 * @param type type of the data, like "twilog".
 * */
public final boolean openFileWithType(String fileName, String type) {
	MapFrame nInternalFrame = null;
	try{
		// The check compares the raw fileName; unlike accepts(), no normalization or node id
		// stripping is done here.
		if (MapFrame.isOpened(frames,fileName)){
			String message = createInternalFrame.getText("ファイルはすでに開かれています。",
			"Warnings/FileAlreadyOpened");
			JOptionPane.showMessageDialog(mainFrame,
			message, createInternalFrame.getText("警告","Warnings/FileAlreadyOpened/Title"), 
			JOptionPane.WARNING_MESSAGE, null);
			return false;
		}
		
		nInternalFrame = new MapFrame();
		
		nInternalFrame.initComponents();
		// Open/Load file.
		if(!nInternalFrame.openDocument(fileName,type)){
			String message = createInternalFrame.getText("未対応のファイルか、ファイルを開くのに失敗しました。(%s)",
			"Errors/UnSupportedFileTypeError");
			JOptionPane.showMessageDialog(mainFrame,String.format(message,"Unknown"),
					createInternalFrame.getText("エラー","Errors/UnSupportedFileTypeError/Title"),
					JOptionPane.ERROR_MESSAGE, null);
			// if cannot open, new frame should be disposed.
			nInternalFrame.dispose();
			return false;
		}
		
		// The 400x400 size at the origin is only the size restored from maximized, since the frame
		// is maximized below.
		nInternalFrame.setSize(400, 400);
		nInternalFrame.setLocation(0, 0);
		nInternalFrame.setResizable(true);
		nInternalFrame.setClosable(true);
		nInternalFrame.setIconifiable(true);
		nInternalFrame.setMaximizable(true);
		nInternalFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		nInternalFrame.addInternalFrameListener(frameListener);
		nInternalFrame.setListener(this);
		frames.add(nInternalFrame);
		desktop.add(nInternalFrame);
		activeFrame = nInternalFrame;
		activeFrame.setMaximum(true);
		activeFrame.setVisible(true);
		
		// "twilog" data opens in zoom mode 1 with a depth limit of 12.
		if (type.equals("twilog")){
			Logger.log("BIRDVIEW",3);
			ZoomStyle viewStyle = activeFrame.getModel().getZoomStyle();
			viewStyle.enabled=true;
			viewStyle.zoomMode=1;
			viewStyle.maxDepth=12;
			viewStyle.zoomLevel=1;
			viewStyle.refresh();
		}
		navigateTo(fileName);
		// The name gets ".tvm" appended, e.g. "feed" becomes "feed.tvm"; this open is not added to
		// the file history.
		currentFilePath = fileName+".tvm";
		return true;
		
	}catch (Exception e1){
		e1.printStackTrace();
		return false;
	}
}

/** Utility function to repaint title line of a window.
 * @param navigatePath path to show, or null for an untitled map.
 * */
@Override
public final void navigateTo(String navigatePath){
	// The title is the application name and version, then " - " and the untitled name or the file
	// name.
	if (navigatePath == null){
		mainFrame.setTitle(Logger.getAppName() + " " + Logger.getVersion() + " - " + untitledName);
	}else{
		mainFrame.setTitle(Logger.getAppName() + " " + Logger.getVersion() + " - " + PathUtil.getFileName(navigatePath));
	}
}

/** Save a map with new name in arbitary file path.
 * @param activeMapFrame a target frame to perform save; the selected frame if null.
 * @return true if saved.
 */
@Override
public synchronized boolean accept(MapFrame activeMapFrame) {
	if (activeMapFrame==null){
		activeMapFrame = (MapFrame)desktop.getSelectedFrame();
		if(activeMapFrame == null) return false;
	}
	
	JFileChooser fileChooser = new JFileChooser();
	fileChooser.setFileFilter(new TvmFileFilter());
	
	fileChooser.setAcceptAllFileFilterUsed(false);
	
	if (activeMapFrame.filePath!=null){
		// propose the current name with ".tvm" extension.
		String s = activeMapFrame.filePath;
		// The last extension of word characters is replaced: "notes.mm" becomes "notes.tvm", and
		// "notes" becomes "notes.tvm".
		String targetTo = s.replaceFirst("\\.\\w+$", "") + ".tvm";
		fileChooser.setSelectedFile(new File(targetTo));
	}else{
		fileChooser.setSelectedFile(new File("untitled.tvm"));
	}
	
	String saveTo = null;
	boolean finish = false;
	int returnVal = fileChooser.showSaveDialog(mainFrame);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
		saveTo = fileChooser.getSelectedFile().getPath();
		
		try {
			// A failed save leaves the frame read-only; exceptions go to the caller unchanged.
			finish = activeMapFrame.saveAs(saveTo);
			if (finish)
				activeMapFrame.setReadOnly(false);
			else
				activeMapFrame.setReadOnly(true);
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	if(finish==true){
		// Assumes saveAsed file will add ".tvm" extension
		addToFileHistory(PathUtil.ensureExtension(saveTo,"tvm"),true);
	}
	return finish;
}

/** Find first frame, select it and post a closing event for it.
 * Used to close frames one by one while exiting with save.
 */
private synchronized void closeFirstFrame(){
	Iterator iterator = frames.iterator();
	MapFrame frame = null;
	if (iterator.hasNext()){
		frame = (MapFrame)iterator.next();
		if(frame != null){
			try {
				frame.setSelected(true);
				activeFrame = frame;
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
			
			Logger.log("PostEvent: INTERNAL_FLAME_CLOSING from ("+frame.getTitle()+")",3);
			if (frameListener ==null) Logger.log("IFListener is null.",2);
			// The closing event goes straight to frameListener, the same path a user close takes;
			// if the close goes ahead, reset() calls this again for the next frame.
			InternalFrameEvent ifc = new InternalFrameEvent(
					frame,InternalFrameEvent.INTERNAL_FRAME_CLOSING);
			frameListener.internalFrameClosing(ifc);
		}
	}
}

/** Attempt do close application.
 * Asks the user when unsaved maps exist.
 */
public final synchronized void exitApplication(){
	if (!MapFrame.hasModified(frames)){
		Logger.log("変更なしアプリ終了",1);
		saveAppState();
		mainFrame.dispose();
		System.exit(0);
	}else{
		// Cleared first so a leftover pending exit cannot continue the close chain.
		exitPending = false;
		int returnCode = JOptionPane.showConfirmDialog(mainFrame, 
				messages.getText("未保存のドキュメントがあります。保存してアプリケーションを終了しますか？","File/Save/Warnings/SomeFilesAreNotSaved"),
				messages.getText("終了の確認","File/Save/Warnings/SomeFilesAreNotSaved/Title"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		// 0 is YES: frames are closed one by one, each may ask to save, and reset() exits once
		// frames is empty. close() ends the chain if a save is cancelled.
		if (returnCode == 0){
			Logger.log("保存つきアプリ終了",3);
			
			exitPending = true;
			// Try close the 1st-map and only if event accepts,
			// internal action will again continue exit operation.
			closeFirstFrame();
			return;
			
		}else{  
			if (returnCode==JOptionPane.NO_OPTION){
				Logger.log("変更破棄アプリ終了",3);
				saveAppState();
				mainFrame.dispose();
				System.exit(0);
			}else if(returnCode==JOptionPane.CANCEL_OPTION){
				Logger.log("終了キャンセル",3);
			}
		}
	}
}

/** Bind the named actions of the active frame's view to a menu.
 * @param targetMenu menu to bind.
 * @param name name of the action holder.
 */
public final void addActionToMenu(JMenu targetMenu,String name){
	MenuSet menuSet;
	// Needs a view on the active frame; with no active frame or no menu set, nothing is bound.
	if (activeFrame!=null && (menuSet = activeFrame.getView().getMenuSet())!=null){
		ActionMenuBase actor;
		if ((actor = menuSet.getHolder(name))==null){
			Logger.log("Error: No Action Holder Found. name="+name,1);
			return;
		}
		actor.bindMenu(targetMenu);
	}
}

/** Perform event binding to edit menu of it's current view.
 * Rebuilds the edit, node operation, view and window menus from the view's actions.
 * @param view TVM view object to embed menu items.
 */
private synchronized void bindEditMenu(TreeViewPanel view){
	Logger.log("Binding EditMenu items..",3);
	if (view==null){
		Logger.log("### Not ready of TWMUISwingComnponent!",1);
		return;
	}
	if (editMenu==null){
		Logger.log("### Not ready of EditMenu object!",1);
		return;
	}
	// All six holders are used without a null check, so the view's menu set must provide each of
	// them.
	MenuSet menuSet = view.getMenuSet();
	ActionMenuBase actor = null;
	actor = menuSet.getHolder("History");
	ActionMenuBase nodeEditActor = menuSet.getHolder("NodeEdit");
	ActionMenuBase mapEditActor = menuSet.getHolder("MapEdit");
	ActionMenuBase nodeOpActor = menuSet.getHolder("NodeOp");
	ActionMenuBase viewActor = menuSet.getHolder("View");
	ActionMenuBase windowActor = menuSet.getHolder("Window");
	
	// Order matters: the history holder rebuilds the edit menu first, then map and node edit items
	// are appended to it.
	actor.rebuildMenu(editMenu,null);
	
	mapEditActor.populateMenu(editMenu);
	
	nodeEditActor.populateMenu(editMenu);
	
	// An early return here leaves the later menus bound to the previously selected view.
	if (nodeOpMenu==null){
		Logger.log("### Not ready of ViewMenu object!",1);
		return;
	}
	nodeOpActor.rebuildMenu(nodeOpMenu,null);
	
	if (viewMenu==null){
		Logger.log("### Not ready of ViewMenu object!",1);
		return;
	}
	viewActor.rebuildMenu(viewMenu,null);
	
	if (windowMenu==null){
		Logger.log("### Not ready of WindowMenu object!",1);
		return;
	}
	windowActor.rebuildMenu(windowMenu,null);
}

/** @return the open map frames. */
@Override
public final List getNodes() {
	return frames;
}

/** Called after a map frame was closed.
 * Finishes a pending exit, or resets title and menus when no frame is left.
 */
@Override
public final void reset(){
	// Runs after each close; while exitPending it closes the next frame, and it exits once none is
	// left.
	if(frames.isEmpty()) {
		
		if (exitPending==true){
			saveAppState();
			mainFrame.dispose();
			System.exit(0);
			return;
		}
		mainFrame.setTitle(Logger.getAppName() + " " + Logger.getVersion());
		
		// 「ファイル」メニュー以外の項目をすべてクリアしてしまう
		activeFrame = null;
		if (MainFrameController.this.editMenu!=null) MainFrameController.this.editMenu.removeAll();
		if (MainFrameController.this.nodeOpMenu!=null) MainFrameController.this.nodeOpMenu.removeAll();
		if (MainFrameController.this.viewMenu!=null) MainFrameController.this.viewMenu.removeAll();
		if (MainFrameController.this.windowMenu!=null) MainFrameController.this.windowMenu.removeAll();
	}else{
		if (exitPending==true){
			closeFirstFrame();
		}
	}
}

/** Save current application window states, file history and
 * the active map frame's size and location.
 * */
public void saveAppState() {
	String appStateStorePath = 
		Logger.getAppDataDir() + "appstate.s4s";
	if (appStateStorePath==null){
		return;
	}
	if (appStateStore!=null){
		try {
			// The preferred size is stored, not the current size, and savedLocation replaces the
			// current place when set.
			Dimension dim = mainFrame.getPreferredSize();
			Point loc = savedLocation;
			if(loc==null)
				loc = new Point(mainFrame.getX(),mainFrame.getY());
			appStateStore.setFrameState(
					mainFrame.getName(),loc.x, loc.y, dim.width, dim.height, 
					mainFrame.getExtendedState());
			
			appStateStore.setHistory(fileHistory);
			
			// 1 for a maximized internal frame, the value accepts() reads back.
			int is_maximum = 0;
			// Save internal frame states.
			if(activeFrame!=null){
				if (activeFrame.isMaximum()){
					is_maximum=1;
				}
				dim = activeFrame.getPreferredSize();
				loc = activeFrame.getPreferredLocation();
				if (loc==null)loc = new Point(activeFrame.getX(),activeFrame.getY());
				// A height under 50 is never stored; over 1000 it is skipped only in debug mode.
				if (Logger.isDebug() && dim.height>1000){
					Logger.logTagged("attempt to save too large size frame state. (w,h)=("+dim.width+","+dim.height+")","TRAP");
				}else if (dim.height<50){
					if (Logger.isDebug())
						Logger.logTagged("attempt to save too small size frame state. (w,h)=("+dim.width+","+dim.height+")","TRAP");
				}else{
					appStateStore.setFrameState(
							"internalFrame",loc.x, loc.y, dim.width, dim.height, is_maximum);
				}
			}
			appStateStore.save(appStateStorePath);
			Logger.log("Saved application states to ["+appStateStorePath+"].",1);
		} catch (Exception e) {
			// Failures are only printed so that exiting goes on.
			e.printStackTrace();
		}
	}
}

/** Called when a map frame gets selected.
 * Binds its menus, updates the title and the preferences dialog.
 * @param frame selected frame.
 */
@Override
public synchronized void select(MapFrame frame) {
	activeFrame = frame;
	bindEditMenu(frame.getView());
	navigateTo(frame.filePath);
	if (preferencesDialog!=null)preferencesDialog.setTreeView(frame);
}

/** Called when closing the application was cancelled. */
@Override
public final void close() {
	Logger.log("アプリ終了キャンセル",3);
	exitPending = false;
}

/**
 * Accepted extensions
 * */
@Override
public final String[] extensions() {
	return supportedExtensions;
}

/**
 * Opens the given tree in a new map frame and makes it the working map.
 */
@Override
public final void bind(DataModelTree refToRoot, Object model) {
	MapFrame nSubFrame = null;
	if (model!=null&&model instanceof DataModelTree){
		nSubFrame = createMapFrame();
		
		TreeViewPanel treeview = nSubFrame.getView();
		if (treeview != null){
			treeview.loadRootNode((MapNode)model,true);
			MapDocument doc;
			doc = (MapDocument)nSubFrame.getModels().get(0);
			doc.setWorkingMap((MapNode)model);
		}
	}
}

public final String getLastOpenedDir() {
	return lastOpenedDir;
}

public final void setLastOpenedDir(String _lastOpenedDir) {
	this.lastOpenedDir = _lastOpenedDir;
}



/** Load or initialize the appStateStore instance and restore the window states
 * and the file history.
 * @param nowFileMenu menu for the recently opened files.
 */
public final void initAppState(JMenu nowFileMenu){
	String appStateFile =
		Logger.getAppDataDir() + "appstate.s4s";
	// A file that fails to load is treated like a missing one, and a fresh state is built.
	if (appStateFile!=null&&PathUtil.exists(appStateFile)){
		appStateStore = new AppState();
		try {
			appStateStore.load(appStateFile);
		} catch (Exception e) {
			e.printStackTrace();
			appStateStore =null;
		}
	}else{
		appStateStore =  null;
	}
	if (appStateStore==null){
		// assumes mainFrame has initial size.
		appStateStore = new AppState();
		appStateStore.setFrameState(
				mainFrame.getName(),mainFrame.getX(), mainFrame.getY(), mainFrame.getWidth(), mainFrame.getHeight(), 
				mainFrame.getExtendedState());
		if (! Logger.isSetupDone()){
			appStateStore.setFirstRun(true);
		}
		
		// Default 800x600 scaled by the UI scale, e.g. 1.5 gives 1200x900.
		int width = 800,height=600;
		float d = Logger.getUiScale();
		
		width = (int)(width*d);
		height = (int)(height*d);
		mainFrame.setSize(width, height);
		mainFrame.setPreferredSize(new Dimension(width,height));
		
		// set to the screen center
		mainFrame.setLocationRelativeTo(null);
	}else{
		Logger.log("Deteced & Loaded saved application states.",1);
		Logger.log("restore mainframe:"+mainFrame.getName(),1);
		// 1st, mainframe's frame size restore
		Dimension mainSize;
		if((mainSize = appStateStore.getSize(mainFrame.getName()))!=null){
			mainFrame.setSize(mainSize);
			mainFrame.setPreferredSize(mainSize);
		}else{
			mainFrame.setSize(800,600);
			mainFrame.setPreferredSize(new Dimension(800,600));
		}
		// Restore main frame location
		Point loc;
		if((loc = appStateStore.getLocation(mainFrame.getName()))!=null){
			mainFrame.setLocation(loc);
		}
		
		// and/or ExtendedState(JFrame.MAXIMIZED_BOTH)
		int state = -1;
		// -1 means no extended state was stored.
		if ((state = appStateStore.getExtendedState(mainFrame.getName()))!=-1){
			mainFrame.setExtendedState(state);
		}
		
		Logger.log("restore filehistory",1);
		HistoryStack history = new HistoryStack();
		MapNode[] storedHistory = appStateStore.getHistory();
		if (storedHistory==null){
			history = null;
		}else{
			// Restored entries are capped at historyLimit (20).
			history.restore(historyLimit,storedHistory);
		}
		if (history!=null){
			fileHistory = history;
			populateRecentMenu(fileHistory, nowFileMenu);
		}
	}
	// Also covers stored state without history, so fileHistory is never null after this.
	if (fileHistory == null){
		fileHistory = new HistoryStack();
		fileHistory.setLimit(historyLimit);
	}
	// Message bundles are loaded last, after the recent menu was filled; addEraseHistoryItem()
	// loads its own bundles for this reason.
	loadMessages();
}

/** Populates recent-file-menus.
 * This method is cleaning and repopulate recent-file menu items.
 * A "clear history" item is appended when there are items.
 * @param history menu source.
 * @param nowFileMenu menu to fill.
 * */
@SuppressWarnings("unchecked")
public final void populateRecentMenu(HistoryStack history, JMenu nowFileMenu){
	if (nowFileMenu!=null){
		// Populate history menu items.
		nowFileMenu.removeAll();
		// The array passed has one slot, so an empty history can still yield a null element; null
		// entries are skipped.
		MapNode [] storedHistory = (MapNode[])history.toArray(new MapNode[1]);
		if (storedHistory != null){
			int opened = 0;
			for (MapNode item:storedHistory){
				if (item!=null){
					addHistoryItem(item, nowFileMenu);
					opened++;
				}
			}
			// The erase item is appended only when at least one entry was added.
			if (opened>0){
				// if recent files menu is not empty, then add "履歴の消去"
				addEraseHistoryItem(nowFileMenu);
			}
		}
	}
}

/** Add a menu item opening a history entry.
 * @param item history entry holding the label and the file path.
 * @param fileMenu menu to add to.
 * */
private void addHistoryItem(MapNode item, JMenu fileMenu) {
	String selfid = item.getName();
	
	String filename = (String)item.getAttribute("FilePath");
	
	HistoryMenuItem fileHistoryItem =
		new HistoryMenuItem(selfid, filename);
	fileHistoryItem.addActionListener(new RecentFileOpener(this));
	if (fileMenu!=null) 
		fileMenu.add(fileHistoryItem);
}

private void addEraseHistoryItem(JMenu fileMenu){
	// Loaded on demand because this can run from initAppState() before loadMessages().
	if (menuBarMessages==null)
		menuBarMessages =    
			Logger.getResources().getRoot().getBundle("/Main/Desktop/MenuBar/");
	if (commonMessages==null)
		commonMessages =    
			Logger.getResources().getRoot().getBundle("/Common");
	if (createInternalFrame==null) 
		createInternalFrame = 
			Logger.getResources().getRoot().getBundle("/Messages/File/Open");	
	
	JMenuItem clearHistoryItem = 
		new JMenuItem(menuBarMessages.getText("履歴の消去(E)","File/RecentlyOpened/EraseHistory"));
	JSeparator sepa = new JSeparator();
	clearHistoryItem.setMnemonic('E');
	clearHistoryItem.addActionListener(new HistoryEraser(this,fileMenu));
	if (fileMenu!=null){
		fileMenu.add(sepa);
		fileMenu.add(clearHistoryItem);
	}
}

/** Set the main frame location to store instead of the current one,
 * e.g. while an extended state like JFrame.MAXIMIZED_BOTH is applied.
 * @param loc
 */
public final void setSavedLocation(Point loc) {
	savedLocation = loc;
}

/**
 * Loads the message bundles and the name for untitled maps.
 */
public void loadMessages(){
	mapMessages = 
		Logger.getResources().getRoot().getBundle("/Main/System/Map/");
	messages =
		Logger.getResources().getRoot().getBundle("/Messages/");
	menuBarMessages = 
		Logger.getResources().getRoot().getBundle("/Main/Desktop/MenuBar/");
	createInternalFrame = 
		Logger.getResources().getRoot().getBundle("/Messages/File/Open");
	untitledName = mapMessages.getText("無題","Untitled");
}


// implements PreferenceNode interfaces --------------------------------------
/** flush cached variables.*/
@Override
public final void flush() {
	currentSelection = null;
	lastPath = null;
}


/** Show print preview dialog of the active map.
 * This is a callback routine, simply accepts a event as a "command".
 *  */
public final void showMapDialog(){
	if (activeFrame == null || activeFrame.getView() == null){
		return;
	}
	
	// The preview window is hidden before the modal print preview opens.
	activeFrame.getView().hidePreviewWindow();
	PrintPreviewDialog dialog = new PrintPreviewDialog(activeFrame.getView());
	dialog.onResized();
	
	dialog.setModal(true);
	dialog.onResized();  // After setModal only.
	dialog.setVisible(true);
	dialog.repaint();
}


/**
 * Creates a menu with an optional mnemonic.
 */
public static JMenu createMenu(String label,String mnemonic){
	/*	A mnemonic is used only for a single character and when not disabled.
	 *	Non-English labels get it appended as "(X)".
	 */
	boolean use_mnemonic = true;
	
	// A mnemonic longer than one character disables it.
	if (  Logger.isMnemonicDisabled() ||
			  mnemonic.length()>1){
		use_mnemonic = false;
	}
	
	String tlabel;
	if (!use_mnemonic){
		tlabel = label;
	}else{
		String language = Logger.getLanguage();
		// Concatenate '(?)' to label string.
		if(language == null || language.equalsIgnoreCase("en")){
			tlabel = label;
		}else{
			tlabel = label+"("+mnemonic+")";
		}
		
	}
	JMenu menu = new JMenu(tlabel);
	if (use_mnemonic){
		menu.setMnemonic(mnemonic.charAt(0));
	}
	
	return menu;		
}	
}
