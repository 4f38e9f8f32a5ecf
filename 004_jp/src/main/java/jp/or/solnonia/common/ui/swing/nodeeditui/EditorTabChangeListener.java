/*
 * Keeps the plain body tab and the visual HTML tab in step as the user switches between them.
 * Moving to the visual tab pushes the body text into it. Moving back fetches the visual content,
 * but only for HTML nodes. activeTabIndex holds the previous selection, so only a real switch
 * triggers a sync.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * テキストエディタのタブ変更イベントを処理するリスナー。
 * テキスト編集サイドとHTML編集サイドとの内容の同期を行う。
 */
final class EditorTabChangeListener implements ChangeListener {
    private NodeEditDialog editor;

    EditorTabChangeListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        int idx = editor.editorTabs.getSelectedIndex();
        // indexOfComponent returns -1 for a component that is not a tab. A -1 here can never equal
        // a valid selection.
        int visualIdx = editor.editorTabs.indexOfComponent(editor.visualEditor);
        int normalIdx = editor.editorTabs.indexOfComponent(editor.bodyScrollPane);

        // getSelectedIndex gives -1 when no tab is selected. Returning here also leaves
        // activeTabIndex as it was.
        if (idx < 0) {
            return;
        }

        // HTML表示モードへのタブ移動
        if (idx == visualIdx) {
            AppEnvironment.logDebug("Tab: visualEditor selected.", 1);
            // from Standard
            if (visualIdx != editor.activeTabIndex) {
                AppEnvironment.logDebug("Tab: changed and will sync content on swing to jfx.", 1);
                // Example: with the body at index 0 and the visual editor at 1, switching 0 to 1
                // finds 1 != 0 and pushes the text.
                editor.pushTextToVisual();
            }
        }
        // 本文編集(Swing)モードへのタブ移動
        if (idx == normalIdx) {
            AppEnvironment.logDebug("Tab: standardEditor selected.", 1);
            // from HTML
            if (normalIdx != editor.activeTabIndex && NodeEditDialog.isHtmlNode(editor.getTreeElement())) {
                AppEnvironment.logDebug("Tab: changed and will sync content on jfx to swing.", 1);
                editor.fetchVisualContent();
            }
        }

        // This update comes after both checks, so each check compares against the tab that was
        // showing before this event.
        editor.activeTabIndex = idx;
    }
}
