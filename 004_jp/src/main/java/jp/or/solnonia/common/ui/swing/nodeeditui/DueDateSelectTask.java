/*
 * Highlights the day digits of the due-date field. With the pattern yyyy/MM/dd HH:mm,
 * lastIndexOf("dd") is 8, so characters 8 to 9 are selected.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * 日付入力欄の日を選択
 *
 */
final class DueDateSelectTask implements Runnable {
    private DueDateFocusListener source;
    DueDateSelectTask(DueDateFocusListener source) {
        this.source = source;
    }
    @Override
    public final void run() {
        int last = source.pattern.lastIndexOf("dd");
        source.editor.getTextField().select(last, last + 2);
    }
}
