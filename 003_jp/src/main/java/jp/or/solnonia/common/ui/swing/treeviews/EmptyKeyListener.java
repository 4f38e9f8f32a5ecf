/*
 * Key listener whose three callbacks are empty, so registering it adds a listener that ignores
 * every key event; the tree view passed in is only stored.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EmptyKeyListener implements KeyListener
{
	private TreeViewComponent treeView;

	EmptyKeyListener(final TreeViewComponent tn)
	{
		this.treeView = tn;
	}

	@Override
	public final void keyTyped(KeyEvent e)
	{
		// ダミーリスナ
	}

	@Override
	public final void keyReleased(KeyEvent e)
	{
		// ダミーリスナ
	}

	@Override
	public final void keyPressed(KeyEvent e)
	{
		// ダミーリスナ
	}
}
