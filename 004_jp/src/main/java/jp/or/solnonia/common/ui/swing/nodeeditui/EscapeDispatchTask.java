/*
 * Calls onEscapeKeyHit on the detail view held by its EscapeForwardKeyAdapter, reading that field
 * when it runs.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * 詳細ビューのEscape処理を呼び出すタスク。
 */
final class EscapeDispatchTask implements Runnable {
    private EscapeForwardKeyAdapter adapter;

    EscapeDispatchTask(EscapeForwardKeyAdapter ad) {
        this.adapter = ad;
    }
    @Override
    public final void run() {
        adapter.detailView.onEscapeKeyHit();
    }
}
