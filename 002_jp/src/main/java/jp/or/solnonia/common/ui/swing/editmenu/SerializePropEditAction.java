/*
 * Action that EditMenu creates with a fixed Japanese label and binds to the L key on the tree
 * view.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SerializePropEditAction extends AbstractAction {

	SerializePropEditAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
	}

	private EditMenu owner = null;

}
