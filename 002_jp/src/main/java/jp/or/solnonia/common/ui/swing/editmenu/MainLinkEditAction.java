/*
 * Shows the parent–child link dialog held by EditMenu, targeted at the selected node and placed
 * near the mouse pointer.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 親子間リンクの編集を行うアクション。 
 *
 */
final class MainLinkEditAction extends AbstractAction {

	private static final long serialVersionUID = -3190075671374353959L;

	/** アクションの構築。アクション名を指定。 */
	MainLinkEditAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	/** アクション実行メソッド */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The dialog is shared and reconfigured on each run. Because it is made modal before
		// setVisible, that call blocks until the dialog closes.
		if (owner.treeView.currentNode != null) {
			
			owner.dialog.setModal(true);
			owner.dialog.setTargetNode(owner.treeView.getSelectedNode());
			owner.dialog.setTreeView(owner.treeView);
			Point p = MouseInfo.getPointerInfo().getLocation();
			// The pointer's screen position is converted into tree coordinates before placing the
			// dialog.
			p = owner.treeView.toTreePoint(p);
			owner.dialog.setLocation(p);
			owner.dialog.setVisible(true);
		}
	}
	
	/** 本アクションの制御対象のクラス */
	private EditMenu owner = null;

}
