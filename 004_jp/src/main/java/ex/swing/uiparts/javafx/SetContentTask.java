/*
 * Pushes HTML into the loaded editor page on the JavaFX thread, then hands control back to the
 * Swing thread through SetContentCallback.
 */
package ex.swing.uiparts.javafx;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.system.AppEnvironment;

import netscape.javascript.JSObject;

class SetContentTask implements Runnable {
	
	final TWMJFXHTMLEditorPane editor;
	final String content;
	
	SetContentTask(TWMJFXHTMLEditorPane pane, String htmlContent) {
		editor = pane;
		content = htmlContent;
	}
	
	@Override
	public void run() {
		if (editor.webEngine != null) {
			if (editor.browser != null) {
				// Turns off the WebView's default context menu each time content is set.
				editor.browser.contextMenuEnabledProperty().set(false);
			}
	
	
			// The window object is cached on the pane, and the bridge is bound as app before
			// setContent runs, so page code reached from setContent can already use app.
			editor.pageJScriptInstance =
					(JSObject)editor.webEngine.executeScript("window");
			/*
			 * JavaScriptからJava側のAPIオブジェクトを "app" という名前で呼び出せるようにする。
			 */
			editor.pageJScriptInstance.setMember("app", editor.jsBridgeAPI);
							
			editor.pageJScriptInstance.call("setContent", content);
			
			SwingUtilities.invokeLater(new SetContentCallback(this));
			AppEnvironment.logDebug("Set content: " + content, 1);
		}
	}
}
