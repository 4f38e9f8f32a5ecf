package ex.swing.uiparts.javafx;

/**
 * Runs the pane's ready-to-edit callback on the Swing thread. Readiness resets the modified flag
 * before the callback runs.
 */
class ReadyToEditTask implements Runnable {
	final TWMJFXHTMLEditorPane pane;

	ReadyToEditTask(TWMJFXHTMLEditorPane pane) {
		this.pane = pane;
	}

	@Override
	public void run() {
		pane.setModified(false);
		if (pane.onReadyToEdit != null) {
			pane.onReadyToEdit.run();
		}
	}
}
