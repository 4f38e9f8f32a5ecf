/*
 * Calls refreshPreview whenever the canvas is resized or shown. When a full image is cached, this
 * only rescales it to the new canvas area.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PreviewResizeListener extends ComponentAdapter {
	
	private PreviewDialog dialog = null;
	
	PreviewResizeListener(PreviewDialog p) {
		super();
		dialog = p;
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		dialog.refreshPreview();
	}

	@Override
	public final void componentShown(ComponentEvent e){
		dialog.refreshPreview();
	}
}
