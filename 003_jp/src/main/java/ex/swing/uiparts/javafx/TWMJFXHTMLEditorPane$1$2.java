/*
 * Runs on the JavaFX thread when the Swing panel gains focus and calls the page's triggerFocus
 * function, returning early if the browser has not been created yet.
 */
package ex.swing.uiparts.javafx;

import jp.or.solnonia.common.core.AppEnv;

import netscape.javascript.JSObject;

class TWMJFXHTMLEditorPane$1$2 implements Runnable {

	private final TWMJFXHTMLEditorPane pane;

	TWMJFXHTMLEditorPane$1$2(TWMJFXHTMLEditorPane p) {
		this.pane = p;
	}

	@Override
	public void run(){
		try{
			if(pane.browser==null || pane.webEngine==null){
				return;
			}
			JSObject win = (JSObject) pane.webEngine.executeScript("window");
			win.call("triggerFocus");
			AppEnv.logAtLevel("Focus gained to JFXPane",1);
		}catch(Exception ex){ ex.printStackTrace(); }
	}
}
