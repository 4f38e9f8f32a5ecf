/*
 * Runs on the JavaFX thread when the Swing panel loses focus. It asks the loaded page to save its
 * edit range through the page's saveEditRange function, then logs the engine's current history
 * index.
 */
package ex.swing.uiparts.javafx;

import javafx.scene.web.WebHistory;

import jp.or.solnonia.common.core.AppEnv;

import netscape.javascript.JSObject;

class TWMJFXHTMLEditorPane$1$1 implements Runnable {

	private final TWMJFXHTMLEditorPane pane;

	TWMJFXHTMLEditorPane$1$1(TWMJFXHTMLEditorPane p) {
		this.pane = p;
	}

	@Override
	public void run(){
		try{
			// Both fields stay null until the scene is built on the FX thread, so an early focus
			// change does nothing.
			if(pane.browser==null || pane.webEngine==null){
				return;
			}
			JSObject win = (JSObject) pane.webEngine.executeScript("window");
			win.call("saveEditRange");
			AppEnv.logAtLevel("Focus lost at JFXPane",1);
			
			if(pane.webEngine!=null){
				WebHistory wh = pane.webEngine.getHistory();
				if(wh!=null){
					int current_index = wh.getCurrentIndex();
					AppEnv.logAtLevel("history current="+current_index,1);
				}
			}
			
		}catch(Exception ex){ ex.printStackTrace(); }
	}
}
