package ex.swing.uiparts.javafx;

/**
 * Loads a page template on the FX thread. The path is recorded even when loading returned early,
 * so a later reload retries the same path.
 */
class LoadHtmlTask implements Runnable {
	final TWMJFXHTMLEditorPane pane;
	final String path;
	final String base;

	LoadHtmlTask(TWMJFXHTMLEditorPane pane, String path, String base) {
		this.pane = pane;
		this.path = path;
		this.base = base;
	}

	@Override
	public void run() {
		pane._loadHTML(path, base);
		pane.lastLoadedHTMLPath = path;
	}
}
