/*
 * Passes each key press on the watched component, together with the license dialog's dialog, to
 * SwingDialogUtil.handleEscape, which decides what the key does to that dialog.
 */
package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class TreeViewKeyListener extends KeyAdapter {

	// --- [ Fields ] ---------------------------------------------------------

	private LicenseInfoDialog owner = null;

	// --- [ Constructors ] ---------------------------------------------------

	TreeViewKeyListener(final LicenseInfoDialog owner) {

		super();

		this.owner = owner;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void keyPressed(final KeyEvent kevt) {

		SwingDialogUtil.handleEscape(
			owner.dialog,
			kevt
		);
	}
}
