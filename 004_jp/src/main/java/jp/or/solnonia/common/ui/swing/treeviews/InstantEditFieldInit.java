/*
 * Runnable that finishes setting up the tree view's edit field. When an internal frame exists, it
 * attaches the panel to that frame and leaves the field hidden. Otherwise it removes the field
 * from the panel and sets the component's reference to null, so later users must check for null.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JPanel;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * スレッドから呼び出されるインスタント編集フィールドの初期化処理
 * 
 */
final class InstantEditFieldInit implements Runnable {

	private JPanel panel = null;
	private TWMTreeViewComponent component = null;
	
	InstantEditFieldInit(final TWMTreeViewComponent comp,
			final JPanel panel) {
		this.component = comp;
		this.panel = panel;
	}
	
	@Override
	public void run() {
		/* フレームが無い場合は編集フィールドを破棄する */
		if (component.internalFrame != null) {
			component.editField.setTreeView(component.selfComponent);
			component.internalFrame.add(panel);
			component.editField.setLocation(0,0);
			panel.setLocation(0, 0);
			AppEnvironment.logDebug("*** InstantEditField Initialized.",1);
			// Only with a focused element is the grandparent repainted and the field repositioned;
			// this needs two parent levels above the component.
			if (component.getFocusedElement() != null) {
				component.getParent().getParent().repaint();
				component.editField.updateLocation();
			} 
			component.editField.setVisible(false);
		} else {
			panel.remove(component.editField);
			component.editField = null;
		}
	}
}
