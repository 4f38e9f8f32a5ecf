package ex.swing.uiparts.javafx;

/**
 * Sets the WebView zoom on the FX thread. Does nothing before the browser exists.
 */
class WebViewZoomTask implements Runnable {
	final TWMJFXHTMLEditorPane pane;
	final double zoom;

	WebViewZoomTask(TWMJFXHTMLEditorPane pane, double zoom) {
		this.pane = pane;
		this.zoom = zoom;
	}

	@Override
	public void run() {
		if (pane.browser != null) {
			pane.browser.setZoom(zoom);
		}
	}
}
