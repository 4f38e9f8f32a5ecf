/*
 * Opens the property editor for the arrow link of the view's reference-link element. On first use
 * it creates the shared ArrowLinkEditDialog in the owning menus. It then records an undo step
 * named editArrowLink for that element and passes the element's link to an ArrowLinkEditCallback,
 * which fills and shows the dialog. A missing element or link only produces a debug log entry.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.NodeVisitor;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.nodeeditui.ArrowLinkEditDialog;
import jp.or.solnonia.common.util.treemodel.NodeLink;

final class EditArrowLinkAction extends AbstractAction
{
	private static final long serialVersionUID = 91736146749213781L;

	/**
	 * Package-visible so ArrowLinkEditCallback can read the view and reach the dialog through
	 * owner.
	 */
	final TWMUIViewIntf targetView;

	final ArrowLinkMenus owner;

	EditArrowLinkAction(final ArrowLinkMenus owner, final String name, final TWMUIViewIntf view)
	{
		super(name);
		this.owner = owner;
		this.targetView = view;
	}

	public final void actionPerformed(final ActionEvent e)
	{
		if (this.owner.arrowLinkEditor == null)
		{
			this.owner.arrowLinkEditor = new ArrowLinkEditDialog();
		}

		TWMUIViewIntf view = this.targetView;

		// A new callback is made on each invocation; it reads the dialog field at visit time,
		// after the lazy creation above.
		NodeVisitor propVisitor = new ArrowLinkEditCallback(this);

		// Edits the link of getRefLinkElement, whereas the other actions use getNextElem.
		TWMUIViewTreeElemIntf sourceNode = view.getRefLinkElement();

		if (sourceNode != null)
		{
			view.getUndoManager().execute("editArrowLink", sourceNode, null, false, "edit arrow-link property.", true);

			NodeLink l = sourceNode.getNodeData();
			if (l == null)
			{
				AppEnvironment.logDebug("ArrowEditPopup: Can't detect target link.", 1);
				return;
			}
			propVisitor.visit(l);
		}
		else
		{
			AppEnvironment.logDebug("#!! ArrowEditPopup: Can't detect target node.", 1);
		}
	}

}
