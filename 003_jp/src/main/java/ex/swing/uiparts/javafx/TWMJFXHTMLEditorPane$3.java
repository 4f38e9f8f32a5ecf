/*
 * Pushes new editor content into the page on the JavaFX thread. It exposes the Java bridge object
 * to scripts as window.app before calling the page's setContent, then hands completion back to
 * Swing. Nothing happens while the engine is still null.
 */
package ex.swing.uiparts.javafx;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.AppEnv;

import netscape.javascript.JSObject;

class TWMJFXHTMLEditorPane$3 implements Runnable {

	private final TWMJFXHTMLEditorPane pane;
	private final String content;

	TWMJFXHTMLEditorPane$3(TWMJFXHTMLEditorPane p, String content) {
		this.pane = p;
		this.content = content;
	}

	@Override
	public void run() {
		if(this.pane.webEngine!=null){
			if(this.pane.browser!=null) this.pane.browser.contextMenuEnabledProperty().set(false);
			this.pane.pageJScriptInstance = (JSObject) this.pane.webEngine.executeScript("window");
			this.pane.pageJScriptInstance.setMember("app", this.pane.jsBridgeAPI);
			this.pane.pageJScriptInstance.call("setContent",this.content);
			
			// The finish callback is queued on the Swing thread, so it may run after this method
			// returns and after the log line below.
			SwingUtilities.invokeLater(new Runnable(){ public void run(){ 
				if(pane.onFinishedSetContent!=null) pane.onFinishedSetContent.run(); } });
				AppEnv.logAtLevel("Set content: "+this.content,1);
		}
	}
}
