/*
 * Accepts vetoable change events and ignores them; it never throws, so it never vetoes.
 */
package com.solnonia.s4s;

import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;

final class VetoableNoOpListener implements VetoableChangeListener {

	@Override
	public final void vetoableChange(PropertyChangeEvent e) {
	}

}
