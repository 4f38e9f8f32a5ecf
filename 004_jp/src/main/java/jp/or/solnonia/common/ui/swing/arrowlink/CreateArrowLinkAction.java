/*
 * Creates an arrow link between the two selected elements of the view when the action fires. It
 * requires an interactive view and a selection model holding exactly two elements, and otherwise
 * does nothing. The first element the selection set yields becomes the source and the second
 * becomes the destination. ArrowLinkHelper performs the creation.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.ArrowLinkHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.SelectionModel;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

final class CreateArrowLinkAction extends AbstractAction
{
	private static final long serialVersionUID = 1917336146746213781L;

	private TWMUIViewIntf targetView;

	/**
	 * The ArrowLinkMenus argument is not stored.
	 */
	CreateArrowLinkAction(final ArrowLinkMenus amenus, final String name, final TWMUIViewIntf view)
	{
		super(name);

		this.targetView = view;
	}

	public final void actionPerformed(final ActionEvent e)
	{
		TreeViewController decorator = this.targetView.getMapController();

		SelectionModel model = decorator.selection;

		// A link needs exactly two selected elements: source and destination.
		if (!this.targetView.isInteractive() || model == null || model.getSelectedCount() != 2)
		{
			return;
		}

		Set<TWMUIViewTreeElemIntf> selected = model.getSelected();
		// The two next calls below would throw NoSuchElementException on an empty set, so this
		// returns first.
		if (selected.isEmpty())
		{
			return;
		}

		Iterator<TWMUIViewTreeElemIntf> i = selected.iterator();

		TWMUIViewTreeElemIntf src = i.next();
		TWMUIViewTreeElemIntf dst = i.next();

		ArrowLinkHelper.createArrowLink(this.targetView, src, dst);
	}

}
