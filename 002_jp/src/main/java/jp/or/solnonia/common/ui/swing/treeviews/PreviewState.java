package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Rectangle;

/**
 * Preview state of a {@link TreeViewPanel}.
 *
 */
public final class PreviewState {

    // Preview status.
	/** allowing to use preview feature. */
	private boolean enabled = true;
	/** preview window size. */
	public Rectangle bounds = null;
	/** zoom level in preview window. */
	private int zoomLevel = 0;
	/** set while the preview is dirty. */
	private boolean dirty = false;
	/** set while the tree is visible. */
	private boolean visible = true;
	private boolean busy = false;
	private TreeViewPanel owner;
	

    /**
     * Stores the owning view and restores every status field to the same default as its
     * initializer.
     */
    public PreviewState(TreeViewPanel view){
		owner = view;
    	enabled = true;
    	bounds = null;
    	zoomLevel = 0;
    	dirty = false;
    	visible = true;
    	busy = false;
    }
	
}
