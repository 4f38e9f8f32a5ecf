/*
 * Implements FocusListener with empty methods, so registering it has no effect when focus is
 * gained or lost.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * 何も処理しないフォーカスリスナー。
 */
final class NoOpFocusListener implements FocusListener {
    @Override
    public final void focusLost(FocusEvent e) {
    }

    @Override
    public final void focusGained(FocusEvent e) {
    }
}
