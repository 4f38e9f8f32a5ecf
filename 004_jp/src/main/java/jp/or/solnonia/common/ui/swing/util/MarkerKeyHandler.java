/*
 * Handles the Alt marker keys that EditMenu binds. The event's action command names the node
 * attribute to toggle. For Checked and Attention, the new state is passed on to the matching menu
 * action so its checkbox agrees.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * マーカーキーにより呼び出されるアクション実装クラス
 * トグル状態の変更も行う
 */
final class MarkerKeyHandler extends AbstractAction {
	private static final long serialVersionUID = -3498176331302539123L;

	private EditMenu owner;

	MarkerKeyHandler(EditMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		AppEnvironment.debugLog(e.getActionCommand());
		boolean selected = this.owner.component.toggleNodeAttribute(e.getActionCommand());

		switch (e.getActionCommand()) {
		case "Checked":
			ActionMenu.setSelectedForOwners((AbstractAction) owner.findAction("checkedAction"), selected);
			break;
		case "Attention":
			ActionMenu.setSelectedForOwners((AbstractAction) owner.findAction("attentionAction"), selected);
			break;
		// TreatAsContentBody and IgnoreInSerialize have no menu checkbox, so for them only the
		// toggle happens.
		default:
			break;
		}
	}
}
