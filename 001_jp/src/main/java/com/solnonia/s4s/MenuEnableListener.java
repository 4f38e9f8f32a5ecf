package com.solnonia.s4s;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * メニュー項目の有効状態の更新処理(MenuEnableListener)
 */
final class MenuEnableListener implements MenuListener {
	/**
	 * ウィンドウ
	 */
	private S4SApp app = null;
	
	/**
	 * メニュー項目
	 */
	private JMenu menu = null;
	
	/**
	 * MenuEnableListener
	 * @param app ウィンドウ
	 * @param menu メニュー
	 */
	MenuEnableListener(S4SApp app, JMenu menu) {
		// Keeps the menu whose enabled state is recomputed every time it is selected.
		this.app = app;
		this.menu = menu;
	}
	
	/* (非 Javadoc)
	 * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
	 */
	@Override
	public final void menuSelected(MenuEvent e) {
		// 選択中のマップフレームがあるか
		boolean enabled = (this.app.activeFrame != null);
		// The menu is disabled whenever no map frame is held in activeFrame. The check runs on
		// each selection, so changes to activeFrame take effect the next time the menu opens.
		menu.setEnabled(enabled);
	}
	
	/* (非 Javadoc)
	 * @see javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
	 */
	@Override
	public final void menuDeselected(MenuEvent e) {
	}
	
	/* (非 Javadoc)
	 * @see javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
	 */
	@Override
	public final void menuCanceled(MenuEvent e) {
	}
}
