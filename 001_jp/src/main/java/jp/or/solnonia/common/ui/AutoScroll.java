package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.view.DiagramView;

/**
 * Scrolls a tree view step by step towards a target position.
 */
public final class AutoScroll {

	private TreeViewPanel view = null;
	private boolean running;
	private int remainingX;
	private int remainingY;
	private int lastRemainingX = 0;
	private int lastRemainingY = 0;
	private int stepX;
	private int stepY;
	private int stepSizeX;
	private int stepSizeY;
	private boolean startPending = true;

	public AutoScroll() {
		this.running = false;
		this.remainingX = 0;
		this.remainingY = 0;
		this.lastRemainingX = 0;
		this.lastRemainingY = 0;
		this.stepX = -10;
		this.stepY = -10;
		this.stepSizeX = 10;
		this.stepSizeY = 10;
	}

	/**
	 * Sets treeview component.
	 * @param mapView the treeview component.
	 */
	public final void setView(TreeViewPanel mapView) {
	  this.view = mapView;
	}

	/**
	 * Starts autoscroll.
	 * @param sx screen-x before scroll
	 * @param sy screen-y before scroll
	 * @param ex screen-x after scroll
	 * @param ey screen-y after scroll
	 * @param animationUnitStep unit step for animation (not used)
	 * @param animationSpeed animation speed (not used)
	 */
	public final void start(final int sx, final int sy, final int ex, final int ey, final int animationUnitStep, float animationSpeed) {

		this.remainingX = (int) (float) Math.abs(ex - sx);
		this.remainingY = (int) (float) Math.abs(ey - sy);

		// Each step is half the total distance, so a scroll normally ends after two steps. For
		// example, sx=0 and ex=31 give remainingX=31 and stepX=15, so offset.x falls by 15 twice
		// and the leftover 1 is dropped.
		this.stepX = (ex - sx) / 2;
		this.stepY = (ey - sy) / 2;
		this.stepSizeX = Math.abs(this.stepX);
		this.stepSizeY = Math.abs(this.stepY);
		this.lastRemainingX = 0;
		this.lastRemainingY = 0;

		Logger.log("Start: autoscroll: lastx/y=" + this.remainingX + "," + this.remainingY + " stepx/y=" + this.stepX + "," + this.stepY + " ex-sx=" + (ex - sx) + " ey-sy=" + (ey - sy), 1);
		this.startPending = true;
		this.running = true;
	}

	/**
	 * Moves the view by one step; stops the autoscroll when nothing is left to scroll.
	 */
	public final void step() {
	  // A step that leaves both remainders unchanged ends the scroll. For a distance of 1 the step
	  // size is 0, so the next call stops it.
	  boolean finished = !this.running
			  || (this.remainingX <= 0 && this.remainingY <= 0)
			  || (this.lastRemainingX == this.remainingX && this.lastRemainingY == this.remainingY);
	  if (!finished && this.view != null) {
		TreeViewPanel panel = this.view;
		DiagramView model = panel.mapModel;
		// Saved before moving, so previousOffset holds the offset from before this step.
		model.previousOffset.x = model.offset.x;
		model.previousOffset.y = model.offset.y;
		this.lastRemainingX = this.remainingX;
		this.lastRemainingY = this.remainingY;
		if (this.remainingX >= this.stepSizeX && this.remainingX > 0) {
		  model.offset.x -= this.stepX;
		  this.remainingX -= this.stepSizeX;
		} else {
			// A remainder smaller than one step is dropped, not scrolled.
			this.remainingX = 0;
		}

		if (this.remainingY >= this.stepSizeY && this.remainingY > 0) {
		  model.offset.y -= this.stepY;
		  this.remainingY -= this.stepSizeY;
		} else {
			this.remainingY = 0;
		}

		this.view.repaint();
		Logger.log("autoscroll: lastx/y=" + this.remainingX + "," + this.remainingY, 1);
	  } else {
		this.running = false;
	  }
	}
}
