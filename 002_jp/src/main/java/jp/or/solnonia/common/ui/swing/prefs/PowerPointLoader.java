/*
 * Fills the PowerPointPane's controls from the /MediaSpecific/Pptx section of the Shell config and
 * then clears the pane's modified flag. PowerPointPane.loadConfig queues it with invokeLater, so
 * the fields are set on the event thread. A blank or tab-only template path is replaced by the
 * default .pptx under the system config home, and that default is written back to the config.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.errors.ValidationException;

/**
 * ＜概要＞
 * 環境設定ダイアログのPowerPointエクスポートタブの設定値表示を
 * 担保するローダーです。設定値の内容により表示処理が変化しま
 * す。
 * 
 */
final class PowerPointLoader implements Runnable {
	private PowerPointPane owner = null;
	private Shell config = null;
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	PowerPointLoader(PowerPointPane owner, Shell config) {
		this.owner = owner;
		this.config = config;
	}
	
	public final void run() {
		String sval = null;
		int ival = -1;
		try {
			// WORKS: スタイルシートのパスが無い場合はデフォルトパスをセットします..
			this.config.resolveDirectoryStrict("/MediaSpecific/Pptx");
			String defpath = AppEnvironment.getSystemConfigHome()+"templates/pptx/style/default.pptx";
			if ((sval = this.config.getNodeText("./StyleSheetPath")) != null) {
				// "\\t+" must match the whole string, so only a value made entirely of tabs, such
				// as "\t", counts as blank along with "".
				if (!sval.equals("") && !sval.matches("\\t+"))
					owner.pathField.setText(sval);
				else{
					owner.pathField.setText(defpath);
					AppEnvironment.logDebugAt("*** Set default style path=[" + owner.pathField.getText() + "]",
							1);
					this.config.clearValue("./StyleSheetPath", defpath);
				}
			}
			else {
				owner.pathField.setText(defpath);
				this.config.clearValue("./StyleSheetPath", defpath);
			}
			
			// WORKS: 画像をサムネイル化する場合のオプション設定..
			this.config.resolveDirectoryStrict("/MediaSpecific/Pptx/IMG");
			owner.thumbnailCheckBox.setSelected(this.config.hasValue(".", null, "EmbedImageThumb"));
			// NOTE: -1 以外の値が得られた場合のみ反映します..
			if ((ival = this.config.getIntValue(".", "CreateImgThumbMinTh")) != -1)
				owner.thumbnailSpinner.setValue(ival);
		}
		catch (ValidationException ex) {
			ex.printStackTrace();
		}
		// Reset after the try, because setText on pathField fires PowerPointPathDocumentListener
		// and a changed spinner value fires PowerPointSpinnerChangeListener, both of which set the
		// flag.
		owner.setModified(false);
	}
}
