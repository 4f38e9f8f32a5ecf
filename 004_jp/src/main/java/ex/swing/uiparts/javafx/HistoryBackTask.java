/*
 * Steps the WebView's history one entry back; goBack queues it on the JavaFX thread.
 */
package ex.swing.uiparts.javafx;

import javafx.scene.web.WebHistory;

class HistoryBackTask implements Runnable {
	final WebHistory history;
	
	HistoryBackTask(TWMJFXHTMLEditorPane pane, WebHistory _history) {
		history = _history;
	}

	@Override
	public void run() {
		history.go(-1);
	}
}
