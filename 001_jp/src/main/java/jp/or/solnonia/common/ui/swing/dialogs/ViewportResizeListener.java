/*
 * On each resize, sets the standard editor's width to the visible width of its scroll pane's
 * viewport while keeping its current height.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * サイズ変更リスナ。
 * NOTE: テキストエディタ領域をビューポートのサイズに合わせる
 *
 */
final class ViewportResizeListener extends ComponentAdapter {
    private NodeEditDialog editor;

    ViewportResizeListener(NodeEditDialog r) {
        editor = r;
    }

    public final void componentResized(ComponentEvent e) {
        Rectangle rect = editor.standardEditorScroll.getViewport().getVisibleRect();
        Dimension dims = rect.getSize();
        editor.standardEditor.setSize(dims.width, editor.standardEditor.getHeight());
    }
}
