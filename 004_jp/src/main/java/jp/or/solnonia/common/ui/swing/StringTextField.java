/*
 * A text field that, as a StringHandler, shows each handled string by replacing its whole text.
 */
package jp.or.solnonia.common.ui.swing;

import javax.swing.JTextField;

import jp.or.solnonia.common.system.callback.StringHandler;

public final class StringTextField extends JTextField implements StringHandler {

	/** serialized */
	private static final long serialVersionUID = -4345897393925470208L;

	public StringTextField() {

		super();
	}

	@Override
	public final void handle(final String name) {
		this.setText(name);
	}
}
