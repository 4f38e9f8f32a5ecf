package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Each step zooms by a factor of 1.1 for a wheel notch or gesture, within a bounded step range.
 */
public class TWMPicturePreviewFrame$ZoomHandler extends MouseAdapter {
	// Bounded zoom step counter; a step that hits a bound is ignored
	private final BoundedRangeModel zoomModel = new DefaultBoundedRangeModel(0, 1, -50, 41);
	private TWMPicturePreviewFrame frame;
	public TWMPicturePreviewFrame$ZoomHandler(TWMPicturePreviewFrame frame) { super(); this.frame = frame; }
	public final void zoomLater(final Component c, final boolean expand) {
		SwingUtilities.invokeLater(() -> applyZoom(c, expand));
	}
	public void mouseWheelMoved(MouseWheelEvent mwe) {
		int notches = mwe.getWheelRotation();
        // A positive rotation (wheel toward the user) sets expand, which shrinks the image.
        boolean expand = (notches > 0)? true: false;

        this.applyZoom(mwe.getComponent(), expand);
    }

	private void applyZoom(final Component c, final boolean expand) {
		this.frame.resetNoOpIntervalCount();
		// The value spans -50..40 (maximum 41 minus extent 1). At a bound, setValue clamps, the
		// value stays the same and the step is dropped.
		int oval = zoomModel.getValue();
		int nval = oval + 1 * (expand ? -1 : 1);
		zoomModel.setValue(nval);
		if (oval == zoomModel.getValue()) {
			return;
		}


        Container parent = SwingUtilities.getAncestorOfClass(JViewport.class, c);
        if(parent instanceof JViewport) {
            final JViewport vp = (JViewport)parent;
			Rectangle vpRect = vp.getViewRect();
			
			// 0.90909... is 1/1.1, so one step out undoes one step in.
			double scale = (expand)? 0.9090909090909091: 1.1;
			frame.zoomTransform.scale(scale, scale);
			frame.prevScale    = scale;
			frame.currentScale = frame.currentScale * scale;
			AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
			// Scales the view rectangle and centres the old view size in it, keeping the view
			// centre fixed. Example: view (100,100,400,300) at 1.1 becomes (110,110,440,330); the
			// offset (20,15) gives position (130,125).
			Rectangle r = at.createTransformedShape(vpRect).getBounds();
			Point pp = r.getLocation();
			pp.translate((r.width - vpRect.width) / 2, (r.height - vpRect.height) / 2);
			vp.setViewPosition(pp);
			
			c.invalidate();
			c.getParent().repaint();
        }
    }

}
