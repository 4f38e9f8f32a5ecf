/*
 * Runs the view's "pasteNode" action on the view's current selection when the paste icon is
 * clicked. MiniToolBox shows this icon only while the selected node is a normal, non-virtual node.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * PasteNode listener.
 */
final class PasteNodeListener extends MouseAdapter {

	/**
	 * ToolBox
	 */
	private MiniToolBox toolBox = null;

	/**
	 * Constructor
	 * 
	 * @param _ttx
	 *            ToolBox
	 */
	PasteNodeListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * PasteNode
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			ActionManager am = toolBox.view.getActionManager();
			am.execute("pasteNode", toolBox.view.getCurrentSelection(), null, false);
		}
	}

}
