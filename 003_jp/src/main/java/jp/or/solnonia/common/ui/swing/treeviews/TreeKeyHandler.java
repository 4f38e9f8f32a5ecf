/*
 * Key listener that forwards every key press, with the frame's command map, to
 * KeyActions.dispatch.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.support.KeyActions;

final class TreeKeyHandler extends KeyAdapter
{
	private TreeInternalFrame frame;

	TreeKeyHandler(final TreeInternalFrame parent)
	{
		this.frame = parent;
	}

	@Override
	public final void keyPressed(KeyEvent e)
	{
		KeyActions.dispatch(frame.commandMap, e);
	}
}
