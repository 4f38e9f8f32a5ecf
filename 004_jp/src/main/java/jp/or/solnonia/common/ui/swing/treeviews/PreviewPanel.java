/*
 * Paints the scaled preview image at the panel's top-left corner. Unless the selected-only option
 * is checked, it overlays the dialog's view rectangle in red to mark the part of the tree that the
 * main view shows.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import jp.or.solnonia.common.system.AppEnvironment;

public final class PreviewPanel extends JPanel {

	private static final long serialVersionUID = 212088461794067112L;

	private TreePreviewDialog dialog = null;

	public PreviewPanel(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}

	@Override
	protected final void paintComponent(Graphics g) {

		// clear previous contents.
		Rectangle r = dialog.previewPanel.getBounds();
		// Clearing the whole panel removes leftovers when the new preview image is smaller than
		// the previous one.
		g.clearRect(0, 0, r.width, r.height);
		g.drawImage(dialog.previewImage, 0, 0, null);

		// fg color with bounds of viewRect
		if (dialog.viewRect != null && !dialog.selectedOnlyBox.isSelected()) {
			Color bc = g.getColor();
			g.setColor(Color.RED);
			g.drawRect(dialog.viewRect.x, dialog.viewRect.y, dialog.viewRect.width, dialog.viewRect.height);
			// The caller's colour is restored, so the devel-mode outline of the image is drawn in
			// that colour rather than red.
			g.setColor(bc);
			
			// debug graphics foreground.
			if (dialog.previewImage != null && AppEnvironment.isDevel()) {
				g.drawRect(0, 0, dialog.previewImage.getWidth(), dialog.previewImage.getHeight());
			}
		}
	}
	
}
