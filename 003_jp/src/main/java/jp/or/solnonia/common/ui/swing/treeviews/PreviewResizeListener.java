/*
 * Re-renders the preview whenever the panel is resized or shown, so the scaled image follows the
 * panel's visible size. A still-valid zoomedImage is reused rather than redrawn.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PreviewResizeListener extends ComponentAdapter{

	private PreviewDialog owner = null;

	PreviewResizeListener(PreviewDialog dialog){
		super();
		owner = dialog;
	}

	@Override
	public final void componentResized(ComponentEvent e){

		owner.refreshPreview();

	}

	@Override
	public final void componentShown(ComponentEvent e){

		owner.refreshPreview();

	}
}
