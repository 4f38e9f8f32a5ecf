/*
 * Routes key presses on the acknowledgement button to SwingDialogUtil.runOnEscape, paired with an
 * AboutAckKeyTask that closes the about dialog.
 */
package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class AboutAckKeyListener extends KeyAdapter {

	/**
	 * Package-private so AboutAckKeyTask reaches the dialog through its owner.
	 */
	final AboutDialog dialog;

	// --- [ Constructors ] ---------------------------------------------------

	AboutAckKeyListener(final AboutDialog dialog) {

		super();

		this.dialog = dialog;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void keyPressed(final KeyEvent kevt) {

		SwingDialogUtil.runOnEscape(
			kevt,
			new AboutAckKeyTask(this)
		);
	}
}
