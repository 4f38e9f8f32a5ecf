/*
 * Final step before saving. When the visual tab is active and a sync was requested, it copies the
 * visual editor's HTML into the standard editor for HTML nodes. save is then called in every case,
 * whatever the tab, the flag or the null checks decide.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import jp.or.solnonia.common.core.Logger;

/**
 * 同期終了。
 * 必要であればHTML本文をSwing側へ反映してから保存する。
 *
 */
final class FinishSyncTask implements Runnable {
    private boolean forceSync;
    private NodeEditDialog editor;
    
    
    FinishSyncTask(NodeEditDialog r, boolean forceSync) {
        editor = r;
        this.forceSync = forceSync;
    }

    public final void run() {
        boolean standardMode = editor.isStandardTabSelected();
        if (!standardMode) {
            // A null visual editor or forceSync set to false skips the copy but not the save
            // below.
            if (editor.visualEditor != null && forceSync) {
                // HTMLノードの場合のみ同期化を行う。
                if (NodeEditDialog.isHtmlNode(editor.getNode())) {
                    String html = editor.visualEditor.getEditContent();
                    if (html != null && editor.standardEditor != null) {
                        editor.standardEditor.setText(html);
                        Logger.print("HTML Content was modified: " + editor.self.visualEditor.isModified());
                    }
                }
                
            }
        }
        editor.save();
    }
}
