/*
 * Provides the action that EditMenu binds to menu shortcut + L for document settings; its label
 * comes from the text argument.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SerializePropEditAction extends AbstractAction {

	SerializePropEditAction(EditMenu owner, String text) {
		super(text);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
	}
}
