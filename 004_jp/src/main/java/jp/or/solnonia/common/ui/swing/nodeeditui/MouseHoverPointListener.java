/*
 * Stores the mouse position, relative to the attached component, in the detail view's
 * resizeGripPoint. This happens each time the pointer enters or leaves that component.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * マウスが領域に出入りしたときにポイント位置を記録するリスナー。
 */
final class MouseHoverPointListener extends MouseAdapter {
    private TWMNodeDetailView detailView;

    MouseHoverPointListener(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        detailView.resizeGripPoint = new Point(e.getPoint());
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        detailView.resizeGripPoint = new Point(e.getPoint());
    }
}
