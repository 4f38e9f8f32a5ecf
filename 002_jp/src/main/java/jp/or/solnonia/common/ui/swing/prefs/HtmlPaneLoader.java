/*
 * Copies the HTML export settings from the Shell config into the ExportSettingsPane's controls
 * when run. It resolves /MediaSpecific/HTML, then its IMG and Heading subdirectories, and reads
 * each value relative to the directory just resolved. A missing or blank style sheet path is
 * replaced by a default under the system config home, and that default is written back to the
 * config. The pane's modified flag is cleared at the end.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.errors.ValidationException;

/**
 * ＜概要＞
 * 環境設定ダイアログのHTMLエクスポートタブの設定値表示を
 * 担保するローダーです。設定値の内容により表示処理が変化
 * します。
 * 
 */
final class HtmlPaneLoader implements Runnable {
	private ExportSettingsPane owner = null;
	private Shell config = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	HtmlPaneLoader(ExportSettingsPane owner, Shell config) {
		this.owner = owner;
		this.config = config;
	}
	
	/**
	 * 内容を表示します
	 */
	public final void run() {
		String sval = null;
		int ival = -1;
		try {
			this.config.resolveDirectoryStrict("/MediaSpecific/HTML");
			
			owner.embedStyleSheetBox.setSelected(this.config.hasValue(".", null, "EmbedStyleSheet"));
			
			// スタイルシートのパスが無い場合はデフォルトパスをセットします..
			String defpath = AppEnvironment.getSystemConfigHome()+"templates/html/css/default.css";
			if ((sval = this.config.getNodeText("./StyleSheetPath")) != null) {
				// Only a non-empty value that is not made entirely of tabs is shown; "\t\t"
				// matches "\\t+" and takes the default branch, while " a.css" is kept as it is.
				if (!sval.equals("") && !sval.matches("\\t+"))
					owner.styleSheetField.setText(sval);
				else{
					owner.styleSheetField.setText(defpath);
					this.config.clearValue("./StyleSheetPath", defpath);
				}
			}
			else {
				owner.styleSheetField.setText(defpath);
				this.config.clearValue("./StyleSheetPath", defpath);
			}
			
			// テンプレート設定を読み込みます..
			boolean flag = false;
			flag = (this.config.hasValue(".", null, "UseTemplate")) ? true : false;
			owner.useTemplateRadio.setSelected(flag);
			owner.noTemplateRadio.setSelected(!flag);
			
			// A missing template path leaves the field's current text untouched and writes nothing
			// back, unlike the style sheet path.
			if ((sval = this.config.getNodeText("./TemplatePath")) != null) {
				owner.templatePathField.setText(sval);
			}
			
			String tmp1 = this.config.getNodeText("./TemplatePath/ToBeReplacedToIndexStr");
			String tmp2 = this.config.getNodeText("./TemplatePath/ToBeReplacedToBodyStr");
			
			// Null or empty placeholder strings fall back to "${TVSIndex}" and "${TVSBody}"; these
			// defaults go into the fields only, not into the config.
			if (tmp1 != null && !tmp1.equals(""))
				owner.indexStrField.setText(tmp1);
			else
				owner.indexStrField.setText("${TVSIndex}");
			if (tmp2 != null && !tmp2.equals(""))
				owner.bodyStrField.setText(tmp2);
			else
				owner.bodyStrField.setText("${TVSBody}");

			// With flag true the template placeholder labels show and the style sheet controls
			// hide; with flag false it is the reverse.
			owner.templateIndexLabel.setVisible(flag);
			owner.templateBodyLabel.setVisible(flag);
			owner.styleSheetLabel.setVisible(!flag);
			owner.embedStyleSheetBox.setVisible(!flag);
			
			this.config.resolveDirectoryStrict("/MediaSpecific/HTML/IMG");
			
			owner.embedImageThumbBox.setSelected(this.config.hasValue(".", null, "EmbedImageThumb"));
			// NOTE: -1 以外の値が得られた場合のみ反映します..
			if ((ival = this.config.getIntValue(".", "CreateImgThumbMinTh")) != -1)
				owner.minThumbSpinner.setValue(ival);
			
			this.config.resolveDirectoryStrict("/MediaSpecific/HTML/Heading");
			
			// 見出しの設定を読み込みます..
			owner.headingOptionBox.setSelected(this.config.hasValue(".", null, "HeadingOption"));
			// As with the thumbnail threshold, -1 counts as no value, so the spinner keeps
			// whatever it already held.
			if ((ival = this.config.getIntValue(".", "HeadingLevelStartsFrom")) != -1)
				owner.headingLevelSpinner.setValue(ival);
		}
		catch (ValidationException ex) {
			// A failure in any resolveDirectoryStrict call skips every read after it, leaving
			// those controls unchanged.
			ex.printStackTrace();
		}
		// Runs after the try even on failure, and comes last because the setText and setValue
		// calls above may fire listeners that set the flag.
		owner.setModified(false);
	}
}
