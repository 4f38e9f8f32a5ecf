/*
 * Panel that paints the preview frame's original image and reports its zoomed size for layout.
 * paintComponent reads and writes state kept on the frame. While initialState is set it tries
 * fitImageToFrame, then draws either a cached pre-scaled copy (fine mode) or the original through
 * zoomTransform. getPreferredSize applies zoomTransform to imgrect, so an enclosing scroll pane
 * sizes to the zoomed image. updateUI keeps a single PanningMouseAdapter attached across
 * look-and-feel changes.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class PreviewImagePanel extends JPanel {
	private TWMPicturePreviewFrame frame;

	PreviewImagePanel(TWMPicturePreviewFrame target) {
		frame = target;
		// The JPanel constructor already ran updateUI while frame was still null; run it again so
		// the pan handler is bound to the frame.
		updateUI();
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		//元画像が存在してこれをスクリーンに表示する場合
		if(frame.orgImage != null) {
			// initialState clears only once fitImageToFrame returns true, so fitting is tried
			// again on later paints until it succeeds.
			if(frame.initialState && frame.fitImageToFrame()) {
				frame.initialState = false;
			}
			//オリジナル画像を描画
			Graphics2D g2 = (Graphics2D)g.create();
			if(frame.fineMode) {
				// The scaled copy is rebuilt only when it is missing, when currentScale differs
				// from prevScale, or when the previous paint was not in fine mode. Otherwise the
				// cached copy is reused.
				if(frame.fineScaledImage == null || frame.prevScale != frame.currentScale || ! frame.prevFineMode) {
					// Fine mode needs orgImage to be a BufferedImage, or this cast fails.
					frame.fineScaledImage = SwingDialogUtil.scaleImage((BufferedImage)frame.orgImage, (float) frame.currentScale);
				}
				AppEnvironment.logDebug("scale:" + frame.currentScale, 1);
				g2.drawImage(frame.fineScaledImage, 0, 0, frame.fineScaledImage.getWidth(), frame.fineScaledImage.getHeight(), this);
				frame.prevFineMode = true;
			} else {
				g2.drawImage(frame.orgImage, frame.zoomTransform, this);
				frame.prevFineMode = false;
			}
			g2.dispose();

		}
	}

	@Override
	public final Dimension getPreferredSize() {

		Shape transformed = frame.zoomTransform.createTransformedShape(frame.imgrect);//変換後のサイズ
		// アフィン変換後のサイズを取得する
		Rectangle bounds = transformed.getBounds();
		// The bounds of the transformed rectangle become the preferred size; for example a 400×300
		// imgrect under a 2× scale gives 800×600.
		return new Dimension(bounds.width, bounds.height);
	}


	@Override
	public final void updateUI() {
		// On the call made by the JPanel constructor, panHandler is still null and these removals
		// have no effect.
		PreviewImagePanel.this.removeMouseListener(panHandler);
		PreviewImagePanel.this.removeMouseMotionListener(panHandler);

		super.updateUI();

			//マウスドラッグによるパン処理を追加
			panHandler = new PanningMouseAdapter(frame);
			PreviewImagePanel.this.addMouseListener(panHandler);
			PreviewImagePanel.this.addMouseMotionListener(panHandler);
	}

	private PanningMouseAdapter panHandler;
}
