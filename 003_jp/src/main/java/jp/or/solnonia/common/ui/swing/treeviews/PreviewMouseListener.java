/*
 * Records the point where a button is pressed on the preview panel in the dialog's dragPoint,
 * which PreviewDragListener uses as the start of the first drag step. Clicks are only logged.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.core.AppEnv;

final class PreviewMouseListener extends MouseAdapter{

	private PreviewDialog owner = null;

	PreviewMouseListener(PreviewDialog dialog){
		super();
		owner = dialog;
	}

	@Override
	public final void mouseReleased(MouseEvent e){


	}

	@Override
	public final void mousePressed(MouseEvent e){

		Point p = e.getPoint();
		owner.dragPoint.x = p.x;
		owner.dragPoint.y = p.y;

	}

	@Override
	public final void mouseClicked(MouseEvent e){
		AppEnv.logAtLevel("Mouse clicked", 1);
	}

}
