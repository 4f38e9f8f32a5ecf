/*
 * Refreshes the file menu's item states each time it opens. The open, save and export items need
 * an active frame, and export also needs the license check to pass. Deselect and cancel only log.
 */
package com.solnonia.s4s;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import jp.or.solnonia.common.core.AppEnv;

/**
 * メニューイベントリスナ
 */
final class MenuStateListener implements MenuListener {
    private S4SApp app;
    private JMenuItem openItem, saveItem, exportItem;
    private Action action;
    MenuStateListener(S4SApp app, JMenuItem openItem, Action action, JMenuItem saveItem, JMenuItem exportItem){
        this.app = app;
        this.openItem = openItem;
        this.action = action;
        this.saveItem = saveItem;
        this.exportItem = exportItem;
    }
    @Override
    public final void menuSelected(MenuEvent event) {
        final boolean hasFrame = app.activeFrame != null;
        openItem.setEnabled(hasFrame);
        // The action is enabled even when no frame is open.
        action.setEnabled(true);
        saveItem.setEnabled(hasFrame);
        // The license is checked again at every opening, so export follows the current result.
        final boolean flag = AppEnv.checkLicense((byte) 70);
        exportItem.setEnabled(hasFrame && flag);
    }
    @Override
    public final void menuDeselected(MenuEvent event) {
        AppEnv.logAtLevel("File deselected", 1);
    }
    @Override
    public final void menuCanceled(MenuEvent event) {
        AppEnv.logAtLevel("File canceled", 1);
    }
}
