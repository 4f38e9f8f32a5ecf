/*
 * Reads the page's modified flag and content on the JavaFX thread into the pane's fields. It then
 * runs the callback directly on that FX thread, not on Swing.
 */
package ex.swing.uiparts.javafx;

import jp.or.solnonia.common.core.AppEnv;

import netscape.javascript.JSObject;

class TWMJFXHTMLEditorPane$7 implements Runnable {

	private final TWMJFXHTMLEditorPane pane;
	private final Runnable callback;

	TWMJFXHTMLEditorPane$7(TWMJFXHTMLEditorPane p, Runnable callback) {
		this.pane = p;
		this.callback = callback;
	}

	@Override
	public void run() {
		if(this.pane.webEngine!=null){
			
			// get modified flag
			JSObject win = (JSObject) this.pane.webEngine.executeScript("window");
			Object resobj = win.call("isModified");
			// A result of any other type is ignored, leaving the previous flag or content in
			// place.
			if(Boolean.class.isAssignableFrom(resobj.getClass())){
				boolean neo_answer = (boolean)resobj;
				AppEnv.logAtLevel("Webkit modified:"+neo_answer, 1);
				this.pane.setModified(neo_answer);
			}
			// get edit content string
			resobj = win.call("getContent");
			if(String.class.isAssignableFrom(resobj.getClass())){
				String resStr = (String)resobj;
				this.pane.editContent = resStr;
			}
			// The callback is skipped entirely when the engine is null.
			if(this.callback!=null) this.callback.run();
		}
	}
	
}
