/*
 * Paints the dialog's image, either as a cached resampled copy in scaled mode or through the
 * dialog's affine transform otherwise. Its preferred size is the transformed image bounds, so an
 * enclosing scroll pane can scroll over it. Image, scale and cache state all live on the dialog
 * and are read and updated here while painting. A DragScrollListener provides drag panning.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;

/**
 * フローティングの画面表示コンポーネント。ドラッグによるスクロール機能を定義する。
 *
 */
final class ImagePanel extends JPanel {
	private ImageDialog dialog;
	private DragScrollListener mouseListener;
	
	ImagePanel(ImageDialog dial) {
		dialog = dial;
		// JPanel's constructor already ran updateUI while dialog was still null, so this second
		// call rebinds the drag listener to the real dialog.
		updateUI();
	}

	/**
	 * 画像表示
	 */
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (dialog.image != null) {
			// The pending flag is cleared only when updateFit reports success, so a failed fit is
			// retried on the next paint.
			if (dialog.fitPending) {
				if (dialog.updateFit()) {
					ImageDialog.setFitState(dialog, false);
				}
			}
			Graphics2D g2 = (Graphics2D) g.create();
			if (dialog.scaled) {
				// Resampling happens only when there is no cached copy, the scale changed, or a
				// transform-mode paint invalidated the cache.
				if (dialog.scaledImage == null || dialog.lastScale != dialog.scale
						|| !dialog.scaledValid) {
					// リサンプリング
					dialog.scaledImage = IconRegistry.scaleImage((BufferedImage) dialog.image,
							dialog.scale);
				}
				AppEnvironment.logDebugAt("scale:" + dialog.scale,1);
				g2.drawImage(dialog.scaledImage, 0, 0, dialog.scaledImage.getWidth(),
						dialog.scaledImage.getHeight(), this);
				dialog.scaledValid = true;
			} else {
				g2.drawImage(dialog.image, dialog.transform, this);
				dialog.scaledValid = false;
			}
			g2.dispose();
		}
	}//method paintComponent

	/**
	 * パネルの優先サイズ設定。
	 * 
	 * <pre>
	 * @return 表示サイズ
	 * </pre>
	 */
	public final Dimension getPreferredSize() {
		Rectangle rect = dialog.transform.createTransformedShape(dialog.imageBounds).getBounds();
		return new Dimension(rect.width, rect.height);
	}//method getPreferredSize

	/**
	 * 更新。ドラッグハンドラを再接続する。
	 */
	public final void updateUI() {
		// Removing a null listener does nothing, so this is harmless on the first call.
		removeMouseListener(mouseListener);
		removeMouseMotionListener(mouseListener);
		super.updateUI();
		mouseListener = new DragScrollListener(dialog);
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);
	}
}//class ImagePanel
