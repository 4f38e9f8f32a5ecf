package ex.swing.uiparts.javafx;

import netscape.javascript.JSObject;

class ModificationCheckTask implements Runnable {
	
	final Runnable callback;
	final TWMJFXHTMLEditorPane editor;
	
	ModificationCheckTask(TWMJFXHTMLEditorPane pane, Runnable cb) {
		editor = pane;
		callback = cb;
	}

	@Override
	public void run() {	
		if (editor.webEngine != null) {
			Object modifiedObj = ((JSObject)editor.webEngine.executeScript("window")).call("isModified");
			// Only a Boolean result updates the modified flag, as in EditContentFetchTask.
			if (modifiedObj instanceof Boolean) {
				editor.setModified((Boolean)modifiedObj);
			}
			// The callback runs on the FX thread, after the modified flag has been updated.
			if (callback != null) {
				callback.run();
			}
		}
	}
}
