/*
 * Runs the "instantEditNode" undo command on the hovered element rather than the selected one.
 * EditMenu binds it to Shift+Enter anywhere in the focused window.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class InstantEditNodeAction extends AbstractAction {
	private static final long serialVersionUID = -3190076671374353959L;

	private EditMenu owner = null;

	InstantEditNodeAction(EditMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.component.getUndoManager().execute("instantEditNode", this.owner.component.hoveredElement, null, false);
	}
}
