/*
 * Switches the title editor's vertical scrollbar to show as needed while the checkbox is selected,
 * and to never show when it is cleared.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * スクロールバーチェックリスナ。
 * スクロールバーの表示/非表示を切り替える。
 *
 */
final class ScrollBarToggleListener implements ChangeListener {
    private NodeEditDialog editor;

    
    ScrollBarToggleListener(NodeEditDialog r) {
        editor = r;
    }

    public final void stateChanged(ChangeEvent e) {
        // The event source must be a JCheckBox, or this cast throws ClassCastException.
        JCheckBox sender = (JCheckBox) e.getSource();
        if (sender.isSelected()) {
            editor.nodeNameScroll.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            editor.nodeNameScroll.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
    }
}
