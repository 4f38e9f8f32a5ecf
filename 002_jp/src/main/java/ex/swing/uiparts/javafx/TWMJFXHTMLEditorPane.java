/*
 * Embeds a JavaFX WebView in a Swing panel and drives an HTML editing page inside it through
 * JavaScript functions on the page's window object. Work on the web engine is posted to the JavaFX
 * thread with Platform.runLater. Readiness callbacks and the modified-flag reset go back to the
 * Swing thread with SwingUtilities.invokeLater. init must come first: it schedules creation of the
 * scene, engine and JS bridge, and most engine-dependent methods check for a null engine until
 * then. A load-state listener reloads the last HTML template when the engine ends on a non-empty
 * location, restores the last set content afterwards, and reports readiness to edit after each
 * successful load.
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
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker.State;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebHistory.Entry;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.swing.fx.web.WebViewInitializer;

import netscape.javascript.JSObject;

/**
 * JavaFXのWeb-Engineのラッパー.
 * Swingウィンドウに埋め込まれる。
 * 指定されたHTMLファイル表示・編集可。
 */
public class TWMJFXHTMLEditorPane extends JFXPanel {

  private static final long serialVersionUID = -2023030592630755947L;

  /**
   * browser and webEngine are created on the JavaFX thread in createScene and stay null until the
   * task scheduled by init has run.
   */
  WebView browser = null;
  WebEngine webEngine = null;
  //ブラウザエンジンを使う場合に利用するコンポーネント
  TWMJFXHTMLEditorPaneJSUpcallee jsBridgeAPI = null;
  /**
   * Filled only by requestToGetEditContent, and only when the page's getContent returns a String;
   * otherwise it keeps its previous value.
   */
  String editContent = null; // WebViewでの取得結果

  /**
   * Run on the Swing thread after every successful page load, once the modified flag has been
   * cleared.
   */
  Runnable onReadyToEdit = null; // ウェブエンジン準備完了
  /**
   * Run on the Swing thread after setEditContent has passed content to the page and cleared the
   * modified flag.
   */
  Runnable onFinishedSetContent = null; // Content設定完了
  
  private Runnable onBeforeOpenLink = null;
  
  /**
   * Updated on every successful load; a non-empty value makes the load listener reload the last
   * template.
   */
  String lastLoadedURL = null; // ウェブエンジンで最後に読み込んだURL（更新チェック用）
  //ブラウザ内部で介在するJavascriptオブジェクト
  JSObject pageJScriptInstance = null; // 特定のイベント発行先のjavascriptインスタンス
  
  /**
   * Set by setBaseURI, or by _loadHTML when given a non-null base; openURI joins relative paths to
   * it and templates receive it for $TVCURRENTBASEDIR$.
   */
  String baseURI = null; // 相対パス解決の基準パス
  
  public WebEngine getWebEngine() {
	  return webEngine;
  }
  
  public Runnable getOnBeforeOpenLink() {
	return onBeforeOpenLink;
  }
  public void setOnBeforeOpenLink(Runnable onBeforeOpenLink) {
	this.onBeforeOpenLink = onBeforeOpenLink;
  }
  private boolean viewerMode = false;

  private String ajaxLibPath = null; // 共通ajaxライブラリ

  /**
   * Shared by every instance; the static block installs it as the JVM-wide default cookie handler
   * on class load, so it affects every connection that consults CookieHandler.getDefault(), not
   * just this pane.
   */
  private static CookieManager cookieMgr = null;

  static {
	// 既定のクッキーマネージャを設定
    CookieHandler.setDefault(cookieMgr = new CookieManager());
  }

  /**
   * Read by _loadHTML at load time to splice in the MathJax include and onUpdate scripts, so set
   * it before calling loadHTML.
   */
  private boolean mathJaxEnabled = false;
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

