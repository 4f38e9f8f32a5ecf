/*
 * Recomputes the enabled state of File menu entries every time the menu opens, so they track
 * whether the application has an active frame at that moment. Print, open-parent-folder and Save
 * As depend on app.activeFrame being non-null, and Save As also needs
 * AppEnvironment.validateLicense to pass. Deselecting or cancelling the menu only writes a debug
 * log line at level 1.
 */
package com.solnonia.s4s;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import jp.or.solnonia.common.system.AppEnvironment;

final class FileMenuStateListener implements MenuListener {
    
    @Override
    public final void menuSelected(MenuEvent evt) {
        final boolean enabled = (this.app.activeFrame != null);
        this.printItem.setEnabled(enabled);
        // The Save action is enabled even when no frame is open.
        this.saveAction.setEnabled(true);
        this.parentFolderItem.setEnabled(enabled);
        final boolean edition = AppEnvironment.validateLicense((byte) 70);
        // Save As needs both an open frame and a passing license check; with no frame it stays
        // disabled whatever the check returns.
        this.saveAsItem.setEnabled(enabled && edition);
    }
    
    @Override
    public final void menuDeselected(MenuEvent evt) {
        AppEnvironment.logDebug("File deselected", 1);
    }
    
    @Override
    public final void menuCanceled(MenuEvent evt) {
        AppEnvironment.logDebug("File canceled", 1);
    }
    
    private S4SApp app;
    
    private JMenuItem printItem;
    
    private Action saveAction;
    
    private JMenuItem parentFolderItem;
    
    private JMenuItem saveAsItem;
    
    FileMenuStateListener(S4SApp app, JMenuItem printItem,
                          Action saveAction, JMenuItem parentFolderItem, JMenuItem saveAsItem) {
        this.app = app;
        this.printItem = printItem;
        this.saveAction = saveAction;
        this.parentFolderItem = parentFolderItem;
        this.saveAsItem = saveAsItem;
    }
}
