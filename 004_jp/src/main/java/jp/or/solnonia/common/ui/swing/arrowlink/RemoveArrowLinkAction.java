/*
 * Removes the arrow link held by the view's next element. It records an undo step named editNode
 * for the element, then tells the element's node to drop the link that points to the link's
 * target. With no next element nothing happens.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class RemoveArrowLinkAction extends AbstractAction
{
	private static final long serialVersionUID = 91736146746213781L;

	private TWMUIViewIntf targetView;

	RemoveArrowLinkAction(final ArrowLinkMenus amenus, final String name, final TWMUIViewIntf view)
	{
		super(name);

		this.targetView = view;
	}

	public final void actionPerformed(final ActionEvent e)
	{
		TWMUIViewIntf view = this.targetView;

		TWMUIViewTreeElemIntf dest = view.getNextElem();

		if (dest == null)
		{
			return;
		}

		TWMNode curNode = (TWMNode) dest.getUserObject();

		view.getUndoManager().execute("editNode", dest, null, false, "delete arrow-link.", true);

		// The link to remove is identified by its target node, read from the element's link data.
		curNode.removeArrowLink(dest.getNodeData().getLinkTarget());
	}

}
