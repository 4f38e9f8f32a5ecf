/*
 * Records the press position in the dialog's shared dragPoint, so the first drag event measures
 * its movement from where the button went down; release does nothing and clicks are only logged.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.core.Logger;

/**
 * プレビューパネルの　マウスアダプタ設定.
 * 
 */
final class PreviewMouseAdapter extends MouseAdapter {
	
	/** コールバック バックリンク. */
	private PreviewDialog preview;
	
	/**
	 * Constructor.
	 * @param dialog dialog 移動対象となるダイアログ
	 */
	PreviewMouseAdapter(PreviewDialog dialog) {
		super();
		preview = dialog;
	}
	
	
	@Override
	public final void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		preview.dragPoint.x = p.x;
		preview.dragPoint.y = p.y;
	}
	
	@Override
	public final void mouseReleased(MouseEvent e) {
		// do nothing.
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		Logger.log("Mouse clicked", 1);
	}
	
	
}
