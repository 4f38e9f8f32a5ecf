/*
 * Runnable that WordExportPane queues on the event thread to fill its template path and thumbnail
 * controls from "/MediaSpecific/Docx". A missing or blank template path is replaced by the default
 * and written back to the config.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.shell.basic.Shell;

final class WordSettingsLoader implements Runnable {

	private WordExportPane pane;
	private Shell config;

	/**
	 * @param wordExportPane
	 */
	WordSettingsLoader(final WordExportPane wordExportPane, final Shell config) {
		this.pane = wordExportPane;
		this.config = config;
	}

	@Override
	public final void run() {
		try {
			config.changeDirectory("/MediaSpecific/Docx");
			String path;
			path = config.getText("./StyleSheetPath");
			if (path != null) {
				// Blank means empty or made only of tabs: "\t\t" is reset, but a single space is
				// kept as a path.
				if (path.equals("") || path.matches("\\t+")) {
					path = this.pane.resetTemplatePath();
					config.setValue("./StyleSheetPath", path);
				}
				else {
					pane.templatePathField.setText(path);
				}
			}
			else {
				path = this.pane.resetTemplatePath();
				config.setValue("./StyleSheetPath", path);
			}
			config.changeDirectory("/MediaSpecific/Docx/IMG");
			pane.thumbnailCheckBox.setSelected(config.getBoolean(".", null, "EmbedImageThumb"));
			final int value = config.getIntValue(".", "CreateImgThumbMinTh");
			// A threshold of -1 leaves the spinner at its current value.
			if (value != -1) {
				pane.thumbnailSizeSpinner.setValue(value);
			}
		}
		catch (final ConfigException ce) {
			ce.printStackTrace();
		}
		// Runs even after a ConfigException, so the loaded state counts as unmodified and the
		// setModified(true) inside resetTemplatePath is cleared.
		this.pane.setModified(false);
	}
}
