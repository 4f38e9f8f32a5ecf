/*
 * Decides whether to show an information dialog for a chosen settings item, and shows it when
 * needed. The static navigateToChoice reads the item's persistence path from the catalog and makes
 * it absolute. It moves the root preference store to that path and reads the stored dontShowAgain
 * flag there. Unless that flag is set, it shows a close-only InfoDialog built from the item's
 * Title, Body and DialogSize. The instance getters return fixed null or false values.
 */
package jp.or.solnonia.common.ui.prefs;

import java.awt.Rectangle;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.files.PathUtil;
import jp.or.solnonia.common.errors.PreferenceException;
import jp.or.solnonia.common.ui.i18n.SettingNode;
import jp.or.solnonia.common.ui.swing.dialog.DialogMode;
import jp.or.solnonia.common.ui.swing.dialog.InfoDialog;
import jp.or.solnonia.common.util.TextUtils;

/**
 * ナビゲーション項目ハンドラ
 * <p>
 * 項目固有処理を実装する
 */
public class NaviItemHandler {

	public NaviItemHandler() {
	}

	/*
	 * タイトル取得 
	 */
	public String getTitle() {
		return null;
	}

	/*
	 * ダイアログ本文取得 
	 */
	public String getBody() {
		return null;
	}

	/*
	 * ダイアログサイズ取得 
	 */
	public String getDialogSize() {
		return null;
	}

	/*
	 * 「今後表示を省略する」フラグ取得
	 */
	public boolean isDontShowAgain() {
		return false;
	}

	/*
	 * 表示済フラグ取得 
	 */
	public boolean isShown() {
		return false;
	}

	/*
	 * クローズ済フラグ取得 
	 */
	public boolean isClosed() {
		return false;
	}

	/**
	 * 選択された項目の保存先に移動し、必要ならダイアログを表示します。
	 * @param topFolder 項目設定群
	 * @param choiceItem ユーザ選択の項目名
	 * @param tableHost 設定保存先の提供元
	 * @param needUserPath ユーザ別パスを付加するか否か
	 */
	public static synchronized void navigateToChoice(SettingCatalog topFolder, String choiceItem,
			EditFieldHost tableHost, boolean needUserPath) {
		// Static and synchronized, so calls for any item run one at a time.
		String targetPath = null;
		SettingNode metaNode = topFolder.getItem(choiceItem);
		// A missing PreferencePathForPersistence yields the default "none", and so does a
		// configured value of "none"; either one ends the call with no dialog.
		if ((targetPath = metaNode.getString("none", "./PreferencePathForPersistence")).equals("none")) {
			return;
		}

		if (needUserPath) {
			// The item path is put in directory form by PathUtil.toDirPath, and Logger's per-user
			// suffix is appended to it.
			targetPath = PathUtil.toDirPath(targetPath) + Logger.getUserPathSuffix();
		}
		// Paths are taken from the root store, so a relative "app/tips" becomes "/app/tips".
		if (!targetPath.startsWith("/")) {
			targetPath = "/" + targetPath;
		}
		Logger.log("Navi: Item=[" + choiceItem + "], UserChoiceHolderPath: " + targetPath, 1);

		PreferenceStore root = tableHost.getStore("/");
		// If changeDirectory fails, the error is printed and no flag is read and no dialog is shown.
		root.navigateTo(targetPath);
		try {
			Logger.log("preferencesPath: " + targetPath, 1);
			root.changeDirectory(targetPath);
			Logger.log("success to cd to preferencesPath: " + targetPath, 1);
		} catch (PreferenceException e) {
			e.printStackTrace();
			return;
		}
		// The flag is read in the directory just entered; a true value skips the dialog entirely.
		boolean dontShowAgain = root.getFlag("./", null, "dontShowAgain");

		if (!dontShowAgain) {
			InfoDialog clearRunDialog = new InfoDialog();
			clearRunDialog.setTitle(metaNode.getString("", "./Title"));
			clearRunDialog.setHtml(metaNode.getString("", "./Body"));
			// DialogSize is "width,height": "400,300" gives a 400 by 300 rectangle at the origin,
			// a single value such as "400" is ignored, and any fields after the second are
			// dropped.
			String dialogSize = metaNode.getString(null, "./DialogSize");
			if (dialogSize != null) {
				int[] defaultSize = { 0, 0 };
				String[] size = dialogSize.split(",");
				if (size.length > 1) {
					try {
						defaultSize[0] = TextUtils.parseIntOrZero(size[0]);
						defaultSize[1] = TextUtils.parseIntOrZero(size[1]);
						clearRunDialog.setBounds(new Rectangle(defaultSize[0], defaultSize[1]));
					} catch (Exception ignore) {
						// 不正なサイズ指定は無視する
					}
				}
			}
			clearRunDialog.setMode(DialogMode.CloseOnlyMode);
			// The dialog gets the same store and path that the dontShowAgain flag was read from.
			clearRunDialog.initPreferences(root, targetPath);
			clearRunDialog.setVisible(true);
		}
	}

}
