/*
 * Runs when the pane's hold timer fires after a held press, stopping the timer and focusing the
 * hovered element in the tree if there is one.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HoldTimerListener implements ActionListener {
	private TWMSchedulePane owner;

	HoldTimerListener(TWMSchedulePane owner)
    {
    	this.owner =owner;
    }

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (owner.holdTimer.isRunning()) {
			owner.holdTimer.stop();
			owner.scrollToElement();
		}
	}
}
