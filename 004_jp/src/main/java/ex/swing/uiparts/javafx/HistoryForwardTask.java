/*
 * Steps the WebView's history one entry forward; goForward queues it on the JavaFX thread.
 */
package ex.swing.uiparts.javafx;

import javafx.scene.web.WebHistory;

class HistoryForwardTask implements Runnable {
	final WebHistory history;
	
	HistoryForwardTask(TWMJFXHTMLEditorPane pane, WebHistory _history) {
		history = _history;
	}

	@Override
	public void run() {
		history.go(1);
	}
}
