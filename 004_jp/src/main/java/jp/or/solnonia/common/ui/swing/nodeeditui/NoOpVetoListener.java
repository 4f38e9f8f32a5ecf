/*
 * A vetoable-change listener that never throws, so it lets every property change go through.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;

final class NoOpVetoListener implements VetoableChangeListener {
	/**
	 * Do nothing!
	 */
	@Override
	public final void vetoableChange(PropertyChangeEvent e){
	}
}
