/*
 * Runnable that centers the tree view on the current node's view element, repaints it, then
 * refocuses the focused element with both option flags false; a null current node would throw.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

/**
 * コンポーネント最大化後に表示位置とフォーカスを整えるクラス
 * 
 */
final class ComponentMaximizer implements Runnable {

	private TWMTreeViewComponent component = null;
	
	ComponentMaximizer(final TWMTreeViewComponent component) {
		this.component = component;
	}
	
	@Override
	public void run() {
		AppEnvironment.logDebug("Componnt Maximized...",1);
		component.centerOnElement(
				component.getCurrentNode().getViewElement(), true);
		component.repaint();
		component.focusElementWithOptions(
				component.getFocusedElement(), false, false);
	}
}
