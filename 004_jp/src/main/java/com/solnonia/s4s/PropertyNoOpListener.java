/*
 * Accepts property change events and ignores them; the method body is empty.
 */
package com.solnonia.s4s;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PropertyNoOpListener implements PropertyChangeListener {

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
	}

}
