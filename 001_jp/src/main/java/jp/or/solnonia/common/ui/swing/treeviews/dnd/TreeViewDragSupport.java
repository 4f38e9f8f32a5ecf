/*
 * Attaches the tree view's component, focus, mouse, motion and wheel listeners, passing each this
 * object so they can share its press, timing, point and drag fields. It also offers two static
 * geometry helpers: an anchor point for a label inside a node's bounds, and a clamp that cancels
 * scroll steps that would push the content too far past the viewport.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

public final class TreeViewDragSupport {

	/**
	 * These fields are package-private, so classes in this package, such as the listeners built in
	 * addListeners, can read and change them.
	 */
	boolean pressed = false;
	long pressTime = 0;
	long lastEventTime = 0;
	Point lastPoint = null;

	private Point anchorPoint = null;
	private boolean dragging = false;
	boolean armed = false;

	/**
	 * TreeViewに各種イベントのリスナを追加する
	 * @param treeViewComponent 対象のTreeView
	 */
	public final void addListeners(TreeViewPanel treeViewComponent) {
		treeViewComponent.addComponentListener(new ComponentHandler(this));
		treeViewComponent.addFocusListener(new FocusIMEHandler(this, treeViewComponent));
		treeViewComponent.addMouseListener(new TreeMouseListener(this, treeViewComponent));
		treeViewComponent.addMouseMotionListener(new TreeMouseMotionListener(this, treeViewComponent));
		treeViewComponent.addMouseWheelListener(new MouseWheelHandler(this, treeViewComponent));
	}



	/**
	 * statusLabel用の位置特定。point = 右下3/4 / (top + height*2/3)
	 */
	public static final Point getLabelLocation(GraphNode n) {
		Point p = new Point(0, 0);
		Rectangle r = n.getBounds();
		// Integer division truncates before multiplying: bounds (10,20,100,30) give x = 10 + 25*3
		// = 85 and y = 20 + 10*2 = 40.
		p.x = r.x + r.width/4*3;
		p.y = r.y + (r.height/3*2);
		return p;
	}

	/**
	 * スクロール量を制限する
	 */
	public static final Point clampScrollOffset(Dimension visibleSize, Dimension drawnSize, int x, int y, int dx, int dy) {
		Point ret = new Point(dx, dy);
		// From here x and y are the offset the step would produce, not the current one.
		x += dx;
		y += dy;

		int wyTotal = visibleSize.height;
		int wxTotal = visibleSize.width;
		int hyTotal = drawnSize.height;
		int hxTotal = drawnSize.width;

		//８０％で制限
		//見えてるビューポート内ベースでオーバースクロールする。＋で８０％・　ーで２０％
		if( ((x > wxTotal*0.8)  &&  (dx > 0)) || ((x+hxTotal) < wxTotal*0.2 && dx < 0) ) {
			Logger.log("reset dx.", 1);
			dx = 0;
		}
		// The same rule applies vertically, using heights.
		if( ((y > wyTotal*0.8)  &&  (dy > 0)) || ((y+hyTotal) < wyTotal*0.2 && dy < 0) ) {
			Logger.log("reset dx.", 1);
			dy = 0;
		}

		ret.x = dx;
		ret.y = dy;
		return ret;
	}
}
