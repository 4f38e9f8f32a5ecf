/*
 * Shows the title scroll pane's vertical scrollbar as needed while the source checkbox is checked.
 * When it is unchecked the scrollbar is never shown, even if the text overflows.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.JCheckBox;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * チェックボックスの状態に応じて表題欄の縦スクロールバーの表示方針を切り替えるリスナー。
 */
final class VerticalScrollPolicyListener implements ChangeListener {
    private NodeEditDialog editor;

    VerticalScrollPolicyListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // The event source must be a JCheckBox, or the cast throws ClassCastException.
        JCheckBox chk = (JCheckBox)(e.getSource());
        if (chk.isSelected()) {
            editor.nameScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            editor.nameScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
    }
}
