/*
 * Embeds a JavaFX WebView in a Swing panel and drives an HTML editor page inside it through
 * JavaScript calls. init records viewer mode and schedules createScene on the FX thread.
 * createScene builds the WebView, registers a load-state listener that publishes a Java bridge
 * object into the page, and in editor mode loads the editor template after filling its
 * placeholders. Public setters and requests move onto the FX thread with Platform.runLater before
 * calling TWMEDITORAPI functions, while link and file opening goes back to the Swing thread with
 * SwingUtilities.invokeLater. browser and webEngine stay null until createScene has run, so
 * FX-side calls expect init to have been called first.
 */
package ex.swing.uiparts.javafx;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URISyntaxException;
import java.util.regex.Matcher;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.concurrent.Worker.State;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.dialog.web.DragDropHandler;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.util.TextUtils;

import netscape.javascript.JSObject;

public class TWMJFXHTMLEditorPane extends JFXPanel {

		/**
		 * Created in createScene on the FX thread; null until then, which is why the focus
		 * handlers check webEngine before using it.
		 */
		WebView browser = null;
        WebEngine webEngine = null;
        /**
         * Built from self in createScene and set on the page's window as JSBridgeAPI each time the
         * load worker reaches RUNNING or SUCCEEDED.
         */
        TWMJFXHTMLEditorPaneJSUpcallee jsBridgeAPI = null;
        
        /**
         * Returned by getEditContent; requestToGetEditContent returns as soon as it has scheduled
         * the fetch script, so this value does not reflect that request when the method returns.
         */
        String editContent = null;
        
        Runnable onReadyToEdit = null;
        Runnable onFinishedSetContent = null;
        
        private Runnable onBeforeOpenLink = null;
        
        String lastLoadedURL = null;
        
        /**
         * The page's window object, captured again on every RUNNING or SUCCEEDED load state, so it
         * refers to the most recently loaded page.
         */
        JSObject pageJScriptInstance = null;
        
        String baseURI = null;
        
        private boolean viewerMode = false;
        
        /**
         * createScene overwrites this with getSystemAjaxLibPath(), so a value set with
         * setAjaxLibPath before the scene is built does not survive scene creation.
         */
        private String ajaxLibPath = null;
        
        /**
         * Assigned once in the static initializer and installed as the JVM-wide default
         * CookieHandler.
         */
        private static CookieManager cookieMgr = null;
        
        /**
         * Read only by _loadHTML, so it must be set before the FX task queued by loadHTML runs.
         */
        private boolean mathJaxEnabled = false;

        public WebEngine getWebEngine()
        {
            return webEngine;
        }
        
        public Runnable getOnBeforeOpenLink() {
			return onBeforeOpenLink;
		}


		public void setOnBeforeOpenLink(Runnable onBeforeOpenLink) {
			this.onBeforeOpenLink = onBeforeOpenLink;
		}


