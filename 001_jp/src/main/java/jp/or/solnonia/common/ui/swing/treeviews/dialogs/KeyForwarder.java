/*
 * Sends each key press it hears to GuiUtils.handleEscape, targeting the owning SearchDialog's
 * keyTarget as read at the time of the event.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

/**
 * キーボードイベントを転送するアダプタクラスです。
 * 
 */
final class KeyForwarder extends KeyAdapter {

	private SearchDialog owner;

	KeyForwarder(SearchDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		GuiUtils.handleEscape(owner.keyTarget, e);
	}
}
