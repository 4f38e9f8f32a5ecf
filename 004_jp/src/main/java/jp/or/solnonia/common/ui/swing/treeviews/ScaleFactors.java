package jp.or.solnonia.common.ui.swing.treeviews;

/**
 * Preview-to-tree ratio per axis. Divide preview offsets by it to get tree units.
 */
public final class ScaleFactors {
	
	// rate for X-axis.
	public double scaleX = 1.0f;
	// rate for Y-axis
	public double scaleY = 1.0f;
	
	public ScaleFactors(double zrw, double zrh) {
		super();
		scaleX = zrw;
		scaleY = zrh;
	}
}
