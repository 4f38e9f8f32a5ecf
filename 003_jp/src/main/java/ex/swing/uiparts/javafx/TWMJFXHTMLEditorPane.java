/*
 * Embeds a JavaFX WebView in a Swing panel and drives an HTML editor page inside it through
 * JavaScript calls. Methods called from Swing queue their work on the FX thread with
 * Platform.runLater, and results come back in fields such as editContent and modified or through
 * callbacks re-queued on the Swing thread. init must come first: it builds the engine and load
 * listener and, outside viewer mode, loads the editor template. The listener then fires the ready
 * callback, after which content calls can reach the page.
 */
package ex.swing.uiparts.javafx;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URISyntaxException;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebHistory.Entry;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.ui.swing.prefdialog.browser.BrowserSetup;
import jp.or.solnonia.common.util.StringUtil;

import netscape.javascript.JSObject;

public class TWMJFXHTMLEditorPane extends JFXPanel {
	
	/**
	 * These fields are created in createScene on the FX thread and are null until then; the helper
	 * runnables share them and check them for null.
	 */
	WebView browser = null;
	WebEngine webEngine = null;
	TWMJFXHTMLEditorPaneJSUpcallee jsBridgeAPI = null; 
	/**
	 * Holds the last content read back from the page; it stays null or stale until
	 * requestToGetEditContent or requestModificationCheck has run.
	 */
	String editContent = null;
	Runnable onReadyToEdit = null;
	Runnable onFinishedSetContent = null;
	
	private Runnable onBeforeOpenLink = null;
	
	String lastLoadedURL = null;
	JSObject pageJScriptInstance = null;
	
	/**
	 * Used to resolve relative links in openURI and to fill the base-directory marker in
	 * templates.
	 */
	String baseURI = null;
	private boolean viewerMode = false;

	private String ajaxLibPath = null;

	private static CookieManager cookieMgr = null;

	static{
		cookieMgr = new CookieManager();
		CookieHandler.setDefault(cookieMgr);
	}
	
	private boolean mathJaxEnabled = false;
	
	public WebEngine getWebEngine() {
		return webEngine;
	}

	public Runnable getOnBeforeOpenLink() {
		return onBeforeOpenLink;
	}

	public void setOnBeforeOpenLink(Runnable onBeforeOpenLink) {
		this.onBeforeOpenLink = onBeforeOpenLink;
	}

	TWMJFXHTMLEditorPane self = this;
	
	private boolean modified = false;
	public void setModified(boolean modified) {
		AppEnv.logAtLevel("Pane modified:" + modified, 1);
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isMathJaxEnabled() {
		return mathJaxEnabled;
	}

	public void setMathJaxEnabled(boolean mathJaxEnabled) {
		this.mathJaxEnabled = mathJaxEnabled;
	}

	public String getAjaxLibPath() {
		return ajaxLibPath;
	}

	public void setAjaxLibPath(String ajaxLibPath) {
		this.ajaxLibPath = ajaxLibPath;
	}

	/**
	 * Returns false only for in-page anchors starting with '#', leaving them to the page. Every
	 * other URI, and null, returns true, and non-null ones are opened outside the page on the
	 * Swing thread.
	 */
	public boolean openURI(String uri) {
		if(uri!=null){
			if(uri.startsWith("#")){ 
				return false; //dont consume.
			}
			if(uri.startsWith("http")){
				SwingUtilities.invokeLater(()->{
					try {
						FileOpener.openLink(uri);
					} catch (IOException | URISyntaxException e) {
						e.printStackTrace();
					}
				});
			}else{
				String relativePath = uri.replace("file:///", "");
				SwingUtilities.invokeLater(()->{
					try {
						String path = relativePath;
						if(FileUtils.isAbsolute(path)){
							path = path;
						}else{
							path = FileUtils.joinPath(baseURI, path);
						}
						FileOpener.openFileDefault(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
			}
		}
		return true;
	}

	public boolean isViewerMode() {
		return viewerMode;
	}

	public String getBaseURI() {
		return baseURI;
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	private static final long serialVersionUID = -2023030592630755947L;

	public TWMJFXHTMLEditorPane(){
		// Focus events arrive on the Swing thread and are forwarded to the FX thread: on loss the
		// page saves its edit range, and on gain it re-focuses.
		this.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				Platform.runLater(new TWMJFXHTMLEditorPane$1$2(TWMJFXHTMLEditorPane.this));
			}

			@Override
			public void focusLost(FocusEvent e) {
				Platform.runLater(new TWMJFXHTMLEditorPane$1$1(TWMJFXHTMLEditorPane.this));
			}
		});
	}
	
	/**
	 * viewerMode must be set before the queued scene creation runs, because createScene reads it
	 * to decide whether to load the editor template.
	 */
	public synchronized void init(boolean viewer){
		viewerMode = viewer;
		_initFXHTMLView(this);
	}
	
	public void setCallbackOnReadyToEdit(Runnable cb){
		onReadyToEdit = cb;
	}
	
	public void setCallbackOnFinishedSetContent(Runnable cb){
		onFinishedSetContent = cb;
	}
	
	
	/**
	 * Called from the load listener on the FX thread, so the user callback is re-queued onto the
	 * Swing thread.
	 */
	final void onReadyToEdit(){
		// javafx to swing
		if(onReadyToEdit!=null){
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					onReadyToEdit.run();
				}
			});
		}
	}
	
