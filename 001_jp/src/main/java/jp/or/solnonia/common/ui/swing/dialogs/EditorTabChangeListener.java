/*
 * Keeps the visual and standard body editors in step when the tab selection changes, comparing the
 * new index with the dialog's remembered selectedTabIndex. Moving to the visual tab always copies
 * standard content to visual. Moving to the standard tab copies back only for HTML nodes. The
 * remembered index is updated afterwards, so repeated events for the same tab cause no sync.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;

/**
 * Swingタブ上での切り替えイベント。
 * ここにて、同期処理が走る
 *
 */
final class EditorTabChangeListener implements ChangeListener {
    private NodeEditDialog editor;

    
    EditorTabChangeListener(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Changeするようであれば同期処理を行う。
        final int newTabIndex = editor.editorTabs.getSelectedIndex();
        // indexOfComponent returns -1 when the component is not a tab; a non-negative newTabIndex
        // then never matches that branch.
        final int jfxViewIndex = editor.editorTabs.indexOfComponent(editor.visualEditor);
        final int swingViewIndex = editor.editorTabs.indexOfComponent(editor.standardEditorScroll);
        
        // getSelectedIndex gives -1 when no tab is selected; such events are ignored and
        // selectedTabIndex stays as it was.
        if (newTabIndex >= 0) {
            if (newTabIndex == jfxViewIndex) {
                // JavaFXビュー選択
                Logger.log("Tab: visualEditor selected.", 1);
                // 切り替わった場合は同期。
                if (jfxViewIndex != editor.selectedTabIndex) {
                    // ここで同期。
                    Logger.log("Tab: changed and will sync content on swing to jfx.", 1);
                    editor.syncStandardToVisual();
                }
                
            }
            if (newTabIndex == swingViewIndex) {
                // Swingテキストビュー選択
                Logger.log("Tab: standardEditor selected.", 1);
                
                // NOTE: HTMLノードの場合のみ同期処理へ
                if (swingViewIndex != editor.selectedTabIndex && NodeEditDialog.isHtmlNode(editor.getNode())) {
                    Logger.log("Tab: changed and will sync content on jfx to swing.", 1);
                    editor.syncVisualToStandard();
                }
            }
            
            // 前回選択値を保持する
            editor.selectedTabIndex = newTabIndex;
        }

        
    }
}
