/*
 * Attaches the tree view's input listeners and holds state and geometry helpers they share.
 * installListeners registers five listeners on one component. The mouse and drag listeners are
 * given this instance, and the mouse listener reads and clears dragArmed to decide how a
 * touch-panel release is handled. getAnchorPoint and clampOffset are static helpers: the first
 * picks a point inside an element, the second zeroes scroll deltas that would push content too
 * far.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

public final class TreeViewListeners {

	private boolean suspended = false;

	/**
	 * マウスを離したときにツールボックスを表示するかどうかのフラグです。表示後に解除されます。
	 */
	boolean dragArmed = false;

	/**
	 * <p>TreeViewComponentにイベントを処理させるリスナーを設置します。
	 */
	public final void installListeners(TWMTreeViewComponent treeComponent) {

		treeComponent.addComponentListener(new ComponentVisibilityListener());
		treeComponent.addFocusListener(new FocusIMEListener(treeComponent));
		treeComponent.addMouseListener(new TreeViewMouseListener(this,treeComponent));
		treeComponent.addMouseMotionListener(new TreeDragListener(this,treeComponent));
		treeComponent.addMouseWheelListener(new TreeWheelListener(treeComponent));
	}

	/**
	 * 要素の矩形内で、幅の3/4、高さの2/3の位置を返します。
	 */
	public final static Point getAnchorPoint(TWMUIViewTreeElemIntf hitItem){

		Point ptVisible=new Point(0,0);
			Rectangle rcObj=hitItem.getBounds();
			// Integer division runs before the multiply: a width of 10 gives 10/4*3 = 6, not 7.5,
			// and a height of 10 gives 10/3*2 = 6.
			ptVisible.x = rcObj.x+ rcObj.width/4*3;
			ptVisible.y = rcObj.y+ rcObj.height/3*2;
		return ptVisible;
	}

	/**
	 * <pre>
	 * 現在のオフセット(bx,by)に移動量(dx,dy)を加えたとき、
	 * コンテンツが表示領域の80%を超えて右・下へ、または20%を切って左・上へずれる場合は
	 * その方向の移動量を0にして返します。
	 * </pre>
	 */
	public final static Point clampOffset(Dimension viewSize,Dimension contentSize ,int bx,int by,int dx,int dy){
		Point retOffset=new Point(dx,dy);

		int px=bx,py=by;
		int vh = viewSize.height;
		int vw = viewSize.width;
		int sh = contentSize.height;
		int sw = contentSize.width;

		// The tests use the offset after the move. With a view width of 100, bx 70 and dx 15, px
		// is 85, which is over 80, so dx becomes 0. A dx of -15 from the same place is kept,
		// because that side checks only dx>0.
		px+=dx;
		py+=dy;

		//スクロールさせすぎている => スクロールさせない
		if ( ( (px) > vw*0.8 && dx>0 )
		|| ( (px) + sw < vw*0.2 && dx<0 )){

			AppEnvironment.logDebug("reset dx.",1);
			dx=0;
		}
		if ( ( (py) > vh*0.8 && dy>0 )
		|| ( (py) + sh < vh*0.2 && dy<0 )){

			AppEnvironment.logDebug("reset dx.",1);
			dy=0;
		}

		retOffset.x=dx;
		retOffset.y=dy;
		return retOffset;
	}

}
