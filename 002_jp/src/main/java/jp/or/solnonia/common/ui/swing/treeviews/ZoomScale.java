/*
 * Holds per-axis scale factors from tree units to preview pixels, as produced by
 * PreviewDialog.computeScale.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

public final class ZoomScale {
	public double scaleX = 1.0;
	public double scaleY = 1.0;
	private PreviewDialog dialog = null;
	
	public ZoomScale(PreviewDialog owner, double x, double y){
		super();
		dialog = owner;
		scaleX = x;
	    scaleY = y;
	}
	

}