		public void setModified(boolean modified) {
			Logger.log("Pane modified:" + modified, 1);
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

		//遷移を許可するといったときはtrue
        public boolean openURI(String uri)
        {
        	if(uri == null)
        		return true;
        	
        	if(uri.startsWith("#"))
        	{
        		return false;
        	}
        	
        	if(uri.startsWith("http"))
        	{
        		SwingUtilities.invokeLater(()->{
    				try {
						FileOpener.openLink(uri);
					} catch (IOException | URISyntaxException e) {
						e.printStackTrace();
					}
    			});
        	}
        	else
        	{
        		String path = uri.replace("file:///", "");
        		
        		SwingUtilities.invokeLater(()->{
    				try {
						String resolved;
						
						// Relative paths are resolved against baseURI as it is when the Swing task
						// runs, not as it was when openURI was called.
						if(PathUtil.isAbsolute(path))
							resolved = path;
						else
							resolved = PathUtil.resolve(baseURI, path);
						
						FileOpener.openFile(resolved);
					} catch (IOException e) {
						e.printStackTrace();
					}
    			});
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
		 * The focus listener forwards Swing focus changes into the page as TWMEDITORAPI.onFocus
		 * and onBlur on the FX thread, in editor mode only. A focus event can arrive before
		 * createScene has built webEngine, hence the null check inside each task.
		 */
		public TWMJFXHTMLEditorPane() {
				this.addFocusListener(new FocusListener()
				{
					@Override
					public void focusGained(FocusEvent e) {
						requestFocus();
						
						if (!viewerMode) {
							Logger.log("FocusGained event fired in FXHTMLEditor. execute js command..", Logger.LOGLEVEL_TEMP);
							Platform.runLater(() -> {
								if (webEngine != null)
									webEngine.executeScript("TWMEDITORAPI.onFocus();");
							});
						}
					}

					@Override
					public void focusLost(FocusEvent e) {
						
						if (!viewerMode) {
							Logger.log("FocusLost event fired in FXHTMLEditor. execute js command..",
									Logger.LOGLEVEL_TEMP);
							Platform.runLater(() -> {
								if (webEngine != null)
									webEngine.executeScript("TWMEDITORAPI.onBlur();");
							});
						}
					}
				});

		}

		/**
		 * viewerMode is stored before scheduling because createScene reads it to decide whether to
		 * load the editor template. Scene creation is asynchronous, so webEngine may still be null
		 * when this returns.
		 */
		public synchronized void init(boolean viewerMode)
		{
			this.viewerMode = viewerMode;
			_initFXHTMLView(this);
		}
		
		public void setCallbackOnReadyToEdit(Runnable onReadyToEdit)
		{
			this.onReadyToEdit = onReadyToEdit;
		}
		
        public void setCallbackOnFinishedSetContent(Runnable onFinished)
        {
        	this.onFinishedSetContent = onFinished;
        }
		
		/**
		 * Reference to this pane that createScene hands to the bridge constructor.
		 */
		TWMJFXHTMLEditorPane self = this;
		
		/**
		 * Runs the registered callback on the Swing event thread; does nothing when no callback is
		 * set.
		 */
		final void onReadyToEdit()
		{
			if(onReadyToEdit != null)
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						onReadyToEdit.run();
					}
				});
			}
		}
		
		private boolean modified = false;
		
        //レンダリング結果に差し替えを行う。
        public void setEditContent(String content)
        {
        	this.lastSetContent = content;
        	Platform.runLater(new Runnable() 
        	{
        		public void run()
                {
                	webEngine.executeScript("TWMEDITORAPI.setContent(" + JSONStringBuilder.jsonQuote(content) + ");");
                }
	        });
        }
        
        /**
         * The zoom change is queued because WebView node properties are changed on the FX
         * application thread.
         */
        public void setWebViewZoom(double zoom)
        {
			Platform.runLater(new Runnable()
			{
				public void run() {
					browser.setZoom(zoom);
				}
			});
        }
        
        /**
         * Switches the standard DOM document.designMode between "On" and "Off", which makes the
         * whole loaded document editable or read-only.
         */
        public void setEditable(boolean editable)
        {
        	Platform.runLater(new Runnable() {
                public void run()
                {
                	webEngine.executeScript("document.designMode = \"" + (editable ? "On" : "Off") + "\";");
                }
            });
        }
        
        /**
         * Queues the same TWMEDITORAPI.getContent call as requestToGetEditContent, with the result
         * handed to the page function onEditContentReceiced. Unlike that method, it runs in viewer
         * mode too.
         */
        public void requestModificationCheck(Runnable runnable)
        {
        	Platform.runLater(new Runnable()
            {
                public void run()
                {
                	webEngine.executeScript("TWMEDITORAPI.getContent(function(result){onEditContentReceiced(result, true)});");
                }
            });
        }
        
        //javascriptのメソッドを実行し、コンテンツをメンバにキープさせる
        public void requestToGetEditContent(Runnable runnable)
        {
        	// In viewer mode no fetch is scheduled at all.
        	if(viewerMode)
        		return;
        	Platform.runLater(new Runnable()
            {
                public void run()
                {
                	webEngine.executeScript("TWMEDITORAPI.getContent(function(result){onEditContentReceiced(result, true)});");
                }
            });
        }

        public String getEditContent()
        {
        	return editContent;
        }
        
        /**
         * The first argument is a path to a template file that _loadHTML reads from disk, not
         * markup. The work is queued to the FX thread.
         */
        public void loadHTML(String html, String baseURI)
        {
        	Platform.runLater(new Runnable() 
        	{
                public void run() 
                {
                	_loadHTML(html, baseURI);
                }
             });
        }

        /**
         * Set by setEditContent when it is called, before the page update runs.
         */
        String lastSetContent = null;
        String lastLoadedHTMLPath = null;
        /**
         * Runs on the FX thread. A null path is ignored. A non-null baseURI replaces the field,
         * while null keeps the earlier one. The template is read and its placeholders are filled.
         * When debugging is on, a report is written. The result is then loaded into webEngine. A
         * template that cannot be read ends the call after logging.
         */
        final void _loadHTML(String html_path, String baseURI) {
        	
        	if(html_path == null)
        		return;
        	
        	if(baseURI != null)
        		this.baseURI = baseURI;
        	
        	String base_html;
            
            if((base_html = PathUtil.readFile(html_path)) == null)
            {
            	Logger.log("Failed to load HTML content: " + html_path, 1);
            	return;
            }
            
            Logger.log("Succeeded to load HTML content: " + html_path, 1);
            
        	
            // Collects a diagnostic report that is written only to debug.txt.
            StringBuilder sb = new StringBuilder();
            sb.append("Template_html_path=" + html_path + "\n");
            
            base_html = _setAjaxLibDirPath(base_html);
            
            
            // The test uses the parameter, but the substitution uses the field. quoteReplacement
            // is needed because replaceAll treats $ and backslashes in the replacement specially,
            // and Windows paths contain backslashes.
            if(baseURI != null)
            	base_html = base_html.replaceAll("\\$TVCURRENTBASEDIR\\$", Matcher.quoteReplacement("file:///" + this.baseURI));
            
            sb.append("Base URI=" + baseURI + "\n");
            
            sb.append("MathJax Enabled=" + mathJaxEnabled + "\n");
            
            if(mathJaxEnabled)
            {
            	String include_script = getSystemAjaxLibPath()+"/treeviews/include/MathJax.js";
            	
            	Logger.log("MathJax Opt include: " + include_script, 1);
            	
            	sb.append("MathJax Include=" + include_script + "\n");
            	
            	// Each option script is inserted in front of the placeholder and the placeholder
            	// is kept, so further options can stack after it. Plain replace is used, so the $
            	// signs match literally.
            	base_html = base_html.replace("$TVOPT_INCLUDES$",
            			PathUtil.readFile(include_script) + "$TVOPT_INCLUDES$");
            	
            	String onUpdate_script = getSystemAjaxLibPath()+"/treeviews/onUpdate/MathJax.js";
            	
            	Logger.log("MathJax Opt onUpdate: " + onUpdate_script, 1);
            	
            	base_html = base_html.replace("$TVOPT_ONUPDATES$",
            			PathUtil.readFile(onUpdate_script) + "$TVOPT_ONUPDATES$");
            	
            	sb.append("MathJax onUpdate=" + onUpdate_script + "\n");
            }
            
            // Remaining option placeholders are removed in both modes, so none reaches the page.
            base_html = base_html.replace("$TVOPT_INCLUDES$", "");
            base_html = base_html.replace("$TVOPT_ONUPDATES$", "");
            
            String debugDir = Logger.getDebugDirectory();
            
            // Dumping needs an existing debug directory, plus either the debug flag or a debug.txt
            // file there. Because the report is then written to that same debug.txt, the trigger
            // file keeps existing and dumping stays on for later loads.
            if(debugDir != null && PathUtil.exists(debugDir)
            		&& PathUtil.isDirectory(debugDir)){
            	if(!debugDir.endsWith("/"))
            		debugDir += "/";

            	//debugフラグ、もしくはdebug.txtファイル
				if (Logger.isDebug() || PathUtil.exists(debugDir+"debug.txt"))
				{
					try {
	            			sb.append("\n\nLoaded Content---------------------\n");
							sb.append(base_html);
	            			
	            			Logger.log("saving log.. :" + debugDir+"debug.txt",
	            					1);
							PathUtil.writeFile(debugDir+"debug.txt", sb.toString());
	            			
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
	            }
            }

            try
            {
            	// Loading fires the state listener that installs JSBridgeAPI. A new
            	// DragDropHandler is attached after each load, and failures are printed rather
            	// than thrown.
            	webEngine.loadContent(base_html);

        		DragDropHandler tdh = new DragDropHandler();
				tdh.attach(browser, this.baseURI);
            }
            catch(Exception ex) {
            	ex.printStackTrace();
            }
        }

        /**
         * The parameter is this pane. Scene creation is queued because JavaFX nodes must be built
         * on the FX thread.
         */
        private synchronized void _initFXHTMLView(final JFXPanel TWMJFXHTMLEditorPaneIns) {
            Platform.runLater(new Runnable() {
                public void run() 
                {
                	TWMJFXHTMLEditorPaneIns.setScene(createScene());
                }
             });
        };
                
        
		/**
		 * The load-state listener is registered before any loadContent call, so the bridge is
		 * installed from the very first load. In viewer mode no page is loaded here, and the page
		 * comes from a later loadHTML.
		 */
		final Scene createScene() {
        	
            final StackPane pane = new StackPane();
            final Scene scene = new Scene(pane, Color.ALICEBLUE);
            
            browser = new WebView();
            webEngine = browser.getEngine();
            
        	System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        	
        	
            jsBridgeAPI = new TWMJFXHTMLEditorPaneJSUpcallee(self);
        	
            webEngine.getLoadWorker().stateProperty().addListener(
              new ChangeListener<Worker.State>() {
              
              @Override
              //javascriptからJavaへのAPI公開
              public void changed(ObservableValue<? extends State> ov, State oldState, State newState)
              {
                // Both RUNNING and SUCCEEDED trigger this, so the bridge member and
                // setAjaxLibDirPath are applied twice per load.
                if (newState == State.RUNNING || newState == State.SUCCEEDED) {
                    JSObject window = (JSObject) webEngine.executeScript("window");
                    pageJScriptInstance = window;
                    window.setMember("JSBridgeAPI", jsBridgeAPI);
                    
                    window.call("setAjaxLibDirPath", new Object[]{"file:///"+ajaxLibPath});
                }
              }
            });
            
            pane.getChildren().add(browser);
            
            String ajaxlib = getSystemAjaxLibPath();
            
            ajaxLibPath = ajaxlib;
			Logger.log("ajaxlib=" + ajaxlib, 1);
			
            String editor_html = null;
            
            if(!viewerMode)
            {
    			// editor_html is only logged and passed to PathUtil.ensureFile. The page actually
    			// loaded is built from htmledit.html.
    			editor_html = ajaxlib+"/treeviews/"+Logger.resolveTemplate("htmledit_ja.html");
            	String base_html = ajaxlib+"/treeviews/htmledit.html";
            	
            	base_html = PathUtil.readFile(base_html);
            	
            	Logger.log("editor_html=" + editor_html, 1);
            	
            	PathUtil.ensureFile(editor_html);
                
                base_html = _setAjaxLibDirPath(base_html);
                
                if(baseURI != null)
                	base_html = base_html.replaceAll("\\$TVCURRENTBASEDIR\\$", "file:///"+baseURI);
                
                //フォント読み込み
                //TODO:キャッシュ
                String[] fonts = DrawingUtils.getAvailableFontFamilies();
                // For fonts {"Arial","Meiryo"}, TextUtils.join puts "," with quotes between the
                // names and the outer quotes complete the list as "Arial","Meiryo". A null font
                // array leaves $TVFONTLIST$ empty.
                String fontListStr = "";
                
                if(fonts != null)
                {
                	String join = TextUtils.join(fonts, "\",\"");
                	fontListStr = "\""+join+"\"";
                }
                
                base_html = base_html.replace("$TVFONTLIST$", fontListStr);
                
                
                // Same debug conditions as in _loadHTML, but only the prepared editor HTML is
                // saved, to debug.html.
                String debugDir = Logger.getDebugDirectory();
                
                if(debugDir != null && PathUtil.exists(debugDir) 
                		&& PathUtil.isDirectory(debugDir)){
                	if(!debugDir.endsWith("/"))
                		debugDir += "/";
	              //debugフラグ、もしくはdebug.txtファイル
					if (Logger.isDebug() || PathUtil.exists(debugDir+"debug.txt"))
					{
						try {
	                			Logger.log("saving html for debug.. :" + debugDir+"debug.html", 
	                					1);
	                			PathUtil.writeFile(debugDir+"debug.html", base_html);
	                			
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
	                }
                }
            	
            	
            	
            	
            	String tmp_html = PathUtil.getTempDirectory()+"tmp.html";
            	
            	try
            	{
            		webEngine.loadContent(base_html);
            		
            		//ドラッグアンドドロップサポートを張る
            		DragDropHandler tdh = new DragDropHandler();
    				tdh.attach(browser, baseURI);
            	}
            	catch(Exception ex) {
            		ex.printStackTrace();
            	}
            }
            
            
            return (scene);
        }
        
        /**
         * In normal runs homedir must end with a separator, because "libs/ajax" is appended
         * directly; for example "/opt/app/" gives "/opt/app/libs/ajax". A trailing slash is added
         * only in the debug branch, which points at a sibling directory instead.
         */
        public static String getSystemAjaxLibPath()
        {
            String homedir = Logger.getHomeDirectory();
            String ajaxlib = homedir+"libs/ajax";
            
            if(Logger.isDebug()) {
            	String path = "../S4SExtToolSet/libs/ajax";
            	if(!homedir.endsWith("/"))
            		homedir += "/";
            	
            	ajaxlib = PathUtil.combine(homedir, path);
            }
            
            return (ajaxlib);
        }
        
        private String _setAjaxLibDirPath(String html_path)
        {
            return(
                    html_path.replaceAll(
                          "\\$TVLIBDIR\\$", "file:///"+getSystemAjaxLibPath())
                    );
        }
        
        /**
         * The URL returned is read from history before the queued history.go(-1) runs. For entries
         * [a,b,c] at index 2, it returns b; at index 0, it returns the current entry's URL. It
         * returns null when there is no engine or the history is empty.
         */
        public String goBack()
        {
            WebHistory history;
            ObservableList<WebHistory.Entry> entries;
            int currentIndex;

            if (webEngine != null) {
                history = webEngine.getHistory();
                entries = history.getEntries();
                currentIndex = history.getCurrentIndex();
                
                if (entries.isEmpty())
                    return null;
                
                Platform.runLater(new Runnable() {
                   public void run() {
                      history.go(-1);
                   }
                });
                
                return (entries.get((currentIndex > 0)?(currentIndex-1):currentIndex).getUrl());
            }

            return null;
        }
        
        /**
         * Mirror of goBack: for entries [a,b,c] at index 1, it returns c; at the last index, it
         * returns the current URL.
         */
        public String goForward()
        {
            WebHistory history;
            ObservableList<WebHistory.Entry> entries;
            int currentIndex;

            if (webEngine != null) {
                history = webEngine.getHistory();
                entries = history.getEntries();
                currentIndex = history.getCurrentIndex();
                
                if (entries.isEmpty())
                    return null;
                
                Platform.runLater(new Runnable() {
                   public void run() {
                       history.go(1);
                   }
                });
                
                return (entries.get((currentIndex < entries.size()-1)?(currentIndex+1):currentIndex).getUrl());
            }

            return null;
        }
        
		static {
			// Runs once when the class is loaded and replaces any default CookieHandler for the
			// whole JVM.
			CookieHandler.setDefault(cookieMgr = new CookieManager());
		}		
        
        private static final long serialVersionUID = -2023030592630755947L;
    }
