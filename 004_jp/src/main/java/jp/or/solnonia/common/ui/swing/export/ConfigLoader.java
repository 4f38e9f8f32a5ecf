/*
 * Reads the HTML export settings from a Shell and copies them into an HtmlExportPane's controls,
 * filling in defaults where a value is missing. HtmlExportPane.attachShell queues it on the event
 * dispatch thread after making sure the needed directories exist. It moves the shell's current
 * directory through TreeHTML and its IMG and Heading subdirectories, and it ends by clearing the
 * pane's modified flag.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;

/**
 * アタッチ時の初期化を行うランナブルのインプリメントクラス.
 */
final class ConfigLoader implements Runnable {
	/** アプリケーション内の設定値ライブラリ. */
	private Shell	config;
	
	/** 呼び出し元のペイン. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner 呼び出しもとのペイン
	 * @param mShell 設定値のシェル
	 */
	ConfigLoader(final HtmlExportPane owner, final Shell mShell) {
		this.pane = owner;
		this.config = mShell;
	}
	
	/** 設定値を読み込み、ペインのコントロールに反映する. */
	public void run() {
		
		try {
			// The "." and "./..." reads and writes below are made after this change of directory,
			// so they rely on it coming first.
			this.config.changeDirectory("/MediaSpecific/TreeHTML");
			
			// 埋め込みスタイルの設定値を取得
			this.pane.embedStyleCheck.setSelected(
					this.config.getBoolAttribute(".", null, "EmbedStyleSheet"));

			// HTML用スタイルシートの場所を取得
			String  stylePath   = "";
			// The home string and the relative part are joined with no separator added, so the
			// default is a usable path only if the home value ends with one.
			String  defPath     = AppEnvironment
								.getSystemConfigHome()
								+ "templates/html/css/default.css";
			// A null result is treated as "no value stored", which picks the first branch below.
			stylePath   = this.config.getText("./StyleSheetPath");

			// ちゃんと値が正しく取得されているかを検査
			if(stylePath == null) {
				// 設定値が存在しないときは、デフォルトの値を入れておく
				stylePath = defPath;
				this.pane.stylePathField.setText(stylePath);
				// Writing the default back stores it in the shell, so the next load finds a value
				// even if the user never edits the field.
				config.setValue("./StyleSheetPath", stylePath);
			} else if(stylePath.equals("") || stylePath.matches("\\t+")) {
				// 設定値が空っぽの場合も、デフォルトの値を入れておく
				stylePath = defPath;
				// Only empty text or text made purely of tabs counts as blank: "\t\t" falls back
				// to the default, but a single space is kept as the path.
				this.pane.stylePathField.setText(stylePath);
				config.setValue("./StyleSheetPath", stylePath);
			} else {
				// デフォルトの値では無いということは、以前に設定されている。
				this.pane.stylePathField.setText(stylePath);
			}
			
			// 設定ファイルにより最初に表示するモードを決定する。
			boolean mode = this.config.getBoolAttribute(".", null, "UseTemplate");
			// The two radios share a ButtonGroup, and both are set explicitly so the pair matches
			// the stored flag.
			this.pane.templateModeRadio.setSelected(mode);
				// ラジオボタンのグループですので、templateUseに反転させた値を指定する。
			this.pane.simpleModeRadio.setSelected(!mode);

				// テンプレートのパスを設定する。
			String templatePath = this.config.getText("./TemplatePath");
			// When no template path is stored, the field keeps whatever text it already had.
			if(templatePath != null) {
				this.pane.templatePathField.setText(templatePath);
			}
				// 置換用文字列を設定する。
			String indexTag = null;
			String bodyTag = null;
			indexTag = this.config.getText(
					"./TemplatePath/ToBeReplacedToIndexStr");
			bodyTag = this.config.getText(
					"./TemplatePath/ToBeReplacedToBodyStr");


				// インデックス置換文字列がない場合は、デフォルトを設定する。
			if((indexTag == null) || indexTag.equals("")) {
				// A missing or empty tag falls back to "${TVSIndex}"; the body field below falls
				// back to "${TVSBody}" in the same way.
				this.pane.replaceIndexField.setText("${TVSIndex}");
			} else {
				this.pane.replaceIndexField.setText(indexTag);
			}

				// 本文置換文字列がない場合は、デフォルトを設定する。
			if((bodyTag == null) || bodyTag.equals("")) {
				this.pane.replaceBodyField.setText("${TVSBody}");
			} else {
				this.pane.replaceBodyField.setText(bodyTag);
			}

			// These rows are shown or hidden by the same rule ModeChangeListener applies, so the
			// pane's initial layout matches a later mode switch.
			this.pane.templatePathRow.setVisible(mode);
			this.pane.replacementRow.setVisible(mode);
			this.pane.stylePathRow.setVisible(!mode);
				// 埋め込みチェックとモードは排他的なので、同じ表示/非表示フラグを割り当てる
			this.pane.embedStyleCheck.setVisible(!mode);

			// 画像のサムネイル表示方針を指定する値を読み取る。
			this.config.changeDirectory("/MediaSpecific/TreeHTML/IMG");
			// 画像サムネイル化の設定値を取得
			this.pane.thumbnailCheck.setSelected(
					this.config.getBoolAttribute(".", null, "EmbedImageThumb"));

			// -1 is taken to mean no stored value and leaves the spinner as it is; a stored "400"
			// puts 400 in the spinner.
			int minSize = this.config.getIntValue(".", "CreateImgThumbMinTh");
			if(minSize != -1) {
				this.pane.thumbnailSizeSpinner.setValue(minSize);
			}

			//見出しオプションの設定
			this.config.changeDirectory("/MediaSpecific/TreeHTML/Heading");
			//見出しオプションフラグ
			this.pane.headingOptionCheck.setSelected(this.config.getBoolAttribute(".", null, "HeadingOption"));

			//見出しレベル
			int headingSize = this.config.getIntValue(".", "HeadingLevelStartsFrom");
			// As with the thumbnail size, -1 leaves the spinner at its current value, which is 1
			// from the constructor's model.
			if(headingSize != -1) {
				this.pane.headingLevelSpinner.setValue(headingSize);
			}
		} catch(ConfigException e) {
			// On a failure the remaining controls keep their previous values, and the modified
			// flag below is still cleared.
			e.printStackTrace();
		}
		
		// Every setText above fires the document listeners, which set the flag to true. Clearing
		// it last means a pane that has only been loaded is not counted as changed, so detachShell
		// writes nothing back.
		this.pane.setModified(false);
	}
}
