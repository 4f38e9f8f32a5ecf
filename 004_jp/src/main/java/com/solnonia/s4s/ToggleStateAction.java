/*
 * State button whose click also drives the perspective selector: after its own base click handling
 * it calls onClick on app.perspectiveSelector, so one click here also counts as a click there.
 */
package com.solnonia.s4s;

import jp.or.solnonia.common.ui.swing.StateIconButton;

final class ToggleStateAction extends StateIconButton {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	ToggleStateAction(final S4SApp app, int s1, int s2) {

		super(s1, s2);

		this.app = app;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void onClick() {

		super.onClick();

		app.perspectiveSelector.onClick();
	}
}
