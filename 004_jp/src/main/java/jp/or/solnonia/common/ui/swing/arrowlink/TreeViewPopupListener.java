/*
 * Manages the tree view while its popup menu is open. On opening, it suppresses the view, stops
 * its mini animation and disables the map controller. It then hit-tests at the menu's location: a
 * hit disables the whole menu. Otherwise the menu is enabled and, when an element is hovered, the
 * NodeEdit, MapEdit and NodeOp menus refresh their items into it. On closing, it lifts the
 * suppression, resets the panel cursor and enables four editing actions again. Cancel does
 * nothing.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import javax.swing.Action;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.cursor.Cursors;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.serializers.ViewTreeElemHolder;

final class TreeViewPopupListener implements PopupMenuListener
{
	private TWMTreeViewComponent treeView;
	private ArrowLinkMenus owner;

	TreeViewPopupListener(final ArrowLinkMenus owner, final TWMTreeViewComponent view)
	{
		super();
		this.owner = owner;
		this.treeView = view;
	}

	public final void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		AppEnvironment.logDebug("will call miniTBXanimStop()", 1);

		this.treeView.setSuppressed(true);
		this.treeView.stopMiniAnimation();

		TreeViewController controller = this.treeView.mapController;

		controller.enabled = false;

		// The menu is disabled when it opens over a sticky note.
		ViewTreeElemHolder holder = controller.hitTest("Main,Stickey", controller.toContentPoint(
				this.owner.treeViewMenu.getLocation()));

		// The menu's location is converted with toContentPoint before the hit test, so an element
		// found there means the popup opened over it.
		TWMUIViewTreeElemIntf sourceNode = holder.element;
		if (sourceNode != null)
		{
			this.owner.treeViewMenu.setEnabled(false);
			return;
		}
		this.owner.treeViewMenu.setEnabled(true);

		// Without a hovered element, the three menus are not refreshed into the popup.
		if (this.treeView.hoveredElement != null)
		{
			this.treeView.getMenus().getMenu("NodeEdit").refresh(this.owner.treeViewMenu);
			this.treeView.getMenus().getMenu("MapEdit").refresh(this.owner.treeViewMenu);
			this.treeView.getMenus().getMenu("NodeOp").refresh(this.owner.treeViewMenu);
		}
	}

	public final void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{

		this.treeView.setSuppressed(false);

		this.treeView.mapController.panel.setCursor(Cursors.DEFAULT);

		AppEnvironment.logDebug("popupMenuWillBecomeInvisible()", 1);

		// These four actions are enabled on every close, whatever state they had while the menu
		// was open.
		Action a = this.treeView.getMenus().findAction("deleteAction");
		a.setEnabled(true);

		a = this.treeView.getMenus().findAction("deleteAllChildAction");
		a.setEnabled(true);

		a = this.treeView.getMenus().findAction("thinOutAction");
		a.setEnabled(true);

		a = this.treeView.getMenus().findAction("insertParentAction");
		a.setEnabled(true);

	}

	public final void popupMenuCanceled(PopupMenuEvent e)
	{

	}

}
