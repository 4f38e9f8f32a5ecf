package ex.swing.uiparts.javafx;

/**
 * Runs on the Swing thread after setContent: clears the modified flag, then runs the pane's
 * finished-set-content callback when one is set.
 */
class SetContentCallback implements Runnable {
	final SetContentTask task;

	SetContentCallback(SetContentTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.editor.setModified(false);
		if (task.editor.onFinishedSetContent != null) {
			task.editor.onFinishedSetContent.run();
		}
	}
}
