/*
 * Copies the stored HTML export settings from the Shell configuration into the pane's controls; it
 * runs on the Swing event thread after loadSettings has prepared the nodes. Missing values get
 * defaults: the bundled default stylesheet path, which is also written back to the config, and
 * fixed TOC and body replacement strings. Row visibility follows the stored mode.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.error.PreferenceException;

/**
 * HTML出力の設定を読み込んで画面に反映するクラス
 */
final class HtmlSettingsLoader implements Runnable {
	
	private HtmlExportPane pane;
	private Shell config;

	/**
	 * コンストラクタ
	 * 
	 * @param parent 親ペイン
	 * @param config 設定ファイル
	 */
	HtmlSettingsLoader(HtmlExportPane parent, Shell config) {
		this.pane = parent;
		this.config = config;
	}
	
	@Override
	public final void run() {
		try {
			boolean selected;
			this.config.changeDirectory("/MediaSpecific/TreeHTML");
			this.pane.embedStyleCheck.setSelected(
					this.config.checkAttribute(".", null,"EmbedStyleSheet"));

			String defaultPath = Logger.getBaseDirectory() + "templates/html/css/default.css";
			String data;
			if ((data = this.config.getNodeValue("./StyleSheetPath")) != null) {
				// A value that is empty or made only of tab characters counts as unset; for
				// example, two tabs are replaced by defaultPath, which is also stored.
				if (data.equals("") || data.matches("\\t+")) {
					this.pane.stylePathField.setText(defaultPath);
					this.config.setValue("./StyleSheetPath", defaultPath);
				} else {
					this.pane.stylePathField.setText(data);
				}
			} else {
				this.pane.stylePathField.setText(defaultPath);
				this.config.setValue("./StyleSheetPath", defaultPath);
			}
			
			selected = this.config.checkAttribute(".", null,"UseTemplate");
			this.pane.templateModeRadio.setSelected(selected);
			this.pane.simpleModeRadio.setSelected(! selected);
			if ((data = this.config.getNodeValue("./TemplatePath")) != null) {
				this.pane.templatePathField.setText(data);
			}
			data = this.config.getNodeValue("./TemplatePath/ToBeReplacedToIndexStr");
			String data2 = this.config.getNodeValue("./TemplatePath/ToBeReplacedToBodyStr");
			if (data == null || data.equals("")) {
				this.pane.tocReplacementField.setText("${TVSIndex}");
			} else {
				this.pane.tocReplacementField.setText(data);
			}
			if (data2 == null || data2.equals("")) {
				this.pane.bodyReplacementField.setText("${TVSBody}");
			} else {
				this.pane.bodyReplacementField.setText(data2);
			}
			this.pane.templateRow.setVisible(selected);
			this.pane.replacementRow.setVisible(selected);
			this.pane.styleRow.setVisible(! selected);
			this.pane.embedStyleCheck.setVisible(! selected);
			this.config.changeDirectory("/MediaSpecific/TreeHTML/IMG");
			this.pane.thumbnailCheck.setSelected(
					this.config.checkAttribute(".", null,"EmbedImageThumb"));
			int number;
			// A result of -1 leaves the spinner at its model's initial value.
			if ((number = this.config.getIntAttribute(".", "CreateImgThumbMinTh")) != -1) {
				this.pane.thumbnailSizeSpinner.setValue(number);
			}
			this.config.changeDirectory("/MediaSpecific/TreeHTML/Heading");
			this.pane.headingCheck.setSelected(
					this.config.checkAttribute(".", null,"HeadingOption"));
			if ((number = this.config.getIntAttribute(".", "HeadingLevelStartsFrom")) != -1) {
				this.pane.headingLevelSpinner.setValue(number);
			}
		} catch (PreferenceException e) {
			e.printStackTrace();
		}
		// Setting the controls above fires their change and document listeners, which call
		// setModified(true); this reset clears that flag and runs even if reading failed.
		this.pane.setModified(false);
	}

}
