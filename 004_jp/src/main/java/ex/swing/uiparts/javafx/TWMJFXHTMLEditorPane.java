/*
 * Embeds a JavaFX WebView in a Swing panel and uses an HTML template page as an editor or, in
 * viewer mode, as a viewer. Most public methods queue task objects with Platform.runLater, and
 * results come back to Swing through SwingUtilities.invokeLater callbacks. Fields are
 * package-visible so those tasks, LoadStateListener and the focus listener can read and fill them.
 * init must run first to build the scene. setEditContent records lastSetContent so the page can be
 * restored. requestToGetEditContent fills editContent, which getEditContent then returns.
 */
package ex.swing.uiparts.javafx;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URISyntaxException;
import java.util.regex.Matcher;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.swing.dialog.web.DragDropHandler;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.util.CharTypes;

import netscape.javascript.JSObject;

/**
 * JavaFXのWebViewを用いたツリービュー向けHTML編集ペイン。
 */

@SuppressWarnings("restriction")
public class TWMJFXHTMLEditorPane extends JFXPanel {
	
	/**
	 * browser and webEngine stay null until createScene runs, and the tasks check them before
	 * touching the page.
	 */
	WebView browser = null;
	WebEngine webEngine = null;
	/**
	 * Bound into the page as the JavaScript member app by SetContentTask.
	 */
	TWMJFXHTMLEditorPaneJSUpcallee jsBridgeAPI= null;
	/**
	 * Filled by EditContentFetchTask; it holds the HTML from the last fetch, not a live copy of
	 * the page.
	 */
	String editContent = null;
	Runnable onReadyToEdit = null;
	Runnable onFinishedSetContent = null;
	private Runnable onBeforeOpenLink = null;
	String lastLoadedURL = null;
	JSObject pageJScriptInstance = null;
	/**
	 * Used to resolve relative links in openURI and to replace $TVCURRENTBASEDIR$ in templates;
	 * _loadHTML only overwrites it when given a non-null base.
	 */
	String baseURI = null;
	private boolean viewerMode = false;
	private String ajaxLibPath = null;
	private static CookieManager cookieMgr = null;
	private boolean mathJaxEnabled = false;
	TWMJFXHTMLEditorPane self = this;
	private boolean modified = false;
	private static final long serialVersionUID = -2023030592630755947L;
	/**
	 * Content and template path that LoadStateListener queues again after an unexpected URL load.
	 */
	String lastSetContent = null;
	String lastLoadedHTMLPath = null;
	
	static {
		// Runs once when the class loads and makes one CookieManager the JVM-wide default, so
		// every pane and any other HTTP code share its cookies.
		CookieHandler.setDefault(cookieMgr = new CookieManager());
	}
	
	public WebEngine getWebEngine() {
		return webEngine;
	}
	
	public Runnable getOnBeforeOpenLink() {
		return onBeforeOpenLink;
	}

	public void setOnBeforeOpenLink(Runnable onBeforeOpenLink) {
		this.onBeforeOpenLink = onBeforeOpenLink;
	}
	
