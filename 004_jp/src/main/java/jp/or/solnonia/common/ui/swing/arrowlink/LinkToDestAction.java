/*
 * Moves focus to the far end of the arrow link at the view's next element. It follows that
 * element's link to its target node, takes the node's view element, focuses it, scrolls it into
 * view and repaints. With no next element it returns without change.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class LinkToDestAction extends AbstractAction
{
	private static final long serialVersionUID = 91736146746513781L;

	private TWMUIViewIntf targetView;

	LinkToDestAction(final ArrowLinkMenus amenus, final String name, final TWMUIViewIntf view)
	{
		super(name);

		this.targetView = view;
	}

	public final void actionPerformed(final ActionEvent e)
	{
		TWMUIViewIntf view = this.targetView;

		TWMUIViewTreeElemIntf source = view.getNextElem();

		if (source == null)
		{
			return;
		}

		NodeLink l = source.getNodeData();
		TWMNode destinationNode = l.getLinkTarget();
		TWMUIViewTreeElemIntf dest = destinationNode.getViewElement();

		// Focus comes first, then scrolling, then the repaint, so the redraw shows the new focus
		// at its scrolled position.
		view.focusOnElement(dest);
		view.scrollIntoView(dest);
		view.repaint();
	}

}
