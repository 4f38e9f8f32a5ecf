/*
 * Copies the check box state into the panel's sync flag and syncs at once. While syncing is on, it
 * disables the line preview and its reset button, since the line colour then follows the fill.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SyncColorToggleListener implements ActionListener {
	private NodeStyleEditPanel owner;
	SyncColorToggleListener(NodeStyleEditPanel owner){
		super();
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent e){
		owner.syncColors = owner.syncColorCheckBox.isSelected();
		owner.syncLineAndFillColors();
		
		owner.linePreview.setEnabled(!owner.syncColors);
		owner.lineResetButton.setEnabled(!owner.syncColors);
	}
}
