/*
 * Highlights the day digits of the start-date field. With the pattern yyyy/MM/dd HH:mm,
 * lastIndexOf("dd") is 8, so the text from 8 up to 10 is selected.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * 日付入力欄の日を選択
 *
 */
final class StartDateSelectTask implements Runnable {
    private StartDateFocusListener source;
    StartDateSelectTask(StartDateFocusListener source) {
        this.source = source;
    }
    @Override
    public final void run() {
        int last = source.pattern.lastIndexOf("dd");
        source.editor.getTextField().select(last, last + 2);
    }
}
