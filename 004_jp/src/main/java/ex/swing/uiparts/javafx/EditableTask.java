package ex.swing.uiparts.javafx;

import netscape.javascript.JSObject;

/**
 * Calls the page's setEnableEdit on the FX thread. Does nothing before the engine exists.
 */
class EditableTask implements Runnable {
	final TWMJFXHTMLEditorPane pane;
	final boolean enable;

	EditableTask(TWMJFXHTMLEditorPane pane, boolean enable) {
		this.pane = pane;
		this.enable = enable;
	}

	@Override
	public void run() {
		if (pane.webEngine != null) {
			JSObject jsWindow = (JSObject) pane.webEngine.executeScript("window");
			jsWindow.call("setEnableEdit", enable);
		}
	}
}
