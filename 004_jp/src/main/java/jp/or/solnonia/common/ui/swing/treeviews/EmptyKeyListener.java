/*
 * KeyListener whose three callbacks do nothing, for places that need a listener object but no key
 * handling.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 空実装のキーハンドラ
 * 
 */
final class EmptyKeyListener implements KeyListener {
	@Override
	public void keyTyped(final KeyEvent e) {
		/* EMPTY */
	}
	@Override
	public void keyPressed(final KeyEvent e) {
		/* EMPTY */
	}
	@Override
	public void keyReleased(final KeyEvent e) {
		/* EMPTY */
	}
}
