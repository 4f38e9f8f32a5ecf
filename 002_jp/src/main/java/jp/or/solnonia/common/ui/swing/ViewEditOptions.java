/*
 * Holds view and edit options and stores them in the user preferences that AppEnvironment exposes
 * through its font settings.
 */
package jp.or.solnonia.common.ui.swing;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.preferences.PreferenceNode;

/**
 * 表示・編集オプション。
 */
public final class ViewEditOptions {

    /** 数式拡張を有効にするならtrue。 */
    public boolean mathExtensionEnabled = false;

    /**
     * 表示・編集オプションをユーザ設定に保存する。
     * @param opts 保存するオプション
     */
    public static void save(final ViewEditOptions opts) {
        PreferenceNode pn = AppEnvironment.getFontSettings().getPreferences().getNode("/");
        // The node is created before the existence check, so the error dialog appears only when
        // creating it did not take effect.
        pn.makeNode("./Options/ViewAndEdit/");
        if (pn.nodeExists("./Options/ViewAndEdit/")) {
            pn.makeNode("./Options/ViewAndEdit/HTML/MathExtension");
            // The flag is written as the boolean Enable under the HTML/MathExtension node.
            pn.putBoolean("./Options/ViewAndEdit/HTML/MathExtension", "Enable",
                opts.mathExtensionEnabled);

        } else {
            AppEnvironment.showErrorDialog("Failed to save Proxy Settings. :\n Error occured while processing a user preference for view and edit.",
                "Error");

        }

    }
}
