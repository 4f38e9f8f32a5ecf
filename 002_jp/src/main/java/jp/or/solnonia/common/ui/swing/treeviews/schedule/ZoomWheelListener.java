/*
 * Changes the renderer's zoom by 0.1 per wheel event over the scroll pane, scales the font with it
 * and repaints. Nothing happens while the frame has no panel.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.timeline.TaskTimeline;

/**
 * マウスホイールによるズーム調整処理を設定する。
 */
final class ZoomWheelListener implements MouseWheelListener {
	
	private ScheduleFrame frame;
	ZoomWheelListener(ScheduleFrame frame){
		this.frame = frame;
	}
	
	@Override
	public final void mouseWheelMoved(MouseWheelEvent mwe) {
	
		float scale = 0;
		
		if ( this.frame.panel != null ){

			TaskTimeline model = this.frame.panel.getModel();
			scale = model.getRenderer().getZoom();
			
			//Up=NegaTive
			if ( mwe.getWheelRotation() > 0 ){
				//ズーム倍率を下げる。
				scale -= 0.1;
				if ( scale < 0.1F ){
					scale = 0.1F;
				}
			}else{
				scale += 0.1;
			}
			
			model.getRenderer().setZoom(scale);
			model.getRenderer().setFontSize( 12.0F * scale );
			
			//再描画
			this.frame.panel.repaint();
			
			AppEnvironment.logDebugAt("Zoom:"+scale,1);
		}
	}
}
