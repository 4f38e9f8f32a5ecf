package ex.swing.uiparts.javafx;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

/**
 * Builds the pane's scene on the FX thread and puts it into the Swing panel.
 */
class InitViewTask implements Runnable {
	final TWMJFXHTMLEditorPane pane;
	final JFXPanel panel;

	InitViewTask(TWMJFXHTMLEditorPane pane, JFXPanel panel) {
		this.pane = pane;
		this.panel = panel;
	}

	@Override
	public void run() {
		Scene scene = pane.createScene();
		panel.setScene(scene);
	}
}