	/**
	 * Remembered so that the load listener can restore the content after it reloads the page.
	 */
	String lastSetContent = null;
	public void setEditContent(String content){
		lastSetContent = content;
		Platform.runLater(new TWMJFXHTMLEditorPane$3(this, content));
	}
	
	public void setWebViewZoom(double factor){
		Platform.runLater(new Runnable(){
			@Override
			public void run() {
				if(browser!=null){
					browser.setZoom(factor);
				}
			}
		});
	}
	
	/**
	 * Viewer mode always wins: the page is told setEditable(false) whatever value is passed.
	 */
	public void setEditable(boolean editable){
		Platform.runLater(new Runnable(){ public void run(){
			boolean _editable = editable;
			if(viewerMode) _editable = false;
			if(browser!=null){
				if(browser.getEngine()!=null){
					JSObject win = (JSObject) webEngine.executeScript("window");
					win.call("setEditable",_editable);
				}
			}
		}});
	}
	
	/**
	 * Unlike requestToGetEditContent, this also runs in viewer mode. The callback is queued on the
	 * Swing thread after the fields are refreshed, and it is queued even when the engine is null.
	 */
	public void requestModificationCheck(Runnable callback){
		Platform.runLater(new Runnable(){
			@Override
			public void run() {
				if(webEngine!=null){
					JSObject win = (JSObject) webEngine.executeScript("window");
					Object resobj = win.call("isModified");
					if(Boolean.class.isAssignableFrom(resobj.getClass())){
						boolean neo_answer = (boolean)resobj;
						AppEnv.logAtLevel("Webkit modified:"+neo_answer, 1);
						setModified(neo_answer);
					}
					// get edit content string
					resobj = win.call("getContent");
					if(String.class.isAssignableFrom(resobj.getClass())){
						String resStr = (String)resobj;
						editContent = resStr;
					}
				}
				if(callback!=null){
					SwingUtilities.invokeLater(callback);
				}
			}
		});
	}
	
	/**
	 * Does nothing in viewer mode, so the callback never runs there.
	 */
	public void requestToGetEditContent(Runnable callback){
		if(viewerMode) return;
		Platform.runLater(new TWMJFXHTMLEditorPane$7(this, callback));
	}
	
	public String getEditContent(){
		return editContent;
	}
	
	public void loadHTML(String path, String _baseURI){
		Platform.runLater(new Runnable(){ public void run(){
			_loadHTML(path,_baseURI);
		}});
	}
	
	String lastLoadedHTMLPath = null;
	
