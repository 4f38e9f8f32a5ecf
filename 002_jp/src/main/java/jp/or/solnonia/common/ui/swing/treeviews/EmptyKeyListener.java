/*
 * Key listener with three empty handlers; it only stores the tree view passed to its constructor.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 何も処理しないキーリスナー.
 */
final class EmptyKeyListener implements KeyListener
{		
	private TreeView tree;
	
	EmptyKeyListener(TreeView pTree) {
		tree = pTree;
	}
	
	public final void keyTyped(KeyEvent e) {}	
	public final void keyReleased(KeyEvent e) {}
	public final void keyPressed(KeyEvent e) {}
}
