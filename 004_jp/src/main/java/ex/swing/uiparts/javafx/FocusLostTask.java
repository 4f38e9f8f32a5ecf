package ex.swing.uiparts.javafx;

import javafx.scene.web.WebHistory;

import jp.or.solnonia.common.system.AppEnvironment;

import netscape.javascript.JSObject;

/**
 * On focus loss, asks the page to save its edit range. The page must define saveEditRange. Script
 * errors are only printed.
 */
class FocusLostTask implements Runnable {
	final PaneFocusListener listener;
	
	FocusLostTask(PaneFocusListener focusListener) {
		this.listener = focusListener;
	}
	
	@Override
	public void run() {
		try {
			if ((listener.pane.browser != null)&&(listener.pane.webEngine != null)) {
				JSObject jsobj = (JSObject)listener.pane.webEngine.executeScript("window");
				jsobj.call("saveEditRange");
				AppEnvironment.logDebug("Focus lost at JFXPane", 1);

				WebHistory history;
				if ((listener.pane.webEngine !=null) && ((history =listener.pane.webEngine.getHistory()) !=null)) {
					int idx = history.getCurrentIndex();
					AppEnvironment.logDebug("history current=" + idx, 1);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}
}
