/*
 * Mirrors the keep-visible check box into NodeDetailDialog. The dialog's keepVisible flag follows
 * the box's selection, and so does its always-on-top state where the platform supports it.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;

final class KeepVisibleListener implements ChangeListener {

	private NodeDetailDialog dialog = null;

	KeepVisibleListener(NodeDetailDialog owner)
	{
		dialog = owner;
	}

	@Override
	public final void stateChanged(ChangeEvent event) {
		Logger.log("keepVisible state chenged.", 1);
		JCheckBox keepVisibleCheckBox = (JCheckBox)event.getSource();
		if(keepVisibleCheckBox.isSelected())
		{
			dialog.keepVisible = true;
			// Where always-on-top is unsupported, only the flag changes.
			if(dialog.self.isAlwaysOnTopSupported())
			{
				dialog.self.setAlwaysOnTop(true);
			}
		}
		else
		{
			dialog.keepVisible = false;
			if(dialog.self.isAlwaysOnTopSupported())
			{
				dialog.self.setAlwaysOnTop(false);
			}
		}
	}
}
