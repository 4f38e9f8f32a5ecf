/*
 * Returns the text found at path s through getNodeText, and falls back to a marked default or a
 * fixed error text when nothing is found.
 */
package jp.or.solnonia.common.ui.i18n;

import jp.or.solnonia.common.shell.Shell;

public final class LangEntry extends Shell {

	public final String localize(String defaultValue, String s) {

		String node = getNodeText(s);

		String afterText;
		if (node == null) {
			if (defaultValue == null) {
				afterText = "SysLangErr";
			}
			else {
				// For example, a missing node with the default "Close" gives "Close*", so the
				// fallback can be seen on screen.
				afterText = defaultValue + "*";
			}
			return afterText;
		}

		return node;
	}
}
