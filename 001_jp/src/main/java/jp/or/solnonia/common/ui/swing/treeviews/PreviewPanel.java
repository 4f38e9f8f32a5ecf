/*
 * Clears the panel, paints the dialog's previewImage at its top-left corner, and outlines
 * viewBounds in red unless the selected-only check box is on.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import jp.or.solnonia.common.core.Logger;

/**
 * プレビュー画像を描画するパネル.
**/
public final class PreviewPanel extends JPanel {
	
	/** シリアルバージョンID. */
	private static final long serialVersionUID = 212088461794067112L;
	
	/** バックリンク. */
	private PreviewDialog preview;
	
	/**
	 * コンストラクタ.
	 * @param d previewDialog
	 */
	public PreviewPanel(PreviewDialog d) {
		super();
		preview = d;
	}
	protected final void paintComponent(Graphics g) {
        Rectangle r = preview.previewPanel.getBounds();
        g.clearRect(0, 0, r.width, r.height);
        g.drawImage(preview.previewImage, 0, 0, null);
        
        if (preview.viewBounds != null) {
        	// In selected-only mode no rectangle is drawn. The colour is restored before the debug
        	// outline, so that outline uses the previous colour and appears only in debug mode.
        	if (!preview.selectedOnlyCheck.isSelected()) {
            	Color c = g.getColor();
            	g.setColor(Color.RED);
            	g.drawRect(
            			preview.viewBounds.x,
            			preview.viewBounds.y,
            			preview.viewBounds.width,
            			preview.viewBounds.height);
            	g.setColor(c);
            	if (preview.previewImage != null
            			&& Logger.isDebugMode()) {
                	g.drawRect(
                			0, 0,
                			preview.previewImage.getWidth(),
                			preview.previewImage.getHeight());
            	}
        	}
        }
    }
	
	
}
