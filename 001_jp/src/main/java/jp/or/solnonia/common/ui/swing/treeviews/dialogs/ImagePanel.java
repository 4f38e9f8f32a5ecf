/*
 * Paints the image held by an ImagePreviewFrame and sizes itself from that frame's transform and
 * image bounds. Nearly all the state it uses lives on the shared viewer: the image, zoom,
 * transform, fine-mode cache and dirty flag, and this panel reads and writes them during painting.
 * Mouse input goes to an ImagePanelMouseHandler bound to the same viewer.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;

// Class to display image.
final class ImagePanel extends JPanel {

	private ImagePreviewFrame viewer;
	private ImagePanelMouseHandler mouseHandler;

	ImagePanel(final ImagePreviewFrame imageViewer) {
		this.viewer = imageViewer;
		// JPanel's own constructor already calls this overridden updateUI while viewer is still
		// null. Calling it again here swaps that first handler for one bound to the real viewer.
		this.updateUI();
	}

	@Override
	protected final void paintComponent(final Graphics graphics) {
		super.paintComponent(graphics);

		// 画像をトランスフォームして描画
		if (this.viewer.image != null) {

			if (this.viewer.autoFit) {
				if (this.viewer.fitToWindow()) {
					this.viewer.setImageBounds(false);
				}
			}
			Graphics2D clonedGraphics = (Graphics2D) graphics.create();
			
			if (this.viewer.fineMode) {
				if (this.viewer.bufferedImage == null 
				 || this.viewer.previousZoom != this.viewer.zoom
				 || !this.viewer.dirty) {
					this.viewer.bufferedImage = DrawingUtils.scaleImageByFactor(
							(BufferedImage) this.viewer.image, this.viewer.zoom);
				}
				Logger.log("scale:" + this.viewer.zoom, 1);
				// The prescaled copy is drawn at the origin at its own size, so viewer.transform
				// is not applied in this branch.
				clonedGraphics.drawImage(this.viewer.bufferedImage, 0, 
						0, this.viewer.bufferedImage.getWidth(), 
						this.viewer.bufferedImage.getHeight(), this);
				this.viewer.dirty = true;
			} else {
				clonedGraphics.drawImage(
						this.viewer.image, this.viewer.transform, this);
				this.viewer.dirty = false;
			}
			// All drawing went through a copy, so disposing it leaves the caller's Graphics
			// unchanged.
			clonedGraphics.dispose();
		}
	}

	@Override
	public final Dimension getPreferredSize() {

		Rectangle rect =
				this.viewer.transform.createTransformedShape(
						this.viewer.imageBounds).getBounds();
		// For example, 100x50 image bounds under a 2x scale transform give a preferred size of
		// 200x100.
		return new Dimension(rect.width, rect.height);
	}

	@Override
	public final void updateUI() {
		// remove existing listeners first ... for L&F changes
		this.removeMouseListener(this.mouseHandler);
		this.removeMouseMotionListener(this.mouseHandler);

		// have Swing update the UI ...
		super.updateUI();

		// and add fresh instances of the ...
		// listeners back in again.
		this.mouseHandler = new ImagePanelMouseHandler(this.viewer);
		this.addMouseListener(this.mouseHandler);
		this.addMouseMotionListener(this.mouseHandler);
	}
}
