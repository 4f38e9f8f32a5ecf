/*
 * On each resize event, sets the body editor's width to the visible width of bodyScrollPane's
 * viewport while keeping its current height.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * 本文欄のサイズ変更イベントを処理するリスナー。
 * 本文欄の幅をスクロールビュー内の可視領域の幅に合わせる。
 */
final class ViewportResizeListener extends ComponentAdapter {
    private NodeEditDialog editor;

    ViewportResizeListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void componentResized(ComponentEvent e) {
        Dimension size = editor.bodyScrollPane.getViewport().getVisibleRect().getSize();
        // Example: a visible area of 480x300 and an editor height of 900 give an editor size of
        // 480x900.
        editor.bodyEditor.setSize(size.width, editor.bodyEditor.getHeight());
    }
}
