/*
 * Renders the preview again whenever the panel is resized or shown, so the scaled image keeps
 * fitting the panel; at an unchanged size the cached tree image is reused.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PreviewResizeListener extends ComponentAdapter {
	
	private TreePreviewDialog dialog = null;
	
	PreviewResizeListener(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}
	
	@Override
	public final void componentResized(ComponentEvent e) {
		dialog.refreshPreview();
	}

	@Override
	public final void componentShown(ComponentEvent e) {
		dialog.refreshPreview();
	}
}