	/**
	 * Must run on the FX thread. The StringBuilder only collects a debug description; what gets
	 * loaded is html_tpl after its markers are replaced.
	 */
	final void _loadHTML(String path, String _baseURI){
		if(path == null) return;
		// A null base keeps the previous baseURI and also skips the base-directory substitution
		// below.
		if(_baseURI!=null) this.baseURI = _baseURI;
		// load page template
		String template = null;
		if( (template = FileUtils.readFile(path) )==null){
			AppEnv.logAtLevel("Failed to load HTML content: "+path,1);
			return;
		}else{
			AppEnv.logAtLevel("Succeeded to load HTML content: "+path, 1);
		}
		
		StringBuilder html = new StringBuilder();
		html.append("Template_html_path="+path+"\n");
		
		String html_tpl = template;
		html_tpl = _setAjaxLibDirPath(html_tpl);
		if(_baseURI!=null)
			html_tpl = html_tpl.replaceAll("\\$TVCURRENTBASEDIR\\$", "file:///"+this.baseURI);
		
		html.append("Base URI="+_baseURI+"\n");
		html.append("MathJax Enabled="+this.mathJaxEnabled+"\n");
		
		// Each MathJax snippet is inserted before its marker so the marker survives, e.g.
		// <head>$TVOPT_INCLUDES$</head> becomes <head>[MathJax]$TVOPT_INCLUDES$</head>.
		if(this.mathJaxEnabled){
			String mathjax_path = getSystemAjaxLibPath()+"/treeviews/include/MathJax.js";
			AppEnv.logAtLevel("MathJax Opt include: "+mathjax_path, 1);
			html.append("MathJax Include="+mathjax_path+"\n");
			String mathjax = FileUtils.readFile(mathjax_path);
			html_tpl = html_tpl.replace("$TVOPT_INCLUDES$", mathjax+"$TVOPT_INCLUDES$");
			
			String mathjax_update_path = getSystemAjaxLibPath()+"/treeviews/onUpdate/MathJax.js";
			AppEnv.logAtLevel("MathJax Opt onUpdate: "+mathjax_update_path, 1);
			String mathjax_update = FileUtils.readFile(mathjax_update_path);
			html_tpl = html_tpl.replace("$TVOPT_ONUPDATES$", mathjax_update+"$TVOPT_ONUPDATES$");
			
			html.append("MathJax onUpdate="+mathjax_update_path+"\n");
		}
		
		// The markers are stripped in every case, so with MathJax off they simply vanish, and with
		// it on only the inserted scripts remain.
		html_tpl = html_tpl.replace("$TVOPT_INCLUDES$", "");
		html_tpl = html_tpl.replace("$TVOPT_ONUPDATES$", "");
		
		// save data for debug if needed
		String userHome = AppEnv.getUserHome();
		// The dump is written only in development mode or when debug.txt already exists in the
		// home directory. Because it overwrites that file, creating an empty debug.txt switches
		// dumping on.
		if(userHome!=null && FileUtils.exists2(userHome) && FileUtils.isDirectory2(userHome)){
			if(!userHome.endsWith("/")) userHome+="/";
			if( AppEnv.isDevel() || FileUtils.exists2(userHome+"debug.txt") ){
				try {
					html.append("\n\nLoaded Content---------------------\n");
					html.append(html_tpl);
					AppEnv.logAtLevel("saving log.. :"+userHome+"debug.txt", 1);
					FileUtils.writeFile(userHome+"debug.txt", html.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		try{
			webEngine.loadContent(html_tpl);
			BrowserSetup bs = new BrowserSetup();
			bs.setup(browser,_baseURI);
			return;
		}catch(Exception e){ e.printStackTrace(); }
		return;
	}
	
	private synchronized void _initFXHTMLView(final JFXPanel fxPanel){
		Platform.runLater(new Runnable(){
			public void run() {
				Scene scene = createScene();
				fxPanel.setScene(scene);
			}
		});
	}

	/**
	 * Runs on the FX thread. The state listener is attached before any content is loaded so that
	 * the first SUCCEEDED is seen. In viewer mode nothing is loaded here, and the page comes from
	 * loadHTML.
	 */
	final Scene createScene(){
		StackPane root = new StackPane();
		Scene scene = new Scene(root,Color.ALICEBLUE);
		
		browser = new WebView();
		webEngine = browser.getEngine();
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
		
		jsBridgeAPI = new TWMJFXHTMLEditorPaneJSUpcallee(this.self);
		
		
		webEngine.getLoadWorker().stateProperty().addListener(new TWMJFXHTMLEditorPane$10(this));
		
		root.getChildren().add(browser);
		
		String ajaxlib = getSystemAjaxLibPath();
		ajaxLibPath = ajaxlib;
		AppEnv.logAtLevel("ajaxlib="+ajaxlib, 1);
		
		if(!viewerMode){
			String tmp_html_path = ajaxlib+"/treeviews/"+AppEnv.localizeFileName("htmledit_ja.html");
			// The template is read from htmledit.html; the localized path above is only used for
			// logging and its parent directory.
			String tpl = FileUtils.readFile(ajaxlib+"/treeviews/htmledit.html");
			
			AppEnv.logAtLevel("editor_html="+tmp_html_path, 1);
			
			String locale_path = FileUtils.getParentDirectory(tmp_html_path);
			String html_tpl = tpl;
			html_tpl = _setAjaxLibDirPath(html_tpl);
			if(baseURI!=null)
				html_tpl = html_tpl.replaceAll("\\$TVCURRENTBASEDIR\\$", "file:///"+baseURI);
			
			String[] fonts = WindowStyle.getFontNames();
			String fontlist = "";
			// Font names are joined into a quoted, comma-separated list, e.g. {Serif, Mono} gives
			// "Serif","Mono". A null array leaves the marker empty.
			if(fonts!=null){
				fontlist = StringUtil.join(fonts, "\",\"");
				fontlist = "\""+fontlist+"\"";
			}
			html_tpl = html_tpl.replace("$TVFONTLIST$", fontlist);
			
			// save data for debug.
			String userHome = AppEnv.getUserHome();
			if(userHome!=null && FileUtils.exists2(userHome) && FileUtils.isDirectory2(userHome)){
				if(!userHome.endsWith("/")) userHome+="/";
				if( AppEnv.isDevel() || FileUtils.exists2(userHome+"debug.txt") ){
					try {
						AppEnv.logAtLevel("saving html for debug.. :"+userHome+"debug.html", 1);
						FileUtils.writeFile(userHome+"debug.html", html_tpl);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			
			
			String tmp_path = FileUtils.getCurrentDir()+"tmp.html";
			
			try{
				webEngine.loadContent(html_tpl);
				BrowserSetup bs = new BrowserSetup();
				bs.setup(browser,baseURI);
			}catch(Exception e){ e.printStackTrace(); }
		}
		
		return scene;
	}
	
	/**
	 * Returns the executable dir plus libs/ajax, which assumes that dir ends with a separator,
	 * e.g. /opt/app/ gives /opt/app/libs/ajax. In development mode a sibling tool-set directory is
	 * resolved against the executable dir instead.
	 */
	public static String getSystemAjaxLibPath(){
		String appExecDir = AppEnv.getExecutableDir();
		String ajaxlibdir = appExecDir + "libs/ajax";
		if(AppEnv.isDevel()){
			String currentDir = "../S4SExtToolSet/libs/ajax";
			if(!appExecDir.endsWith("/")) appExecDir += "/";
			appExecDir = FileUtils.resolvePath(appExecDir,currentDir);
			ajaxlibdir = appExecDir;
		}
		return ajaxlibdir;
	}
	
	private String _setAjaxLibDirPath(String content){
		String res = content;
		String ajaxlibdir = getSystemAjaxLibPath();
		res = res.replaceAll("\\$TVLIBDIR\\$","file:///"+ajaxlibdir);
		return res;
	}
	
	/**
	 * History is read on the calling thread while the move is queued on the FX thread, so the
	 * returned URL is the entry expected after the move. For example, entries [a,b,c] at index 2
	 * return b, and at index 0 the current URL is returned.
	 */
	public String goBack(){
		if(webEngine!=null){
			WebHistory wh = webEngine.getHistory();
			ObservableList<Entry> wlist = wh.getEntries();
			int current_index = wh.getCurrentIndex();
			Platform.runLater(new Runnable(){
				@Override
				public void run() {
					wh.go(-1);
				}
				
			});
			
			return wlist.get(current_index>0?current_index-1:current_index).getUrl();
		}
		return null;
	}
	
	/**
	 * Mirrors goBack: at index 0 of [a,b,c] it returns b, and at the last entry it returns that
	 * entry's own URL.
	 */
	public String goForward(){
		if(webEngine!=null){
			WebHistory wh = webEngine.getHistory();
			ObservableList<Entry> wlist = wh.getEntries();
			int current_index = wh.getCurrentIndex();
			Platform.runLater(new Runnable(){
				@Override
				public void run() {
					 wh.go(1);
				}
			});
			
			return wlist.get(current_index < wlist.size() - 1 ? current_index + 1:current_index).getUrl();
		}
		return null;
	}
}
