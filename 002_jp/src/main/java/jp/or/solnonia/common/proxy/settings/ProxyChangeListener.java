/*
 * Flags the owning ProxySettingsPanel as modified on every change of the use-proxy button's model,
 * so hiding the panel saves the settings.
 */
package jp.or.solnonia.common.proxy.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//== --------------------------------------------------------------------------------

final class ProxyChangeListener	implements	ChangeListener {

	private ProxySettingsPanel param = null;

	ProxyChangeListener( ProxySettingsPanel parm) {
		param 	= parm;
	}

	/**
	 * Marks the panel as modified.
	 */
	@Override
	public final void stateChanged(ChangeEvent evt) {
		param.modified |= true;
	}
}
