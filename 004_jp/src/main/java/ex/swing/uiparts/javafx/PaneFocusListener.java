package ex.swing.uiparts.javafx;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javafx.application.Platform;

/**
 * Passes focus changes of the Swing pane to the page on the FX thread.
 */
class PaneFocusListener implements FocusListener {
	final TWMJFXHTMLEditorPane pane;

	PaneFocusListener(TWMJFXHTMLEditorPane pane) {
		this.pane = pane;
	}

	@Override
	public void focusGained(FocusEvent e) {
		Platform.runLater(new FocusGainedTask(this));
	}

	@Override
	public void focusLost(FocusEvent e) {
		Platform.runLater(new FocusLostTask(this));
	}
}
