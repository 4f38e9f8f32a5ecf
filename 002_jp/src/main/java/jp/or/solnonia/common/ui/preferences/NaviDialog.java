/*
 * Shows an information dialog for a named navigation item unless the user has suppressed it
 * before. The item's config supplies a preference path, and with no path the dialog is never
 * shown. The path is made absolute, resolved inside the user-choice store, and checked for a
 * dontShowAgain value. If that value is absent, the dialog is built from the item's title, body
 * and optional size, then bound to that preference node and shown.
 */
package jp.or.solnonia.common.ui.preferences;

import java.awt.Rectangle;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.errors.ValidationException;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.dialog.DialogMode;
import jp.or.solnonia.common.ui.swing.dialog.InfoDialog;
import jp.or.solnonia.common.util.TextUtils;

/**
 * 通知ダイアログを抽象化したクラス。
 */
public class NaviDialog {

	/**
	 * ダイアログを表示する。
	 * @param naviConfig ナビゲーション情報。
	 * @param itemName 項目名。
	 * @param userChoices ユーザ選択情報。
	 * @param isDebugging デバッグ情報。
	 */
	public static synchronized void showDialog(
			NaviConfig naviConfig,
			String itemName,
			UserChoiceConfig userChoices,
			boolean isDebugging) {

		PreferenceNode userChoice;

		final LangEntry conf = naviConfig.loadNode(itemName);

		// ダイアログを構築する
		InfoDialog dialog;

		// 表示を抑制するか
		String naviPrefPath = null;

		// The default "none" doubles as the opt-out marker: an item with no persistence path, or
		// with the literal "none", shows nothing.
		String fallbackItem = conf.localize("none", "./PreferencePathForPersistence");
		if (fallbackItem.equals("none")) {
			// no save to preferences
			return;
		}
		naviPrefPath = fallbackItem;
		if (isDebugging) {
			// Ok
			naviPrefPath = FileUtils.normalizePath(naviPrefPath);
			String versionTag = AppEnvironment.getAppVersion();
			naviPrefPath += versionTag;
		}
		else {
			// Ok
		}

		if (!naviPrefPath.startsWith("/")) {
			// For example, "navi/intro" becomes "/navi/intro", so it resolves from the store root.
			naviPrefPath = "/" + naviPrefPath;
		}

		AppEnvironment.logDebugAt(
				"Navi: Item=[" + itemName + "]" +
				", UserChoiceHolderPath: "+
				naviPrefPath,
				1);

		Object tmp;

		tmp = userChoices.loadNode("/");
		userChoice = (PreferenceNode) tmp;
		userChoice.tryResolveDirectory(naviPrefPath);

		try {
			AppEnvironment.logDebugAt("preferencesPath: " + naviPrefPath, 1);
			// A failed strict resolve is only printed; the lookup and binding below still use
			// userChoice.
			userChoice.resolveDirectoryStrict(naviPrefPath);
			AppEnvironment.logDebugAt("success to cd to preferencesPath: " + naviPrefPath, 1);
		}
		catch (ValidationException e) {
			e.printStackTrace();
			// can't access...
		}

		final String dialogPref = "dontShowAgain";
		boolean hasItem = userChoice.hasValue2("./", null, dialogPref);

		// 保存設定された表示抑制がない場合
		if (hasItem == false) {

			dialog = new InfoDialog();
			String title = conf.localize("", "./Title");
			dialog.setTitle(title);

			String body = conf.localize("", "./Body");
			dialog.showText(body);
		}
		else {
			// *** ダイアログを表示せずに終了 ***
			return;
		}

		// サイズ設定
		String size = conf.localize(null, "./DialogSize");
		if (size != null) {
			int x = 0, y = 0;
			String xsta = "0";
			String ysta = "0";
			// The size is "width,height"; for example, "400,300" gives a 400 by 300 bound at the
			// origin, while fewer than two parts or an unparsable number keeps the default size.
			String[] sizes = size.split(",");
			if (sizes.length > 1) {
				try {
					x = TextUtils.parseInt(sizes[0]);
					y = TextUtils.parseInt(sizes[1]);
					// こっちのインスタンスのサイズを調整
					dialog.setBounds(new Rectangle(x, y));
				}
				catch (Exception e) {
				}
			}
		}

		dialog.setMode(DialogMode.CloseOnlyMode);

		// Binds the same node whose dontShowAgain value was checked above.
		dialog.bindPreference(userChoice, "./");

		dialog.setVisible(true);
	}

	public String getTitlePath() {
		return null;
	}

	public String getBodyPath() {
		return null;
	}

	public String getSizePath() {
		return null;
	}

	public boolean isDialogSuppressed() {
		return false;
	}

	public boolean isCloseOnly() {
		return false;
	}

	public boolean isPersistent() {
		return false;
	}

}
