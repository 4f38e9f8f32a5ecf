/*
 * Scrolls a tree view's map controller in steps after a pointer gesture. start sets each step to
 * half the pointer offset and stores the distance left. Each scrollStep copies scrollOffset into
 * savedOffset, moves it against the step, lowers the distance and repaints, until an axis has less
 * left than its step or nothing changed. Example: an offset of (100,40) gives steps of 50 and 20,
 * so two calls scroll by -100 and -40 and the third stops.
 */
package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

public final class AutoScroll {
	private TWMTreeViewComponent treeView = null;
	
	public final void setTreeView(TWMTreeViewComponent argTreeView){
		treeView = argTreeView;
	}

	public AutoScroll(){
		remainingX = 0;
		remainingY = 0;
		prevX = 0;
		prevY = 0;

		deltaX = -10;
		deltaY = -10;

		speedX = 10;
		speedY = 10;
	}
	
	private boolean running = false;
	private int prevX = 0;
	private int prevY = 0;

	private int remainingX,remainingY;
	private int deltaX,deltaY;
	private int speedX,speedY;
	public final void start(int startX,int startY,int eventX,int eventY, int defaultStep,float zoom)
	{
		int dx = Math.abs(eventX - startX);
		int dy = Math.abs(eventY - startY);

		remainingX = dx;
		remainingY = dy;
		// each step covers half of the distance
		deltaX = ((eventX - startX)/2);
		deltaY = ((eventY - startY)/2);
		speedX = Math.abs(deltaX);
		speedY = Math.abs(deltaY);
		prevX = 0;
		prevY = 0;
		AppEnvironment.logDebug("Start: autoscroll: lastx/y=" + remainingX + "," + remainingY 
				+ " stepx/y=" + deltaX + "," + deltaY + " ex-sx=" + (eventX - startX)
				+ " ey-sy=" + (eventY - startY), 1);
		running = true;
	}

	public final void scrollStep()
	{
		// Stops when start was not called, when both distances are used up, or when neither
		// distance changed since the last call; a 1-pixel offset gives a step of 0 and ends this
		// way.
		if((!running) || ((remainingX <= 0 && remainingY <= 0) || (prevX == remainingX && prevY == remainingY))){
			running = false;
			return;
		}
		if(treeView == null){
			running = false;
			return;
		}
		TreeViewController tc = treeView.mapController;
		tc.savedOffset.x = tc.scrollOffset.x;
		tc.savedOffset.y = tc.scrollOffset.y;

		prevX = remainingX;
		prevY = remainingY;
		if(remainingX < speedX || remainingX <= 0){
			remainingX = 0;
		} else {
			tc.scrollOffset.x -= deltaX;
			remainingX -= speedX;
		}
		if(remainingY < speedY || remainingY <= 0){
			remainingY = 0;
		} else {
			tc.scrollOffset.y -= deltaY;
			remainingY -= speedY;
		}
		treeView.repaint();
		AppEnvironment.logDebug("autoscroll: lastx/y=" + remainingX + "," + remainingY, 1);
	}
}
