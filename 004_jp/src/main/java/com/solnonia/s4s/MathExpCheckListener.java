package com.solnonia.s4s;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;

final class MathExpCheckListener implements ChangeListener {
	private ViewEditPanel owner;
	
	MathExpCheckListener(ViewEditPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		// Mark the setting as changed so that it is saved
		AppEnvironment.logDebug("ckbSupportsMathJax state changed.", 1);
		// Any change, including a programmatic setSelected while loading, marks the setting for
		// saving.
		owner.mathExpChanged = true;
	}

}
