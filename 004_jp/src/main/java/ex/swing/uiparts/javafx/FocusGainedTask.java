/*
 * When the pane gains focus, asks the page to run its triggerFocus function, but only once the
 * WebView and engine exist; any script error is printed and swallowed.
 */
package ex.swing.uiparts.javafx;

import jp.or.solnonia.common.system.AppEnvironment;

import netscape.javascript.JSObject;

class FocusGainedTask implements Runnable {
	final PaneFocusListener listener;
	
	FocusGainedTask(PaneFocusListener focusListener) {
		this.listener = focusListener;
	}

	@Override
	public void run() {
		try {
			if ((listener.pane.browser !=null) && (listener.pane.webEngine !=null)) {
				JSObject jsobj = (JSObject)listener.pane.webEngine.executeScript("window");
				jsobj.call("triggerFocus");
				AppEnvironment.logDebug("Focus gained to JFXPane", 1);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
