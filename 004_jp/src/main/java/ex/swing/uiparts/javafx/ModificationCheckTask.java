package ex.swing.uiparts.javafx;

class ModificationCheckTask implements Runnable {
	
	ModificationCheckTask(TWMJFXHTMLEditorPane pane) {
		
	}

	@Override
	public void run() {	
	}
}
