/*
 * Named Swing action that checks the view's selection first. When the selection is valid, it calls
 * the view context's deleteNode with the operation name "deleteNode" for the link from
 * getSelectedLink; otherwise it does nothing.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteNodeAction extends AbstractAction
{
	private static final long serialVersionUID = 9173946146746213781L;
	
	private TreeEditController owner = null;	
	
	DeleteNodeAction(TreeEditController o, String name)
	{
		super(name);
		
		owner = o;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		if (owner.view.isSelectionValid() == false) return;
		
		owner.view.getContext().deleteNode("deleteNode", owner.view.getSelectedLink(), null, true);
	}
}
