/*
 * Swing action that, on each trigger, tells the owning controller's view to close its window, with
 * no selection check.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseWindowAction extends AbstractAction
{
	private TreeEditController owner = null;	
	
	CloseWindowAction(TreeEditController o)
	{
		super();
		
		owner = o;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		owner.view.closeWindow();
	}
}
