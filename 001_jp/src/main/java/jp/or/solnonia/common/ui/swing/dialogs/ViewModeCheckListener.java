/*
 * Forwards each click on a check box to its NodeEditDialog, logging the new state and switching
 * HTML mode on when the box is selected and off otherwise.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import jp.or.solnonia.common.core.Logger;

final class ViewModeCheckListener implements ActionListener {
	private NodeEditDialog dialog = null;

	ViewModeCheckListener(NodeEditDialog owner)
	{
		dialog = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JCheckBox cbox = (JCheckBox) e.getSource();
		Logger.log("cbox:" + cbox.isSelected(), 1);
		dialog.setHtmlMode(cbox.isSelected());
	}
}
