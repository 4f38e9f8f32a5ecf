/*
 * Holds one view-and-edit option and writes it to the user preference tree under
 * Options/ViewAndEdit/HTML/MathExtension, key "Enable".
 */
package jp.or.solnonia.common.ui.swing;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.pref.PreferenceNode;

/**
 * Options/ViewAndEdit/* に対するユーザ設定の値を扱います。
 */
public final class ViewAndEditSettings {

	/**
	 * Enables math extension
	 * Options/ViewAndEdit/HTML/MathExtension - Enable
	 */
	public boolean mathEnabled = false;

	public static void save(ViewAndEditSettings s) {
		PreferenceNode node = AppEnv.getUiOptions().getPreferences().getNode("/");
		node.ensurePath("./Options/ViewAndEdit/");
		// The path is created first and then checked; if it still does not exist, an error dialog
		// is shown and nothing is written.
		if (node.exists("./Options/ViewAndEdit/")) {
			node.ensurePath("./Options/ViewAndEdit/HTML/MathExtension");
			node.setBoolean("./Options/ViewAndEdit/HTML/MathExtension", "Enable", s.mathEnabled);

		} else {
			AppEnv.showErrorDialog(
					"Failed to save Proxy Settings. :\n "
					+ "Error occured while processing a user preference for view and edit.",
					"Error");

		}
	}
}
