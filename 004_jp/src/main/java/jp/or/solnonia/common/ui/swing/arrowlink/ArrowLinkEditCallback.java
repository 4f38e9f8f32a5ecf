/*
 * Opens the shared arrow-link editor dialog for one link. It reaches the dialog through the owning
 * EditArrowLinkAction and its ArrowLinkMenus, makes it modal, loads the link, places it from the
 * mouse pointer and then shows it.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

import jp.or.solnonia.common.ui.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.NodeLink;

final class ArrowLinkEditCallback implements NodeVisitor
{
	private EditArrowLinkAction owner;

	ArrowLinkEditCallback(final EditArrowLinkAction owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void visit(final NodeLink link)
	{
		// Modal

		this.owner.owner.arrowLinkEditor.setModal(true);

		this.owner.owner.arrowLinkEditor.setNode(link);

		// Open the editor at the mouse pointer position.
		PointerInfo pi = MouseInfo.getPointerInfo();
		Point p = pi.getLocation();

		// MouseInfo reports screen coordinates, so the target view's toLocal converts them before
		// the editor is placed.
		p = this.owner.targetView.toLocal(p);
		this.owner.owner.arrowLinkEditor.setLocation(p);

		// Shown last, after the node and location are set, so the dialog opens already filled and
		// placed.
		this.owner.owner.arrowLinkEditor.setVisible(true);
	}
}
