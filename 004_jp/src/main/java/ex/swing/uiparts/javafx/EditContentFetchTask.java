/*
 * Reads the page's modified state and edited HTML on the JavaFX thread and stores both on the pane
 * before the callback runs.
 */
package ex.swing.uiparts.javafx;

import jp.or.solnonia.common.system.AppEnvironment;

import netscape.javascript.JSObject;

class EditContentFetchTask implements Runnable {
	
	final Runnable callback;
	final TWMJFXHTMLEditorPane editor;
	
	EditContentFetchTask(TWMJFXHTMLEditorPane pane, Runnable cb) {
		editor = pane;
		callback = cb;
	}
	
	@Override
	public void run() {	
		// With no engine the callback is skipped as well, so a caller waiting on it gets no
		// signal.
		if (editor.webEngine != null) {
			Object content = null;
			boolean modified;
			Object modifiedObj = null; 
			JSObject pageJavaScriptInstance =
					(JSObject)editor.webEngine.executeScript("window");
			modifiedObj = pageJavaScriptInstance.call("isModified");
			// Only a Boolean result updates the modified flag; any other result leaves the flag
			// unchanged.
			if (Boolean.class.isAssignableFrom(modifiedObj.getClass())) {
	
				AppEnvironment.logDebug("Webkit modified:"+ (modified = (Boolean)modifiedObj),1);
				editor.setModified(modified);
			}
			
			content = pageJavaScriptInstance.call("getContent");
			// A result that is not a String keeps the earlier editContent.
			if (String.class.isAssignableFrom(content.getClass())){
				editor.editContent = (String)content;
			}	
			
			if (callback != null) {
				callback.run();
			}
		}
	}
}
