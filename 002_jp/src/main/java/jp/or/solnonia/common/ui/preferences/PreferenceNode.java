/*
 * Shell node type that both preference stores create for their entries.
 */
package jp.or.solnonia.common.ui.preferences;

import jp.or.solnonia.common.shell.Shell;

public final class PreferenceNode extends Shell {

	public PreferenceNode() {
		super();
	}
}
