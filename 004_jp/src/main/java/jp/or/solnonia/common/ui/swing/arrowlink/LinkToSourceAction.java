/*
 * Focuses the view's next element itself as the start of the arrow link, scrolls it into view and
 * repaints. With no next element it does nothing.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

final class LinkToSourceAction extends AbstractAction
{
	private static final long serialVersionUID = 91736846746513781L;

	private TWMUIViewIntf targetView;

	LinkToSourceAction(final ArrowLinkMenus amenus, final String name, final TWMUIViewIntf view)
	{
		super(name);

		this.targetView = view;
	}

	public final void actionPerformed(final ActionEvent e)
	{
		TWMUIViewIntf view = this.targetView;

		// Unlike LinkToDestAction, no link is followed: the element returned here is itself the
		// focus target.
		TWMUIViewTreeElemIntf source = view.getNextElem();

		if (source == null)
		{
			return;
		}

		view.focusOnElement(source);
		view.scrollIntoView(source);
		view.repaint();
	}

}
