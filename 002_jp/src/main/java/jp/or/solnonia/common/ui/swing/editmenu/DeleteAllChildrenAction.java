/*
 * Named Swing action that checks the view's selection first. When the selection is valid, it calls
 * the view context's deleteNode with the operation name "deleteAllChildNode" for the view's
 * currentLink field; otherwise it does nothing.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteAllChildrenAction extends AbstractAction
{
	private static final long serialVersionUID = 473946146736213983L;
	
	private TreeEditController owner = null;	
	
	DeleteAllChildrenAction(TreeEditController o, String name)
	{
		super(name);
		
		owner = o;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		if (owner.view.isSelectionValid() == false) return;
		
		owner.view.getContext().deleteNode("deleteAllChildNode", owner.view.currentLink, null, true);
	}
}
