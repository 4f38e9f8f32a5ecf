/*
 * Turns input-method composition off while the tree view has focus and restores it when focus
 * leaves, only while Logger reports extended mode. The earlier composition flag is stored through
 * Logger on focus gain and read back on focus loss, so the two handlers work as a pair.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.im.InputContext;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class FocusIMEHandler extends FocusAdapter {

	private TreeViewPanel treeView;
	private TreeViewDragSupport owner;

	FocusIMEHandler(TreeViewDragSupport owner, TreeViewPanel treeView) {
		this.owner = owner;
		this.treeView = treeView;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		InputContext ctx;

		// フォーカス取得時にIMEの状態を保存して無効化する
		if(Logger.isExtendedMode()) {
			// getInputContext may return null, and then both handlers skip the IME step.
			ctx = treeView.getInputContext();
			if(ctx != null) {
				Logger.saveImeState(ctx.isCompositionEnabled());
				ctx.setCompositionEnabled(false);
			}
		}
		Logger.log("TreeViewComponent focusGained", 1);
	}

	@Override
	public final void focusLost(FocusEvent e) {
		InputContext ctx;

		// フォーカス喪失時に保存したIMEの状態に戻す
		if(Logger.isExtendedMode()) {
			ctx = treeView.getInputContext();
			if(ctx != null) {
				ctx.setCompositionEnabled(Logger.getSavedImeState());
			}
		}
	}
}
