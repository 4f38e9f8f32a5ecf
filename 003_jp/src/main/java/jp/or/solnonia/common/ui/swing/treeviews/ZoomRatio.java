/*
 * Holds a horizontal and a vertical scale factor, each defaulting to 1.0.
 * PreviewDialog.computeScale fills them from the preview and tree sizes.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

public final class ZoomRatio{

	public double scaleX = 1.0d;
	public double scaleY = 1.0d;

	private PreviewDialog dialog = null;

	public ZoomRatio(PreviewDialog dialog, double sx, double sy){
		this.dialog = dialog;
		this.scaleX = sx;
		this.scaleY = sy;
	}

}
