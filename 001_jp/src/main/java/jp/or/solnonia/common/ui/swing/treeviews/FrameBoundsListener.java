/*
 * Keeps a MapFrame's saved location and sizes in step with its own move and resize events,
 * reaching the frame through its self reference frame.frame. Moves and ordinary resizes are
 * recorded only while the frame is not maximized. Maximized resizes, and resizes seen while the
 * shared resizing flag is set, go to MapFrame.onResize instead.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.core.Logger;

/**
 * 内部フレームの位置の保存等を行うリスナクラス
 */
final class FrameBoundsListener extends java.awt.event.ComponentAdapter {
    FrameBoundsListener(final MapFrame f) {
		frame = f;
    }
    
	private MapFrame frame = null;
    
	@Override
	public void componentMoved(final java.awt.event.ComponentEvent evt) {
		// 最大化した状態なら位置保存は行わない
		if (frame.frame.isMaximum())
			return;
		// Only this branch updates preferredLocation, so it keeps the last position the frame had
		// before it was maximized.
		java.awt.Point p = frame.frame.getLocation();
		Logger.log("Save internalframe location to preferredLoc: (" + p.x + "," + p.y + ")", 3);
		// 移動時のロケーション位置を保存する
		frame.frame.setPreferredLocation(p);
	}
	
    @Override
    public void componentResized(final java.awt.event.ComponentEvent evt) {
        // 最大化していなければ現在のサイズに合わせる
        if (!frame.frame.isMaximum() && !frame.resizing) {
            final java.awt.Dimension size = frame.frame.getSize();
            
            frame.frame.setPreferredSize(size);
            frame.frame.applySize(size);
			frame.resizing = false;
        
        } else {
            // On either path through this branch the flag ends false before onResize runs.
            if (frame.frame.isMaximum()) {
                frame.resizing = true;
            }
            if (frame.resizing) {
                frame.resizing = false;
            }
            frame.onResize();
        }
    }
}
