/*
 * Passes an empty string and getHistoryNodes() to showSearchDialog, after checking active focus
 * and that the inline edit field is hidden. Populate binds it to the plain H key while the
 * component is focused.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;

final class RefHistoryAction extends AbstractAction {
	private static final long	serialVersionUID	= 297394646746213781L;

	private TreeViewEditActions owner = null;

	RefHistoryAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {

		// フォーカスが無い場合は処理しない
		if(!owner.component.isActiveFocus()) {	return;	}

		if (owner.component.editField.isVisible()) {
			return;
		}
		AppEnvironment.logDebug("Refer History",1);
		owner.component.showSearchDialog("", owner.component.getHistoryNodes());
	}
}
