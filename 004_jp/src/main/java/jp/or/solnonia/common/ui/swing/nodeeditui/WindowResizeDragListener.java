/*
 * Resizes the detail view's window as the pointer is dragged, using the pointer's screen position
 * as the bottom-right corner and keeping the top-left corner fixed.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * ドラッグ位置に合わせてウィンドウサイズを変更するリスナー。
 */
final class WindowResizeDragListener extends MouseMotionAdapter {
    private TWMNodeDetailView detailView;

    WindowResizeDragListener(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        Point nPos = e.getLocationOnScreen();
        Point pPos = detailView.self.getLocationOnScreen();
        // Example: window at (200,150) and pointer at (650,500) give a size of 450x350.
        int nWidth = nPos.x - pPos.x;
        int nHeight = nPos.y - pPos.y;
        // If either side would be under 100 the drag is ignored. A pointer at (280,500) gives a
        // width of 80, so the size does not change.
        if (nWidth < 100 || nHeight < 100) {
            return;
        } else {
            detailView.self.setSize(nWidth, nHeight);
        }
    }
}
