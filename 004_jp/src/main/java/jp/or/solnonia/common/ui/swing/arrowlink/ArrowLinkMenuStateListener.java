/*
 * Enables or disables the create, remove and edit actions of an ArrowLinkMenus each time its popup
 * is about to appear. In an interactive view with exactly two selected elements, it checks the
 * first element the selection set yields. Otherwise it checks the view's next element and that
 * element's link. A virtual node, or a missing element or link, disables all three actions, and
 * any other case enables all three. The close and cancel callbacks do nothing.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.util.Iterator;
import java.util.Set;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.SelectionModel;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class ArrowLinkMenuStateListener implements PopupMenuListener
{
	private TWMUIViewIntf targetView;

	private ArrowLinkMenus owner;

	ArrowLinkMenuStateListener(final ArrowLinkMenus owner, final TWMUIViewIntf view)
	{
		super();
		this.owner = owner;
		this.targetView = view;
	}

	public final void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		TreeViewController decorator = this.targetView.getMapController();

		SelectionModel model = decorator.selection;

		// This two-element test matches the one CreateArrowLinkAction applies before it creates a
		// link.
		if (this.targetView.isInteractive() && model != null && model.getSelectedCount() == 2)
		{
			Set<TWMUIViewTreeElemIntf> selected = model.getSelected();

			if (selected.isEmpty())
			{
				return;
			}

			Iterator<TWMUIViewTreeElemIntf> it = selected.iterator();

			// Start and end follow the iteration order of the set that getSelected returns.
			TWMUIViewTreeElemIntf src = it.next();
			TWMUIViewTreeElemIntf dst = it.next();

			AppEnvironment.logDebug(((TWMNode) src.getUserObject()).getName() + " -> "
					+ ((TWMNode) dst.getUserObject()).getName(), 1);

			// Only the start node is checked for being virtual; dst is used for the debug log
			// alone.
			if (DataDirNode.isVirtualNode((TWMNode) src.getUserObject()))
			{
				AppEnvironment.debugLog("arrowLinkEdit disabled: the selected start node is virtual.");
				this.owner.createLinkAction.setEnabled(false);
				this.owner.removeLinkAction.setEnabled(false);
				this.owner.editLinkAction.setEnabled(false);
				return;
			}
		}
		else
		{
			TWMUIViewTreeElemIntf sourceNode = this.targetView.getNextElem();
			// A null element yields a null link, so the condition below handles both cases the
			// same way.
			NodeLink l = sourceNode == null ? null : sourceNode.getNodeData();

			if (sourceNode == null
					|| l == null
					|| DataDirNode.isVirtualNode((TWMNode) sourceNode.getUserObject()))
			{
				AppEnvironment.debugLog("arrowLinkEdit disabled: the selected node is virtual.");
				this.owner.createLinkAction.setEnabled(false);
				this.owner.removeLinkAction.setEnabled(false);
				this.owner.editLinkAction.setEnabled(false);
				return;
			}
		}

		// Reached from the two-selection branch when the start node is not virtual. Also reached
		// from the other branch when an element with a link exists and is not virtual.
		this.owner.createLinkAction.setEnabled(true);
		this.owner.removeLinkAction.setEnabled(true);
		this.owner.editLinkAction.setEnabled(true);
	}

	public final void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	public final void popupMenuCanceled(PopupMenuEvent e)
	{
	}
}
