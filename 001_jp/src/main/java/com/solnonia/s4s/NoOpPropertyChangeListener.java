/*
 * Receives property changes from the debug-log checkbox. Its handler body is empty, so these
 * events have no effect.
 */
package com.solnonia.s4s;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class NoOpPropertyChangeListener implements PropertyChangeListener {
	@SuppressWarnings("unused")
	private PreferencesDialog e;
	NoOpPropertyChangeListener(PreferencesDialog value) {
		e = value;
	}
	public final void propertyChange(PropertyChangeEvent arg0) {
	}
}
