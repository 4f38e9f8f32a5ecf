/*
 * Shows the parent-relation dialog that EditMenu cached from the component, bound to the hovered
 * element and the tree view and placed near the mouse pointer. Nothing is shown while no element
 * is hovered.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ParentRelationAction extends AbstractAction {
	private static final long serialVersionUID = -3190075671374353959L;

	private EditMenu owner = null;

	ParentRelationAction(EditMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if(null!=owner.component.hoveredElement){
			owner.nodeEditor.setModal(true);
			owner.nodeEditor.setElement(owner.component.hoveredElement);
			owner.nodeEditor.setTreeView(owner.component);
			// The pointer's screen position is passed through the component's toLocal before it is
			// used to place the dialog.
			Point ctxMenuLoc=MouseInfo.getPointerInfo().getLocation();
			Point menuPosition = owner.component.toLocal(ctxMenuLoc);
			owner.nodeEditor.setLocation(menuPosition);
			owner.nodeEditor.setVisible(true);
		}
	}
}