  public boolean openURI(String uri) {

	if (uri != null) {
	  if (uri.startsWith("#")) {
		return false;
	  }
	  if (uri.startsWith("http")) {
		final String url = uri;
		SwingUtilities.invokeLater(()->{
		  try {
			FileOpener.openLink(url);
		  } catch (IOException | URISyntaxException e) {
			e.printStackTrace();
		  }
		});
	  } else {
		// ファイルを開く
		final String path = uri.replace("file:///", "");
		SwingUtilities.invokeLater(()->{
		  try {
			String fp = path;
			// baseURI is read when this task runs, not when openURI was called.
			if (!FileUtils.isAbsolutePath(path)) {
				// 相対パス指定
				fp = FileUtils.combinePath(baseURI, path);
			}
			FileOpener.openFile(fp);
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

  /**
   * Forwards Swing focus changes to the page on the JavaFX thread, swallowing script errors.
   * Losing focus calls saveEditRange and then reloads the current history entry. Gaining focus
   * calls triggerFocus.
   */
  public TWMJFXHTMLEditorPane() {
	super();

	this.addFocusListener(new FocusListener() {
	  @Override
	  public void focusLost(FocusEvent e) {
		Platform.runLater(new Runnable() {
		  @Override public void run() {
			try {
			  if (browser != null && webEngine != null) {
				JSObject jsWindow = (JSObject)webEngine.executeScript("window");
				jsWindow.call("saveEditRange");
				
				AppEnvironment.logDebugAt("Focus lost at JFXPane", 1);
				if (webEngine != null) {
					WebHistory history = webEngine.getHistory();
					if (history != null) {
						int current = history.getCurrentIndex();
						
						AppEnvironment.logDebugAt("history current=" + current, 1);
						// カレント状態に戻して、リロード
						history.go(0);
						
						// history.go(0) stays on the current entry; the reload then yields a new
						// SUCCEEDED state, which re-enters the listener in createScene and fires
						// onReadyToEdit again.
						webEngine.reload();
					}
				}
			  }
			} catch (Exception e) {
			  e.printStackTrace();
			}
		  }
		});

	  }
	  @Override
	  public void focusGained(FocusEvent e) {
		Platform.runLater(new Runnable() {
		  @Override public void run() {
			try {
			  if (browser != null && webEngine != null) {
				JSObject jsWindow = (JSObject)webEngine.executeScript("window");
				jsWindow.call("triggerFocus");
				AppEnvironment.logDebugAt("Focus gained to JFXPane", 1);
			  }
			} catch (Exception e) {
			  e.printStackTrace();
			}
		  }
		});

	  }
	});

  }

  /**
   * Sets the mode before scheduling scene creation so createScene sees it; in viewer mode no
   * editor template is loaded and requestToGetEditContent does nothing.
   */
  public synchronized void init(boolean viewerMode) {
	this.viewerMode = viewerMode;
	_initFXHTMLView(this);
  }

  public void setCallbackOnReadyToEdit(Runnable onReadyToEdit) {
	this.onReadyToEdit = onReadyToEdit;
  }
  public void setCallbackOnFinishedSetContent(Runnable onFinishedSetContent) {
    this.onFinishedSetContent = onFinishedSetContent;
  }

  /**
   * Clears the modified flag before the callback runs; nothing is posted when no callback is set.
   */
  final void onReadyToEdit() {
	if (this.onReadyToEdit != null) {
	  SwingUtilities.invokeLater(new Runnable() {
	    @Override public void run() {
	      TWMJFXHTMLEditorPane.this.setModified(false);
	      TWMJFXHTMLEditorPane.this.onReadyToEdit.run();
	    }
	  });
	}
  }


  /**
   * Alias for this, used inside anonymous classes and passed to the JS bridge.
   */
  TWMJFXHTMLEditorPane self = this;

  /**
   * Stores the content for restoration after a forced reload. Then, on the JavaFX thread, it
   * publishes jsBridgeAPI as window.app and hands the string to the page's setContent. Finally, on
   * the Swing thread, it clears the modified flag and runs onFinishedSetContent. Before the engine
   * exists, only lastSetContent is stored.
   */
  public void setEditContent(final String lastSetContent) {
	this.lastSetContent = lastSetContent;
	Platform.runLater(new Runnable() {
	  @Override public void run() {
		if (TWMJFXHTMLEditorPane.this.webEngine != null) {
		  if (browser != null) {
			// これを設定しないとブラウザ標準のコンテンツメニューが表示される
			browser.contextMenuEnabledProperty().set(false);
		  }
		  JSObject jsWindow = (JSObject)webEngine.executeScript("window");
		  pageJScriptInstance = jsWindow;
		  jsWindow.setMember("app", jsBridgeAPI);
		  jsWindow.call("setContent", lastSetContent);
		  
		  SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
			  TWMJFXHTMLEditorPane.this.setModified(false);
			  if (self.onFinishedSetContent != null) {
				  onFinishedSetContent.run();
			  }
			}
		  });
		  AppEnvironment.logDebugAt("Set content: " + lastSetContent, 1);
		}
	  }
	});
  }

  /**
   * Applied on the JavaFX thread; ignored before the WebView exists. A factor of 1.0 is normal
   * size.
   */
  public void setWebViewZoom(final double zoom) {
	Platform.runLater(new Runnable() {
      public void run() {
        if (browser != null) {
          browser.setZoom(zoom);
        }
      }
    });
  }
  
  /**
   * Goes through the page's setEnableEdit function; does nothing before the engine exists.
   */
  public void setEditable(final boolean enable) {
    Platform.runLater(new Runnable() {
      @Override public void run() {
        if (TWMJFXHTMLEditorPane.this.webEngine != null) {
          JSObject jsWindow = (JSObject)webEngine.executeScript("window");
    	  jsWindow.call("setEnableEdit", enable);
        }
      }
    });
  }
  
  
  private boolean modified = false;
  /**
   * Called on the Swing thread after loads and setEditContent, and on the JavaFX thread by the two
   * modification requests.
   */
  public void setModified(boolean modified) {
	AppEnvironment.logDebugAt("Pane modified:" + modified, 1);
	this.modified = modified;
  }
  public boolean isModified() {
	return this.modified;
  }

  /**
   * The runnable runs on the JavaFX thread, not the Swing thread; before the engine exists it is
   * never run.
   */
  public void requestModificationCheck(Runnable runnable) {
	Platform.runLater(new Runnable() {
	  @Override public void run() {
		if (webEngine != null) {
		  Object modified = ((JSObject)webEngine.executeScript("window")).call("isModified");
		  // As in requestToGetEditContent: only a Boolean updates the flag, then the runnable runs.
		  if (modified instanceof Boolean) {
			setModified(((Boolean)modified).booleanValue());
		  }
		  if (runnable != null) {
			runnable.run();
		  }
		}
	  }
    });
  }
  
  /**
   * Reads both the modified state and the content in one JavaFX-thread task, so the runnable, also
   * on that thread, sees the results of this call through isModified and getEditContent. In viewer
   * mode, or before the engine exists, the runnable is never run.
   */
  public void requestToGetEditContent(Runnable runnable) {
    if (this.viewerMode) {
      return;
    }
    Platform.runLater(new Runnable() {
      @Override public void run() {
        if (webEngine != null) {
          JSObject jsWindow = (JSObject)webEngine.executeScript("window");
          Object modified = jsWindow.call("isModified");
          if (Boolean.class.isAssignableFrom(modified.getClass())) {
        	boolean m = ((Boolean)modified).booleanValue();
        	AppEnvironment.logDebugAt("Webkit modified:" + m, 1);
        	setModified(m);
          }
          Object ret = jsWindow.call("getContent");
          if (String.class.isAssignableFrom(ret.getClass())) {
            editContent = (String) ret;
          }
          if (runnable != null) {
            runnable.run();
          }
        }
      }
    });
  }

  public String getEditContent() {
	return this.editContent;
  }

  /**
   * Records the path after the load task, so the load listener can reload this same template when
   * the engine navigates away.
   */
  public void loadHTML(final String path, final String baseURI) {

	Platform.runLater(new Runnable() {
	  @Override public void run() {
		_loadHTML(path, baseURI);
		lastLoadedHTMLPath = path;
	  }
	});
  }

  final void _loadHTML(String path, String baseURI) {
	String templateFile = path;
	if (templateFile == null) {
	  return;
	}
	if (baseURI != null) {
	  this.baseURI = baseURI;
	}

	// A failed read returns without touching the displayed page, although baseURI may already have
	// been updated above.
	String html = FileUtils.readUtf8File(templateFile);
	if (html == null) {
	  AppEnvironment.logDebugAt("Failed to load HTML content: " + templateFile, 1);
	  return;
	}
	AppEnvironment.logDebugAt("Succeeded to load HTML content: " + templateFile, 1);

	StringBuilder loadInfo = new StringBuilder();
	loadInfo.append("Template_html_path=" + templateFile + "\n");
	
	String html_ = _setAjaxLibDirPath(html);

	if (baseURI != null) {
	  html_ = html_.replaceAll("\\$TVCURRENTBASEDIR\\$", "file:///" + this.baseURI);
	}
	
	loadInfo.append("Base URI=" + baseURI + "\n");
	loadInfo.append("MathJax Enabled=" + mathJaxEnabled + "\n");
	if (mathJaxEnabled) {
	  String mathJaxIncludePath = getSystemAjaxLibPath() + "/treeviews/include/MathJax.js";
	  AppEnvironment.logDebugAt("MathJax Opt include: " + mathJaxIncludePath, 1);
	  loadInfo.append("MathJax Include=" + mathJaxIncludePath + "\n");
	  String content = FileUtils.readUtf8File(mathJaxIncludePath);
	  // The script goes before the marker, and the marker is kept so later insertions can follow
	  // it. Example: "$TVOPT_INCLUDES$" becomes "<include script>$TVOPT_INCLUDES$", and after the
	  // lines below only the script text remains.
	  html_ = html_.replace("$TVOPT_INCLUDES$", content + "$TVOPT_INCLUDES$");
	  
	  String mathJaxOnUpdatePath = getSystemAjaxLibPath() + "/treeviews/onUpdate/MathJax.js";
	  AppEnvironment.logDebugAt("MathJax Opt onUpdate: " + mathJaxOnUpdatePath, 1);
	  String _content = FileUtils.readUtf8File(mathJaxOnUpdatePath);
	  html_ = html_.replace("$TVOPT_ONUPDATES$", _content + "$TVOPT_ONUPDATES$");
	  loadInfo.append("MathJax onUpdate=" + mathJaxOnUpdatePath + "\n");
	}
	
	// Strips the markers whether or not MathJax added anything, so none reach the page.
	html_ = html_.replace("$TVOPT_INCLUDES$", "");
	html_ = html_.replace("$TVOPT_ONUPDATES$", "");
	
	String logDir = AppEnvironment.getUserHome();
	if (logDir != null && FileUtils.exists2(logDir) && FileUtils.isDirectory2(logDir)) {
	  if (!logDir.endsWith("/")) {
		logDir = logDir + "/";
	  }
	
	  // The full generated page is dumped to debug.txt in the user home only in development mode
	  // or when that file already exists, so an empty debug.txt turns the dump on.
	  if (AppEnvironment.isDevel() || FileUtils.exists2(logDir + "debug.txt")) {
	    try {
		  loadInfo.append("\n\nLoaded Content---------------------\n");
		  loadInfo.append(html_);

		  AppEnvironment.logDebugAt("saving log.. :" + logDir + "debug.txt", 1);

		  FileUtils.writeUtf8File(logDir + "debug.txt", loadInfo.toString());
	    } catch (FileNotFoundException e) {
		  e.printStackTrace();
	    }
	  }
	}

	try {
	  webEngine.loadContent(html_);
	  WebViewInitializer initializer = new WebViewInitializer();
	  // Receives the method's base argument, which may be null, rather than the stored baseURI.
	  initializer.initialize(browser, baseURI);
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * Posted with runLater because scene creation must happen on the JavaFX thread; init therefore
   * returns before the engine exists.
   */
  private synchronized void _initFXHTMLView(final JFXPanel panel) {
	// Runnable to complete the application setup
	// on the JavaFX Application Thread.
	Platform.runLater(new Runnable() {
	  public void run() {
		Scene scene = createScene();
		panel.setScene(scene);
	  }
	});
  }

  /**
   * Builds the WebView inside a StackPane and creates the JS bridge bound to this pane. It
   * installs the load-state listener before any content is loaded, so the first load is observed.
   * In editor mode it fills the htmledit.html template the same way _loadHTML does and loads it;
   * in viewer mode the view stays empty until loadHTML is called.
   */
  final Scene createScene() {
	StackPane root = new StackPane();
	final Scene scene = new Scene(root, Color.ALICEBLUE);

	browser = new WebView();
	webEngine = browser.getEngine();

	// A JVM-wide system property, set again on each scene creation; it lets HttpURLConnection send
	// headers it normally refuses.
	System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
	jsBridgeAPI = new TWMJFXHTMLEditorPaneJSUpcallee(self);
	webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {
	  public void changed(ObservableValue<? extends State> ov, State oldState, State newState) {
		if (newState == State.SUCCEEDED) {
		  lastLoadedURL = webEngine.getLocation();
		  if (lastLoadedURL != null && !lastLoadedURL.equals("")) {
		    AppEnvironment.logDebugAt("ERROR: webEngine loaded the unexpected url:" + lastLoadedURL, 1);
		    restoreContentPending = true;
		    loadHTML(lastLoadedHTMLPath, baseURI); // 読み込み直し
		  } else if (restoreContentPending) {
		    restoreContentPending = false;
		    setEditContent(lastSetContent); // コンテンツ復元
		  }

		  onReadyToEdit();
		} else {
		  if (webEngine.getLoadWorker().getException() != null
			&& newState == State.FAILED) {
		    String information = ", " + webEngine.getLoadWorker().getException().toString();
		    System.out.println("web exception: " + information);
		  } else if (newState == State.FAILED) {
		    String loc = webEngine.getLocation();
		    System.out.println("Failed to load: " + loc);
		  }
		}

	  }
	});
	root.getChildren().add(browser);

	String ajaxPath = getSystemAjaxLibPath();
	this.ajaxLibPath = ajaxPath;
	AppEnvironment.logDebugAt("ajaxlib=" + ajaxPath, 1);

	if (!viewerMode) {
		String editorHTMLPath = ajaxPath + "/treeviews/" + AppEnvironment.localizeFileName("htmledit_ja.html");
		String template = FileUtils.readUtf8File(ajaxPath + "/treeviews/htmledit.html");
		AppEnvironment.logDebugAt("editor_html=" + editorHTMLPath, 1);
		FileUtils.getParentPath(editorHTMLPath);
	
		String html = template;
		
		html = _setAjaxLibDirPath(html);
	
		if (baseURI != null) {
		  html = html.replaceAll("\\$TVCURRENTBASEDIR\\$", "file:///" + baseURI);
		}
		
		// The filled template is copied to tmp.html only when that file already exists.
		String tmpFile = FileUtils.getParentOfWorkingDir() + "tmp.html";
		if (FileUtils.exists2(tmpFile)) {
		  try {
			FileUtils.writeUtf8File(tmpFile, html);
		  } catch (FileNotFoundException e) {
			e.printStackTrace();
		  }
		}
		
		try {
		  webEngine.loadContent(html);
		  WebViewInitializer initializer = new WebViewInitializer();
		  initializer.initialize(browser, baseURI);
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
	return scene;
  }

  /**
   * 開発モードか否かに応じて共通Ajaxライブラリのパスを解決
   * @return 共通Ajaxライブラリのパス
   */
  public static String getSystemAjaxLibPath() {
	// In normal mode libs/ajax is appended directly to the app home, so that string is expected to
	// end with a separator. Development mode adds the slash itself and resolves a sibling project
	// path instead.
	String appDir = AppEnvironment.getAppHomeDir();
	String ajaxPath = appDir + "libs/ajax";
	if (AppEnvironment.isDevel()) {
	  String develPath = "../S4SExtToolSet/libs/ajax";
	  if (!appDir.endsWith("/")) {
		appDir = appDir + "/";
	  }
	  ajaxPath = FileUtils.resolvePath(appDir, develPath);
	}
	return ajaxPath;
  }

  private String _setAjaxLibDirPath(String content) {
	String theContent = content;
	// replaceAll treats the pattern as a regex, hence the escaped dollar signs; every occurrence
	// is replaced.
	theContent = theContent.replaceAll("\\$TVLIBDIR\\$", "file:///" + getSystemAjaxLibPath());
	return theContent;
  }

  /**
   * Reapplied by the load listener after a forced reload.
   */
  String lastSetContent = null; // 最後に設定したコンテンツ（再読み込み時の復元用）
  /**
   * Reused by the load listener to reload the template when the engine navigates away.
   */
  String lastLoadedHTMLPath = null;
  private boolean restoreContentPending = false; // 再読み込み完了後にコンテンツを復元する
  /**
   * Reads the history index on the calling thread, posts the actual step to the JavaFX thread, and
   * returns the expected URL without waiting. Example: with entries [a,b,c] at index 2 it returns
   * b's URL; at index 0 nothing moves and a's URL is returned.
   */
  public String goBack() {
	if (webEngine != null) {
	  WebHistory history = webEngine.getHistory();
	  ObservableList<Entry> list = history.getEntries();
	  int current = history.getCurrentIndex();

	  Platform.runLater(new Runnable() {
	    @Override public void run() {
		  if (history.getCurrentIndex() > 0) {
		    history.go(-1);
		  }
	    }
	  });
	  int currentBack = (current > 0) ? current - 1 : current;
	  String uri = list.get(currentBack).getUrl();
	  return uri;
	}
	return null;
  }

  /**
   * Mirrors goBack. Example: with entries [a,b,c] at index 0 it returns b's URL; at index 2
   * nothing moves and c's URL is returned.
   */
  public String goForward() {
	if (webEngine != null) {
	  WebHistory history = webEngine.getHistory();
	  ObservableList<Entry> list = history.getEntries();
	  int current = history.getCurrentIndex();
	  Platform.runLater(new Runnable() {
	    @Override public void run() {
		  if (history.getCurrentIndex() < history.getEntries().size() - 1) {
		    history.go(1);
		  }
	    }
	  });
	  int currentForward = (current < list.size() - 1) ? current + 1 : current;
	  String uri = list.get(currentForward).getUrl();
	  return uri;
	}
	return null;
  }

}
