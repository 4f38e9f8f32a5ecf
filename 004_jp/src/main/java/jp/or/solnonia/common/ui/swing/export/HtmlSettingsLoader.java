/*
 * Copies the HTML export settings from the configuration shell into an HtmlPreferencePane's
 * controls and fills gaps with defaults. It works through three config directories in turn:
 * general, IMG and Heading. Each one is entered with changeDirectory before its relative "."
 * lookups, so the order of those calls matters. A missing or blank style sheet path is replaced by
 * a default under the system config home and written back to the config. At the end the pane's
 * modified flag is cleared, because the field and control listeners set it while the values were
 * being pushed in.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;

/** 設定値を画面に読み込む処理 */
final class HtmlSettingsLoader implements Runnable {
	/* [CONSTRUCTOR] */
	/**
	 * コンストラクタ
	 * 
	 * @param pane 設定値の画面表現
	 * @param config 設定の読み込み先
	 */
	HtmlSettingsLoader(HtmlPreferencePane pane, Shell config) {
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
			// Every "./" and "." lookup below is relative to this directory until the next
			// changeDirectory.
			this.config.changeDirectory("/MediaSpecific/HTML");

			/*
			 * 一般
			 */
			// スタイルシートの埋め込み
			this.pane.embedStyleCheckBox
					.setSelected(this.config.getBoolAttribute(".", null, "EmbedStyleSheet"));
			// スタイルシートのパス
			final String defStylePath = AppEnvironment.getSystemConfigHome() + "templates/html/css/default.css";
			final String stylePath = this.config.getText("./StyleSheetPath");
			// Blank means empty or tabs only: "" or "\t\t" gets the default path, but a value of
			// spaces does not match and is kept as it is.
			if ((stylePath != null)) {
				if (stylePath.equals("") || stylePath.matches("\\t+")) {
					this.pane.styleSheetPathField.setText(defStylePath);
					this.config.setValue("./StyleSheetPath", defStylePath);
				} else
					this.pane.styleSheetPathField.setText(stylePath);
			} else {
				this.pane.styleSheetPathField.setText(defStylePath);
				this.config.setValue("./StyleSheetPath", defStylePath);
			}
			// テンプレートの使用
			final boolean useTemplate = this.config.getBoolAttribute(".", null, "UseTemplate");
			this.pane.templateModeRadio.setSelected(useTemplate);
			this.pane.simpleModeRadio.setSelected(!useTemplate);
			// テンプレートファイル
			final String tmplPath = this.config.getText("./TemplatePath");
			// A missing template path leaves the field's current text unchanged.
			if ((tmplPath != null)) this.pane.templatePathField.setText(tmplPath);
			// 目次置換文字列／本文置換文字列
			final String edstr = this.config.getText("./TemplatePath/ToBeReplacedToIndexStr");
			final String bodystr = this.config.getText("./TemplatePath/ToBeReplacedToBodyStr");
			// Null or empty replacement strings fall back to fixed placeholders, read from child
			// nodes under TemplatePath.
			if (edstr == null || edstr.equals(""))
				this.pane.tocReplacementField.setText("${TVSIndex}");
			else
				this.pane.tocReplacementField.setText(edstr);
			if (bodystr == null || bodystr.equals(""))
				this.pane.bodyReplacementField.setText("${TVSBody}");
			else
				this.pane.bodyReplacementField.setText(bodystr);
			// 一般の表示制御
			this.pane.templateBox.setVisible(useTemplate);
			this.pane.replacementBox.setVisible(useTemplate);
			this.pane.styleSheetBox.setVisible(!useTemplate);
			this.pane.embedStyleCheckBox.setVisible(!useTemplate);

			/*
			 * 画像関連
			 */
			this.config.changeDirectory("/MediaSpecific/HTML/IMG");
			// サムネイルを生成するかどうか
			this.pane.thumbnailCheckBox
					.setSelected(this.config.getBoolAttribute(".", null, "EmbedImageThumb"));
			// サムネイルの最小解像度
			final int threshold = this.config.getIntValue(".", "CreateImgThumbMinTh"); //$NON-NLS-1$
			// A value of -1 is taken as no stored threshold and leaves the spinner at its current
			// value; the heading level below is handled the same way.
			if (threshold != -1) this.pane.thumbnailSizeSpinner.setValue(threshold);

			/*
			 * 見出し関連
			 */
			this.config.changeDirectory("/MediaSpecific/HTML/Heading");
			// 見出しオプション
			this.pane.headingCheckBox
					.setSelected(this.config.getBoolAttribute(".", null, "HeadingOption"));
			// 見出しレベルの開始
			final int headingLevel = this.config.getIntValue(".", "HeadingLevelStartsFrom"); //$NON-NLS-1$
			if (headingLevel != -1) this.pane.headingLevelSpinner.setValue(headingLevel);
		} catch (final ConfigException e) {
			e.printStackTrace();
		}
		// This runs even after a ConfigException, so a partial load still leaves the pane
		// unmodified.
		this.pane.setModified(false);
	}

	/* [INSTANCE VARIABLES] */
	private HtmlPreferencePane pane;
	private Shell config;
}
