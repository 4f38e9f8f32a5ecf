/*
 * Prepares the schedule-view popup when it opens. It stops the view's mini animation, then sets
 * the selected state of showScheduleViewAction through ActionMenu to match whether the schedule is
 * active. Close and cancel do nothing.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import javax.swing.AbstractAction;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.ActionMenu;
import jp.or.solnonia.common.ui.swing.util.MenuRegistry;

final class ScheduleViewMenuListener implements PopupMenuListener
{

	private TWMTreeViewComponent treeView;

	ScheduleViewMenuListener(final TWMTreeViewComponent view)
	{
		super();
		this.treeView = view;
	}

	public final void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		this.treeView.stopMiniAnimation();

		MenuRegistry mr = this.treeView.getMenuManager();
		// Without a menu registry the animation is still stopped, but the selected state is left
		// unchanged.
		if (mr == null)
		{
			return;
		}
		// Cleared first and set again only when the schedule is active, so the final state is true
		// exactly when isScheduleActive returns true.
		ActionMenu.setSelectedForOwners((AbstractAction) mr.findAction("showScheduleViewAction"), false);
		if (this.treeView.isScheduleActive())
		{
			ActionMenu.setSelectedForOwners((AbstractAction) mr.findAction("showScheduleViewAction"), true);
		}

	}

	public final void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	public final void popupMenuCanceled(PopupMenuEvent e)
	{
	}

}
