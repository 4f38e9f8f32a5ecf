/*
 * Moves the detail view window while the mouse is dragged over it, shifting the window's location
 * by the pointer's offset from a stored reference point.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

// move window
final class DetailViewDragListener extends MouseMotionAdapter
{
    private TWMNodeDetailView detailView;

    DetailViewDragListener(final TWMNodeDetailView __detailView)
    {
        this.detailView = __detailView;
    }

    @Override
    public final void mouseDragged(final MouseEvent e)
    {
        final Point p = e.getPoint();
        int dx = 0;
        int dy = 0;
        // On the first drag no reference exists yet, so the offset stays zero and the current
        // point is stored; with a stored point of (10,10), a drag to (15,12) moves the window by
        // (5,2).
        if (this.detailView.prevPoint != null)
        {
            dx = p.x - this.detailView.prevPoint.x;
            dy = p.y - this.detailView.prevPoint.y;
        }
        else
        {
            this.detailView.prevPoint = new Point(p);
        }
        final Point prev;
        (prev = new Point(this.detailView.self.getLocation()))
                .translate(dx, dy);
        this.detailView.self.setLocation(prev);
    }
}
