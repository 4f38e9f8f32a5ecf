/*
 * Reacts to the pane's WebEngine load states. After a successful load it restores the template if
 * a URL was loaded, then signals that editing can start. On a failure it prints the cause.
 */
package ex.swing.uiparts.javafx;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker.State;

import jp.or.solnonia.common.system.AppEnvironment;

class LoadStateListener implements ChangeListener<State> {
	
	final TWMJFXHTMLEditorPane pane;
	
	LoadStateListener(TWMJFXHTMLEditorPane pane) {
		this.pane = pane;
	}
	
	@Override
	public void changed(ObservableValue<? extends State> ov, State oldState, State newState) {
		String locString;
		String exceptionText = null;

		if (newState == State.SUCCEEDED) {
			pane.lastLoadedURL = pane.webEngine.getLocation();
			// A non-empty location is treated as an unexpected load, and the template at
			// lastLoadedHTMLPath and the last content given to setEditContent are queued again.
			// onReadyToEdit still fires for this load, and the reload brings another SUCCEEDED
			// later.
			if ((pane.lastLoadedURL != null) && (!pane.lastLoadedURL.equals(""))) {
				//想定外のURLが読み込まれたので、テンプレートとコンテンツを再設定する
				AppEnvironment.logDebug("ERROR: webEngine loaded the unexpected url:" + pane.lastLoadedURL, 1);
				pane.loadHTML(pane.lastLoadedHTMLPath, pane.baseURI);
				pane.setEditContent(pane.lastSetContent);
			}
			pane.onReadyToEdit();
			return;
		}

		// A failure that carries an exception prints only that exception; the branch below covers
		// failures without one.
		if ((pane.webEngine.getLoadWorker().getException() != null) &&
				(newState == State.FAILED)) {
			exceptionText = ", " + pane.webEngine.getLoadWorker().getException().toString();
			System.out.println("web exception: " + exceptionText);
			return;
		}

		if (newState == State.FAILED) {
			locString = pane.webEngine.getLocation();
			System.out.println("Failed to load: " + locString);
		}
		return;			
	}
}
