/*
 * Pans a TreeViewComponent's map origin in fixed steps toward a target. start records the
 * remaining distance per axis and a step of half the signed offset. Each step call moves the
 * origin by that step, repaints the view, and turns scrolling off once nothing remains or no
 * progress was made. The caller must call step repeatedly, and must supply the view through
 * setView first, or step just turns scrolling off.
 */
package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;

public final class AutoScroller {
	// 自動スクロールを行う現在のアクティブのTreeViewComponent
	private TreeViewComponent scrollStep = null;
	// 自動スクロール中もtrue
	private boolean scrolling;
	private int lastX;
	private int lastY;
	private int prevX = 0;
	private int prevY = 0;
	private int stepX;
	private int stepY;
	private int absStepX;
	private int absStepY;
	private boolean started = true;

	// 現在アクティブになった表示ツリー（TreeViewComponent）をセットする。
	// スクロールの開始(start)はこのAutoScrollerクラスの変数に値をセットするが
	// 操作自身はこのTreeViewComponentに対して行う。
	public final void setView(TreeViewComponent view) {
		scrollStep = view;
	}

	public AutoScroller() {
		scrolling = false;
		lastX = 0;
		lastY = 0;
		prevX = 0;
		prevY = 0;
		stepX = -10;
		stepY = -10;
		absStepX = 10;
		absStepY = 10;
	}

	/**
	 * Example: minX 0 and maxX 100 give lastX 100 and stepX 50, so two step calls move origin.x by
	 * -100 in total and a third stops.
	 */
	public final void start(int minX, int minY, int maxX, int maxY, int numSteps,
			float intrvl) {
		lastX = (int) Math.abs(maxX - minX);
		lastY = (int) Math.abs(maxY - minY);
		stepX = (maxX - minX) / 2;
		stepY = (maxY - minY) / 2;
		absStepX = Math.abs(stepX);
		absStepY = Math.abs(stepY);
		prevX = 0;
		prevY = 0;
		AppEnv.logAtLevel("Start: autoscroll: lastx/y=" + lastX + "," + lastY
				+ " stepx/y=" + stepX + "," + stepY + " ex-sx=" + (maxX - minX)
				+ " ey-sy=" + (maxY - minY), 1);
		started = true;
		scrolling = true;
	}

	public final void step() {
		// Also ends when a step left both remainders unchanged; an offset of 1 gives a step of 0,
		// which would otherwise repeat with no movement.
		if (!scrolling
				|| ((lastX <= 0 && lastY <= 0) || (prevX == lastX) && (prevY == lastY))
				|| scrollStep == null) {
			scrolling = false;
		} else {
			LayoutParams mapController = scrollStep.mapController;
			// The origin before this step is kept in prevOrigin.
			mapController.prevOrigin.x = mapController.origin.x;
			mapController.prevOrigin.y = mapController.origin.y;
			prevX = lastX;
			prevY = lastY;
			// A remainder smaller than the step is zeroed without moving; an offset of 101 moves
			// 50 twice, then the remaining 1 is set to 0.
			if ((lastX >= absStepX) && (lastX > 0)) {
				mapController.origin.x -= stepX;
				lastX -= absStepX;
			} else
				lastX = 0;
			if ((lastY >= absStepY) && (lastY > 0)) {
				mapController.origin.y -= stepY;
				lastY -= absStepY;
			} else
				lastY = 0;
			scrollStep.repaint();
			AppEnv.logAtLevel("autoscroll: lastx/y=" + lastX + "," + lastY, 1);
		}
	}
}
