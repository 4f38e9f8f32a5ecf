/*
 * Wraps another Action under a name of its own and forwards each action event to it unchanged. The
 * wrapped action does the work while this one supplies the label.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class DelegatingAction extends AbstractAction {

	private static final long serialVersionUID = -4968198015288297336L;

	DelegatingAction(TreeEditController parent, String name, Action actualAction) {
		super(name);
		owner = parent;
		actual = actualAction;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		actual.actionPerformed(e);
	}

	private TreeEditController owner = null;
	private Action actual = null;

}
