/*
 * Receives vetoable changes from the debug-log checkbox. Its handler is empty and throws nothing,
 * so no change is ever vetoed.
 */
package com.solnonia.s4s;

import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;

/**
 * 何もしないリスナー
 * 
 *
 */
final class NoOpVetoableChangeListener implements VetoableChangeListener {
	@SuppressWarnings("unused")
	private PreferencesDialog e;
	NoOpVetoableChangeListener(PreferencesDialog value) {
		e = value;
	}
	public final void vetoableChange(PropertyChangeEvent arg0) {
	}
}
