/*
 * When the start-date editor's text field gains focus, this queues a StartDateSelectTask with
 * EventQueue.invokeLater, so the selection happens after the focus event is handled. That task
 * reads pattern and editor.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.EventQueue;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JSpinner;

/**
 * 開始日にフォーカスが得られたら日を選択するリスナー
 */
final class StartDateFocusListener extends FocusAdapter {
    final String pattern;
    final JSpinner.DateEditor editor;
    StartDateFocusListener(String dateFormat, JSpinner.DateEditor editor) {
        this.pattern = dateFormat;
        this.editor = editor;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        EventQueue.invokeLater(new StartDateSelectTask(this));
    }
}
