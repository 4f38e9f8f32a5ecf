/*
 * Marks the proxy settings panel as modified on every ChangeEvent from the use-proxy radio button,
 * so that its next hide saves.
 */
package jp.or.solnonia.common.system.net.prefs.proxy;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProxyToggleListener implements ChangeListener {

	private ProxySettingsPanel proxySettingsPane = null;

	ProxyToggleListener(ProxySettingsPanel pan) {
		this.proxySettingsPane = pan;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
         proxySettingsPane.modified = true;
	}

}