	/**
	 * Set from the page's isModified result by the fetch and check tasks; it only stores and logs
	 * the flag.
	 */
	public void setModified(boolean b) {
		AppEnvironment.logDebug("Pane modified:" + b, 1);
		modified = b;		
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
	 * Returns false only for in-page anchors starting with #. A null url and every other url
	 * return true, and the opening itself happens later on the Swing thread. Any url starting with
	 * http, https included, goes to FileOpener.openLink.
	 */
	public boolean openURI(String url) {
		String localPath;
		
		if (url != null) {
			if (url.startsWith("#")) {
				return false;
			}
			
			if (url.startsWith("http")) {
				SwingUtilities.invokeLater(()->{
					try {
						FileOpener.openLink(url);
					} catch (IOException | URISyntaxException e) {
						e.printStackTrace();
					}
				});
			} else {
				localPath = url.replace("file:///", "");
				SwingUtilities.invokeLater(()->{
					String filePath;
					try {
						if (FileHelper.isAbsolutePath(localPath)){
							filePath = localPath;
						} else {
							filePath = FileHelper.joinPaths(baseURI, localPath);
						}
						FileOpener.openFile(filePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
			}
		}
		return true;	
	}
	
	/**
	 * コンポーネントがビュアーモードで動作しているか？
	 * @return
	 */
	public boolean isViewerMode() {
		return viewerMode;
	}
	
	/**
	 * ベースURIを取得する。
	 * @return
	 */
	public String getBaseURI() {
		return baseURI;
	}
	/**
	 * ベースURIを設定する。
	 * @param baseURI
	 */
	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}
	
	public TWMJFXHTMLEditorPane() {
		addFocusListener(new PaneFocusListener(this));
	}
	
	
	/**
	 * viewerMode is set before the init task is queued, so createScene sees it when it decides
	 * whether to load the editor template.
	 */
	public synchronized void init(boolean viewer) {
		viewerMode = viewer;
		// JavaFX's Node class is initialised here, before the FX thread builds the WebView: this
		// panel's addNotify and new WebView there each start the other's class initialisation, and
		// when both run at once the two threads wait on each other for good.
		try {
			Class.forName("javafx.scene.Node");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// The detail view adds this panel again each time it is shown (a remove and an add): with
		// JavaFX's implicit exit, the FX runtime could end in between and drop every later task.
		Platform.setImplicitExit(false);
		_initFXHTMLView(this);
	}
	
	/**
	 * HTML編集準備完了時のコールバックを指定する。
	 * @param callback
	 */
	public void setCallbackOnReadyToEdit(Runnable callback) {
		onReadyToEdit = callback;
	}
	
	/**
	 * HTMLコンテンツ設定完了時のコールバックを指定する。
	 * @param callback
	 */
	public void setCallbackOnFinishedSetContent(Runnable callback) {
		onFinishedSetContent = callback;
	}
	
	/**
	 * HTML編集準備完了時のコールバックを発行する。
	 */
	final void onReadyToEdit() {
		if (onReadyToEdit != null) {
			SwingUtilities.invokeLater(new ReadyToEditTask(this));
		}
	}
	
	public void setEditContent(String s) {
		// Recorded before queueing, so LoadStateListener can put the same content back after
		// reloading the template.
		lastSetContent = s;
		Platform.runLater(new SetContentTask(this,s));
	}
	
	public void setWebViewZoom(double scalefactor) {
		Platform.runLater(new WebViewZoomTask(this,scalefactor));
	}
	/**
	 *  HTMLコンテンツをGUIから編集可能にする。
	 * @param enable
	 */
	public void setEditable(boolean enable) {
		Platform.runLater(new EditableTask(this,enable));
	}

	/**
	 * 変更確認をリクエストする。
	 * FXスレッドでページの変更状態を読み取り、その後コールバックを呼ぶ。
	 * @param cblambda - Runnnableインタフェース用ラムダ
	 */
	public void requestModificationCheck(Runnable cblambda){
		Platform.runLater(new ModificationCheckTask(this,cblambda));
	}
	
	/**
	 * 現在のHTMLコンテンツをを取得するリクエストを送信する。
	 * @param cblambda - Runnnableインタフェース用ラムダ
	 */
	public void requestToGetEditContent(Runnable cblambda) {
		// In viewer mode no task is queued, so the callback never runs and editContent keeps its
		// old value.
		if (viewerMode) {
			//do nothing in viewer mode.
			return;
		}
		Platform.runLater(new EditContentFetchTask(this,cblambda));
	}

	/**
	 * requestToGetEditContent()でローカルに保存された
	 * エディットコンテンツを取得する。
	 * @return
	 */
	public String getEditContent() {		
		return editContent;
	}
	
	public void loadHTML(String path, String base) {
		Platform.runLater(new LoadHtmlTask(this,path,base));
	}
	
	/**
	 * Reads the template file, fills its placeholders and loads the result into the engine. It
	 * uses webEngine and browser, so the scene must already exist. A null path or an unreadable
	 * file leaves the current page as it is.
	 */
	final void _loadHTML(String path, String base) {
		
		if (path == null) {
			return;
		}
		
		String content = null;
		
		// A null base keeps the earlier baseURI, but it also skips the $TVCURRENTBASEDIR$
		// replacement below.
		if (base != null) {
			baseURI = base;
		}
		
		content = FileHelper.readFile(path);
		if (content == null) {
			AppEnvironment.logDebug("Failed to load HTML content: " + path , 1);
			return;
		} else {
			AppEnvironment.logDebug("Succeeded to load HTML content: " + path, 1);
		}


		StringBuilder report = null;
		boolean isDebug = false;
		String homeDir = null;
		
		report = new StringBuilder();
		report.append( "Template_html_path=" + path + "\n");
		content = _setAjaxLibDirPath(content);
		// quoteReplacement is needed because replaceAll treats $ and backslash in the replacement
		// as special, and Windows paths containing backslashes would otherwise break it.
		if (base != null) {
			// $TVCURRENTBASEDIR$をベースURIのディレクトリに置換する
			content = content.replaceAll("\\$TVCURRENTBASEDIR\\$", Matcher.quoteReplacement("file:///" + baseURI));
		}
		report.append( "Base URI=" + base + "\n");

		report.append( "MathJax Enabled=" + mathJaxEnabled + "\n");

		//数式表示用ライブラリを読み込むように指定された時
		if (mathJaxEnabled) {
			String filePath;

			// Each MathJax script's text is inserted in front of its placeholder, and the
			// placeholder stays until the removal below, so the file contents land where the
			// marker was.
			AppEnvironment.logDebug("MathJax Opt include: " + (filePath = getSystemAjaxLibPath() + "/treeviews/include/MathJax.js"), 1);
			report.append( "MathJax Include=" + filePath + "\n");
			content = content.replace("$TVOPT_INCLUDES$", FileHelper.readFile(filePath) +"$TVOPT_INCLUDES$");

			AppEnvironment.logDebug("MathJax Opt onUpdate: " + (filePath = getSystemAjaxLibPath() + "/treeviews/onUpdate/MathJax.js"), 1);
			content = content.replace("$TVOPT_ONUPDATES$", FileHelper.readFile(filePath) +"$TVOPT_ONUPDATES$");
			report.append( "MathJax onUpdate=" + filePath + "\n");
		}
		// Removes both placeholders whether or not MathJax text was inserted before them.
		content = content.replace("$TVOPT_INCLUDES$", "");
		content = content.replace("$TVOPT_ONUPDATES$", "");

		// ホームディレクトリにデバッグ用設定テキストファイルの存在チェック
		isDebug = false;

		// Debug output needs an existing home directory, plus either a development run or a
		// debug.txt file in that directory.
		if (((homeDir = AppEnvironment.getUserHome()) != null)
				&& FileHelper.fileExists(homeDir)
				&& FileHelper.isDirectory(homeDir)){

			if (!homeDir.endsWith("/")) {
				homeDir = homeDir + "/";
			}

			// デバッグ設定ファイルもしくはデバッグビルドの場合

			isDebug =  (AppEnvironment.isDevel() || FileHelper.fileExists(homeDir + "debug.txt"));
			if (isDebug) {
				// デバッグ用の設定モードの場合

				//デバッグ用のログを出力する
				try {
					report.append("\n\nLoaded Content---------------------\n");
					report.append(content);

					AppEnvironment.logDebug("saving log.. :" + (homeDir + "debug.txt"), 1);
					// The report, ending with the full processed page, overwrites debug.txt
					// itself, so the marker file is still present on later runs.
					FileHelper.writeFile(homeDir + "debug.txt", report.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}


		try {
			// The DragDropHandler receives the base argument as passed, which may be null even
			// when baseURI is set.
			webEngine.loadContent(content);
			(new DragDropHandler()).attach(browser,base);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from init with this panel as both arguments; the scene is built later on the FX
	 * thread.
	 */
	private synchronized void _initFXHTMLView(JFXPanel sourcePane) {
		Platform.runLater(new InitViewTask(this, sourcePane));
	}


	/**
	 * Builds the WebView and engine and attaches the bridge and load listener. In editor mode it
	 * loads the htmledit.html template with $TVLIBDIR$, $TVCURRENTBASEDIR$ and $TVFONTLIST$ filled
	 * in. In viewer mode the WebView stays empty until loadHTML is called.
	 */
	final Scene createScene() {

		StackPane root;
		Scene scene;

		root = new StackPane();
		scene = new Scene(root,Color.ALICEBLUE);
		browser = new WebView();
		webEngine = browser.getEngine();

		// 制限付きHTTPヘッダの送信を許可する
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");

		jsBridgeAPI = new TWMJFXHTMLEditorPaneJSUpcallee(self);
		// The listener is attached before any loadContent call, so the first template load already
		// reaches LoadStateListener.
		webEngine
		.getLoadWorker()
		.stateProperty()
		.addListener(new LoadStateListener(this));

		root.getChildren().add(browser);

		// Replaces any path set earlier through setAjaxLibPath with the system library path.
		ajaxLibPath = getSystemAjaxLibPath();
		AppEnvironment.logDebug("ajaxlib=" + ajaxLibPath , 1);


		if (!viewerMode) {
			String html = null;
			String content = null;
			String path = ajaxLibPath + "/treeviews/" + AppEnvironment.localizeFileName("htmledit_ja.html");

			html = FileHelper.readFile(ajaxLibPath + "/treeviews/htmledit.html");;

			AppEnvironment.logDebug("editor_html=" + path , 1);
			FileHelper.getParentPath(path);
			content = _setAjaxLibDirPath(html);	//$TVLIBDIR$をAjaxライブラリのローカルパスに置換する
			if (baseURI != null) {
				// $TVCURRENTBASEDIR$をベースURIのディレクトリに置換する
				content = content.replaceAll("\\$TVCURRENTBASEDIR\\$", Matcher.quoteReplacement("file:///" + baseURI));
			}

			// Font names become a quoted, comma-separated list for the template: Arial and Meiryo
			// give "Arial","Meiryo", and a null array leaves the placeholder empty.
			String[] paths = AppIconProvider.getFontNames();
			String fontList="";
			if (paths != null) {
				fontList = "\"" + CharTypes.join(paths,"\",\"") + "\"";
			}
			content = content.replace("$TVFONTLIST$", fontList);



			String homeDir = null;


			// デバッグ設定ファイルもしくはデバッグビルドの場合
			if (((homeDir = AppEnvironment.getUserHome()) != null)
					&& FileHelper.fileExists(homeDir)
					&& FileHelper.isDirectory(homeDir)){

				if (!homeDir.endsWith("/")) {
					homeDir = homeDir + "/";
				}

				// Debug runs also write the processed editor page to debug.html in the home
				// directory.
				if (AppEnvironment.isDevel() || FileHelper.fileExists(homeDir + "debug.txt")) {
					// デバッグ用の設定モードの場合

					//デバッグ用のHtmlを出力する
					try {
						AppEnvironment.logDebug("saving html for debug.. :" + (homeDir + "debug.html"), 1);
						FileHelper.writeFile(homeDir + "debug.html", content);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			path = FileHelper.getParentDirectory() + "tmp.html";
			try {
				webEngine.loadContent(content);
				(new DragDropHandler()).attach(browser,baseURI);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}



		return scene;
	}

	/**
	 * Release builds append libs/ajax to the executable directory, so /opt/app/ gives
	 * /opt/app/libs/ajax. Development builds resolve ../S4SExtToolSet/libs/ajax against that
	 * directory, adding a trailing slash first.
	 */
	public static String getSystemAjaxLibPath() {
		String execPath = AppEnvironment.getExecutableDir();
		String ajaxLibPath = execPath + "libs/ajax"; //デフォルトのlibs/ajaxパス
		if (AppEnvironment.isDevel()) {
			//デバッグモードの時
			ajaxLibPath = "../S4SExtToolSet/libs/ajax";
			//実行パスの末尾の / が省略されている場合, これを付与する
			ajaxLibPath = FileHelper.resolvePath(execPath.endsWith("/") ? execPath:(execPath + "/"),ajaxLibPath);
		}
		return ajaxLibPath;
	}

	/**
	 * テンプレートのライブラリpathを現在のローカルパスに設定する
	 * @param content
	 * @return
	 */
	private String _setAjaxLibDirPath(String content) {
		//$TVLIBDIR$を完全一致で置換する
		content = content.replaceAll("\\$TVLIBDIR\\$", "file:///" + getSystemAjaxLibPath());
		return content;
	}

	/**
	 * Reads the history on the calling thread and returns the URL it is about to move to. At index
	 * 2 it queues a back step and returns entry 1's URL. At index 0 it queues nothing and returns
	 * the current URL. With no engine it returns null.
	 */
	public String goBack() {
		String url = null;

		if (webEngine != null) {
			WebHistory history = webEngine.getHistory();
			ObservableList<WebHistory.Entry> entryList = history.getEntries();
			int currentIndex = history.getCurrentIndex();
			if (currentIndex > 0) {
				Platform.runLater(new HistoryBackTask(this,history));
			}

			url = entryList.get(currentIndex > 0 ? currentIndex - 1 : currentIndex).getUrl();
		}
		return url;
	}
	
	/**
	 * Always queues a forward step. It returns the next entry's URL, or the current one when
	 * already at the last entry: with 3 entries at index 2 it returns entry 2's URL.
	 */
	public String goForward() {
		String url = null;

		if (webEngine != null) {
			WebHistory history = webEngine.getHistory();
			ObservableList<WebHistory.Entry> entryList = history.getEntries();
			int currentIndex = history.getCurrentIndex();
			Platform.runLater(new HistoryForwardTask(this,history));

			url = entryList.get(currentIndex < entryList.size() - 1 ? currentIndex + 1 : currentIndex).getUrl();
		}
		return url;
	}


}
