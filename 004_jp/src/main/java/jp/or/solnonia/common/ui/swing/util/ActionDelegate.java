/*
 * Wraps another Action under a new label and forwards each actionPerformed event unchanged to the
 * wrapped action.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class ActionDelegate extends AbstractAction {
	private static final long serialVersionUID = -4968198015288297336L;
	private Action delegate;

	ActionDelegate(TreeViewEditActions owner, String text, Action delegate) {
		// The text becomes this action's name, which is what menus show.
		super(text);
		this.delegate = delegate;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.delegate.actionPerformed(e);
	}
}
