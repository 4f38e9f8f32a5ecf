/*
 * Fills the PowerPoint pane's template path and thumbnail controls from the /MediaSpecific/Pptx
 * part of the configuration; attachShell runs it on the event thread. A missing or blank path is
 * replaced by the default template under the system config home and written back. The pane's
 * modified flag is cleared at the end, undoing the flag the listeners raised during loading.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;

/** 設定値を画面に読み込む処理 */
final class PowerPointSettingsLoader implements Runnable {
	/* [CONSTRUCTOR] */
	/**
	 * コンストラクタ
	 * 
	 * @param pane 設定値の画面表現
	 * @param config 設定の読み込み先
	 */
	PowerPointSettingsLoader(PowerPointPreferencePane pane, Shell config) {
		this.pane = pane;
		this.config = config;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			this.config.changeDirectory("/MediaSpecific/Pptx");

			// テンプレートファイルの場所
			final String defPptxTempPath = AppEnvironment.getSystemConfigHome() + "templates/pptx/style/default.pptx";
			final String tmplPath = this.config.getText("./StyleSheetPath");
			if ((tmplPath != null)) {
				// Blank means empty or tabs only, such as "\t"; it is handled like a missing
				// value.
				if (tmplPath.equals("") || tmplPath.matches("\\t+")) {
					this.pane.templatePathField.setText(defPptxTempPath);
					AppEnvironment.logDebug("*** Set default style path=[" + this.pane.templatePathField.getText() + "]",
							1);
					this.config.setValue("./StyleSheetPath", defPptxTempPath);
				} else
					this.pane.templatePathField.setText(tmplPath);
			} else {
				this.pane.templatePathField.setText(defPptxTempPath);
				this.config.setValue("./StyleSheetPath", defPptxTempPath);
			}
			// サムネイルを生成するかどうか
			this.config.changeDirectory("/MediaSpecific/Pptx/IMG");
			this.pane.thumbnailCheckBox
					.setSelected(this.config.getBoolAttribute(".", null, "EmbedImageThumb"));
			// サムネイルの最小解像度
			final int threshold = this.config.getIntValue(".", "CreateImgThumbMinTh"); //$NON-NLS-1$
			// A value of -1 means no stored threshold and leaves the spinner as it is (0 when
			// first built).
			if (threshold != -1) this.pane.thumbnailSpinner.setValue(threshold);
		} catch (final ConfigException e) {
			e.printStackTrace();
		}
		this.pane.setModified(false);
	}

	/* [INSTANCE VARIABLES] */
	private PowerPointPreferencePane pane;
	private Shell config;
}
