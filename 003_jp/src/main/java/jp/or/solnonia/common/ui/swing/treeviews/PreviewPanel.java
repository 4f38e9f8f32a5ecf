/*
 * Paints the dialog's scaled preview at the panel's top-left corner. Unless the focus box is
 * ticked, it then outlines the source view's visible area in red using the dialog's highlightRect.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import jp.or.solnonia.common.core.AppEnv;

public final class PreviewPanel extends JPanel{

	private static final long serialVersionUID = 212088461794067112L;

	private PreviewDialog owner = null;

	public PreviewPanel(PreviewDialog dialog){
		super();
		owner = dialog;
	}

	@Override
	protected final void paintComponent(Graphics g){

		Rectangle rect = owner.previewPanel.getBounds();

		// 再描画領域をクリア
		g.clearRect(0, 0, (int)rect.width, (int)rect.height);

		g.drawImage(owner.previewImage, 0, 0, null);

		// フォーカスチェックボックスが未チェックの場合、矩形を重ねる
		if(owner.highlightRect != null
				&& !owner.focusCheckBox.isSelected()){

			Color old = g.getColor();
			g.setColor(Color.RED);

			g.drawRect(
					owner.highlightRect.x,
					owner.highlightRect.y,
					owner.highlightRect.width,
					owner.highlightRect.height);

			g.setColor(old);

			// In development mode, it also frames the preview image in the colour that was in use
			// before red.
			if(owner.previewImage != null && AppEnv.isDevel()){
				g.drawRect(0, 0,
						owner.previewImage.getWidth(),
							owner.previewImage.getHeight());
			}

		}

	}


}
