/*
 * Runnable that fills ExportOptionsPane's controls from the "/General" and "/General/Filtering"
 * nodes of a config shell. ExportOptionsPane.attachShell queues it on the event thread. It creates
 * the filtering node when that node is missing.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.shell.basic.Shell;

/**
 * ExportOptionsPane用の設定読み込み
 *
 */
final class SettingsLoader implements Runnable {

	private ExportOptionsPane pane;
	private Shell config;

	SettingsLoader(ExportOptionsPane pane, Shell config) {
		this.pane = pane;
		this.config = config;
	}

	@Override
	public final void run() {

		try {
			config.changeDirectory("/General");
			pane.tocCheckBox.setSelected(config.getBoolean(".", null, "OutputIndex"));
			pane.sectionNumberingCheckBox.setSelected(config.getBoolean(".", null, "AutoSectionNumbering"));
			int indexDepth = config.getIntValue(".", "IndexDepth");
			// A stored depth outside the spinner's 0 to 9 range falls back to 4; a stored 12 shows
			// as 4.
			if ((indexDepth < 0) || (indexDepth > 9)) {
				indexDepth = 4;
			}
			pane.depthSpinner.setValue(indexDepth);
			pane.commentTreeCheckBox.setSelected(config.getBoolean(".", null, "OutputCommentTree"));
			pane.taskInfoCheckBox.setSelected(config.getBoolean(".", null, "OutputTaskInfo"));
			pane.rePageCheckBox.setSelected(config.getBoolean(".", null, "RePageWith3CR"));
			// Cleared after the controls above are set, because their change events
			// (TocCheckListener, for one) mark the pane modified even though the user changed
			// nothing.
			pane.setModified(false);
			if (config.exists("/General/Filtering")) {
				pane.depthFilterCheckBox.setSelected(config.getBoolean("/General/Filtering", null, "DepthFiltering"));
			}
			else {
				try {
					// Creates the missing node so a later detachShell can write DepthFiltering,
					// and the checkbox then starts unchecked.
					config.resolveDirectory("/General/Filtering", true);
				} catch (DuplicateNodeException e) {
					e.printStackTrace();
				}
				pane.depthFilterCheckBox.setSelected(false);
			}
		}
		catch (ConfigException ce) {
			ce.printStackTrace();
		}
	}
}
