/*
 * Listens to the web engine's load-state changes and decides when the editor page is ready. On
 * success it treats any non-empty engine location as an unexpected navigation, reloads the
 * template and the last content, and then notifies the ready callback. On failure it only prints
 * the cause or the location.
 */
package ex.swing.uiparts.javafx;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.concurrent.Worker.State;

import jp.or.solnonia.common.core.AppEnv;

class TWMJFXHTMLEditorPane$10 implements ChangeListener<State> {

	private final TWMJFXHTMLEditorPane pane;

	TWMJFXHTMLEditorPane$10(TWMJFXHTMLEditorPane p) {
		this.pane = p;
	}

	@Override
	public void changed(ObservableValue<? extends State> ov, State oldState, State newState) {

		Worker wxw = this.pane.webEngine.getLoadWorker();
		// Only SUCCEEDED leads to onReadyToEdit; RUNNING, SCHEDULED and other states fall into the
		// else branch, which prints only for FAILED.
		if(newState==State.SUCCEEDED){
			// handle some error condition 
			this.pane.lastLoadedURL = this.pane.webEngine.getLocation();
			if(this.pane.lastLoadedURL!=null && !this.pane.lastLoadedURL.equals("")){
				AppEnv.logAtLevel("ERROR: webEngine loaded the unexpected url:"+this.pane.lastLoadedURL,1);
				// reload
				this.pane.loadHTML(this.pane.lastLoadedHTMLPath,this.pane.baseURI);
				this.pane.setEditContent(this.pane.lastSetContent);
			}
			this.pane.onReadyToEdit();
		}else{
			if( wxw.getException()!=null && newState==State.FAILED ){
				String errstr = ", "+this.pane.webEngine.getLoadWorker().getException().toString();
				System.out.println("web exception: "+errstr);
			}else if(newState==State.FAILED){
				String loc_url = this.pane.webEngine.getLocation();
				System.out.println("Failed to load: "+loc_url);
			}
		}
		return;
	}
	
}
