/*
 * Finds the tree view element, and the part of it, that lies under a pointer position. hitTest
 * clears the result, stores the pointer and the startPoint shift, and runs the inherited layout
 * pass, which hands elements to acceptNode; acceptChild uses the same test. acceptNode builds
 * zones from each element's bounds, zoom and style settings, shifts them by startPoint and tests
 * them in a fixed order. The first zone that holds the pointer sets hitElement and tags the
 * element with a TWMUIPartType. Arrow mode replaces the plain body hit with drop zones before,
 * after, on and below the element.
 */
package jp.or.solnonia.common.ui;

import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.location.Location;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.DrawMode;
import jp.or.solnonia.common.ui.layout.FilterMode;
import jp.or.solnonia.common.ui.layout.TreeLayout;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.RgbTriple;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.LinkPath;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

// Hit test of tree view elements against a pointer position
public final class ElementHitTester extends TreeLayout {
	/**
	 * Button area hanging below the element's bottom-right corner, 1.2 times edgeSize square, in
	 * unshifted layout coordinates. Example: bounds (10,20,100,30) and edgeSize 10 give
	 * (100,50,12,12).
	 */
	public static Rectangle bindNode(TWMUIViewTreeElemIntf target,int edgeSize)
	{
		// buttonBounds
		int height = (int)(edgeSize * 1.2);
		int width =  (int)(edgeSize * 1.2);
		Rectangle bounds = target.getBounds();
		int left = bounds.x + bounds.width - edgeSize;
		int top = (bounds.y + bounds.height);
		return new Rectangle(left,top,width,height);
	}
	/**
	 * When true, the body is no longer hit as a whole; the Left, Right, access zone and Bottom
	 * drop zones are tested instead.
	 */
	private boolean arrowMode = false;

	public final void setArrowMode(boolean sw){
		arrowMode = sw;
	}

	private TWMUIViewTreeElemIntf hitElement = null;

	private TWMUIPartType hitPart = null;

	/**
	 * acceptNode reads lastPoint and startPoint, so both are set before layout runs. The result is
	 * the element acceptNode matched last during the pass, or null if none matched.
	 */
	public final TWMUIViewTreeElemIntf hitTest(TWMUIViewTreeElemIntf node,Point event,Point startPoint){
		filterMode = FilterMode.FilterByStyleCtxConditions;
		drawMode = DrawMode.Draw;
		lastPoint = event;
		this.startPoint = startPoint;
		hitElement = null;
		layout(node,0);
		return hitElement;
	}
	
	
	/**
	 * Test order: more button, open/close icon, comment button, body in normal mode, then in arrow
	 * mode Left, Right, the access zone and Bottom, then link lines, then the parent and tail
	 * connectors. A miss clears the element's part type and returns false.
	 */
	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf drawTarget,int level)
	{
		// Without a parent there are no siblings and parentBusy stays true; with a parent, its
		// busy flag decides whether checked siblings still count as neighbours.
		boolean parentBusy = true;
		TWMUIViewTreeElemIntf parentElem = null;
		parentElem = drawTarget.getParentElem();
		if(parentElem != null){
			parentBusy = parentElem.isBusy();
		}

		TWMUIViewTreeElemIntf[] siblingNodes = null;
		int siblingIndex = -1;
		TreeViewElement siblingElem = (TreeViewElement)parentElem;
		if(siblingElem != null){
			siblingNodes = siblingElem.getVisibleChildArray(false,false,false,!parentBusy);
			siblingIndex = TreeViewController.indexOf(siblingNodes, drawTarget);
		}
		
		StyleManager smgr = this.drawContext.getLayout();
		boolean compactMode = smgr.compact;
		
		//指定ノードの描画位置は開始ポイントを基準とする移動位置を指す
		int curLeft = drawTarget.getBounds().x;
		int curTop = drawTarget.getBounds().y;
		int curWidth = drawTarget.getBounds().width;
		int curHeight = drawTarget.getBounds().height;
		
		//左兄弟ノード
		TWMUIViewTreeElemIntf left = null;

		if(siblingNodes != null && siblingIndex > 0)
			left = siblingNodes[siblingIndex - 1];
		int leftLeft = 0, leftTop = 0, leftWidth = 0,leftHeight = 0;
		// A checked left neighbour counts as absent unless the parent is busy, which gives the
		// short default zone below.
		if(left != null && (left.isChecked() == false || parentBusy)){

			leftLeft = left.getBounds().x;
			leftTop = left.getBounds().y;
			leftWidth = left.getBounds().width;
			leftHeight = left.getBounds().height;
		}
		else {
			left = null;
		}
		
		//右兄弟ノード
		TWMUIViewTreeElemIntf right = null;
		if(siblingIndex != -1 && siblingNodes != null 
				&& (siblingIndex+1) < siblingNodes.length)
			right = siblingNodes[siblingIndex+1];
		int rightLeft = 0,rightTop = 0,rightWidth = 0,rightHeight = 0;
		if(right != null && (right.isChecked() == false || parentBusy)){
			rightLeft = right.getBounds().x;
			rightTop = right.getBounds().y;
			rightWidth = right.getBounds().width;
			rightHeight = right.getBounds().height;
		}
		else {
			right = null;
		}

		float rate = drawContext.zoomScale;
		int basePadding = (int)(smgr.cellPadding * rate);
		
		hitPart = null;

		// more button, only when drawn large enough
		if(drawTarget.isOpen() && rate > 0.85F){

			//<<トグルボタン サイズ=8x16
			int buttonHeight = (int)(8 * rate);
			int buttonWidth = (int)(16 * rate);
			Rectangle moreButtonBounds = new Rectangle(curLeft + curWidth - buttonWidth, 
				curTop + curHeight - buttonHeight, 
				buttonWidth, 
				buttonHeight);
			if(drawTarget != null && startPoint != null){
				moreButtonBounds.translate(startPoint.x, startPoint.y);
			}
			if(moreButtonBounds.contains(lastPoint)){
				hitElement = drawTarget;
				hitPart = TWMUIPartType.MoreButton;
				drawTarget.setPartType(hitPart);
				return true;
			}
		}

		Rectangle parentZone = drawTarget.getBounds();
		
		int tbHeight=0,lrWidth=0;// tbHeight: top-bottom height, lrWidth: left-right width
		// Splits the element 60/40. Compact mode gives a left access zone and a right below zone,
		// otherwise top and bottom. Example: height 50 gives a 30-pixel top strip and a 20-pixel
		// bottom strip.
		if(compactMode){
			lrWidth = (int)(curWidth * 0.6);
		} else {
			tbHeight = (int)(curHeight * 0.6);
		}
		
		Rectangle accessZone = null;
		if(compactMode){
			accessZone = new Rectangle(curLeft,curTop,lrWidth,curHeight);// Left or right
		} else {
			accessZone = new Rectangle(curLeft,curTop,curWidth,tbHeight);// Top or bottom
		}
		
		Rectangle contentZone = new Rectangle(curLeft,curTop,curWidth,curHeight);
		
		int connectorLen = smgr.cellPadding;
		int connectorZoomLen = (int)(connectorLen * rate);// rate重みを付ける

		int pickerWidth = smgr.iconScale;

		// The open/close icon area comes from the marker computed on the element bounds, passed to
		// inflateRectangle with iconScale times zoom.
		RgbTriple secondLp = AppIconProvider.computeMarker(
				parentZone,rate,
				(smgr.cellPadding/2),
				compactMode);
		
		Rectangle iconBounds = new Rectangle(secondLp.x, secondLp.y, secondLp.size, secondLp.size);
		AppIconProvider.inflateRectangle(iconBounds, (int)(pickerWidth * rate));

		
		Rectangle buttonBounds = bindNode(drawTarget,connectorZoomLen);
		
		// Zones are built in element layout coordinates. The startPoint shift moves them into
		// pointer coordinates; with no startPoint they stay unshifted.
		if(drawTarget != null && startPoint != null){
			accessZone.translate(startPoint.x, startPoint.y);
			contentZone.translate(startPoint.x, startPoint.y);
			iconBounds.translate(startPoint.x, startPoint.y);
			buttonBounds.translate(startPoint.x,startPoint.y);
		}
		
		//画像アイコン・・・>> 開閉
		if(iconBounds.contains(lastPoint)){

			hitElement = drawTarget;
			hitPart = TWMUIPartType.OpenCloseIcon;

			drawTarget.setPartType(hitPart);
			return true;
		}
		
		// comment show/hide button
		if(buttonBounds.contains(lastPoint)){

			hitElement = drawTarget;
			hitPart = TWMUIPartType.CommentShowHideIcon;

			drawTarget.setPartType(hitPart);
			return true;
		}

		// In arrow mode the body is hit only through the access zone, after Left and Right, so the
		// element's edge strips resolve as drop sides first.
		if(arrowMode == false){//通常モード
			if(contentZone.contains(lastPoint)){

				hitElement = drawTarget;
				hitPart = TWMUIPartType.Body;

				drawTarget.setPartType(hitPart);
				return true;
			}
		}

		Rectangle belowBounds = null;
		if(compactMode){
			belowBounds = new Rectangle(
					curLeft + lrWidth, curTop, curWidth - lrWidth, curHeight);
		} else {
			belowBounds = new Rectangle(
					curLeft,curTop + tbHeight, curWidth, curHeight - tbHeight);
		}

		if(drawTarget != null && startPoint != null){
			belowBounds.translate(startPoint.x, startPoint.y);
		}
	
		// zone before the element, reaching back to the left sibling
		Rectangle previousBounds = null;
		// Without a usable left neighbour this is the leading 15% strip of the element. With one,
		// it reaches from that neighbour's far edge to 15% into this element. Example, not
		// compact: a neighbour ending at x=80 and an element at x=100 with width 60 give x=80,
		// width 29.
		if(left == null ){
			if(compactMode){
				previousBounds = new Rectangle(
					curLeft, curTop, curWidth, 
					(int)(curHeight * 0.15F));
			} else {
				previousBounds = new Rectangle(
					curLeft, curTop, 
					(int)(curWidth * 0.15F), curHeight);
			}
		} else {
			int left_ = 0,top_ = 0;
			int width_ = 0,height_ = 0;
			if(compactMode){
				left_ = curLeft; 
				top_ = leftTop + leftHeight; 
				width_ = curWidth; 
				height_ = ((curTop - top_) + (int)(curHeight * 0.15F));
			} else {
				left_ = leftLeft + leftWidth; 
				top_ = curTop;
				width_ = ((curLeft - left_) + (int)(curWidth * 0.15F));
				height_ = curHeight;
			}
			if(compactMode){
				previousBounds = new Rectangle(left_, top_, width_, height_);
			} else {
				previousBounds = new Rectangle(left_, top_, width_, height_);
			}
		}
		if(drawTarget != null && startPoint != null){
			previousBounds.translate(startPoint.x, startPoint.y);
		}

		// zone after the element, reaching up to the right sibling
		Rectangle nextBounds = null;
		// Mirror of the zone before: the trailing 15% strip, or from the 85% mark up to the right
		// neighbour's start. Example, not compact: an element at x=100 with width 60 and a
		// neighbour at x=200 give x=151, width 49.
		if(right == null ){
			if(compactMode){
				nextBounds = new Rectangle(
					curLeft, curTop + (int)(curHeight * 0.85F),
					curWidth, (int)(curHeight * 0.15F));
			} else {
				nextBounds = new Rectangle(
					curLeft + (int)(curWidth * 0.85F), curTop,  
					(int)(curWidth * 0.15F), curHeight);
			}
		} else {

			//不可視エリアをカバーする
			int left_ = 0,top_ = 0;
			int width_ = 0,height_ = 0;
			{
				if(compactMode){
					left_ = curLeft;
					top_ = curTop + (int)(curHeight * 0.85F);
					width_ = curWidth; 
					height_ = (rightTop - top_);
				} else {
					left_ = curLeft + (int)(curWidth * 0.85F);
					top_ = curTop;
					width_ = (rightLeft - left_);
					height_ = curHeight;
				}
				if(compactMode){
					nextBounds = new Rectangle(left_, top_, width_, height_);
				} else {
					nextBounds = new Rectangle(left_, top_, width_, height_);
				}
			}
		}
		if(drawTarget != null && startPoint != null){
			nextBounds.translate(startPoint.x, startPoint.y);
		}

		// A basePadding strip just before the element, above it in compact mode and left of it
		// otherwise; the parent connector uses it.
		Rectangle aboveBounds = null;
		if(compactMode){
			aboveBounds = new Rectangle(
					curLeft,curTop - basePadding,curWidth,basePadding);
		} else {
			aboveBounds = new Rectangle(
					curLeft - basePadding,curTop, basePadding,curHeight);
		}

		if(drawTarget != null && startPoint != null){
			aboveBounds.translate(startPoint.x, startPoint.y);
		}

		// A basePadding strip just after the element; the tail connector uses it.
		Rectangle underlyingBounds = null;
		if(compactMode){
			underlyingBounds = new Rectangle(
					curLeft, curTop + curHeight, curWidth, basePadding);
		} else {
			underlyingBounds = new Rectangle(
					curLeft + curWidth, curTop, basePadding, curHeight);
		}

		if(drawTarget != null && startPoint != null){
			underlyingBounds.translate(startPoint.x, startPoint.y);
		}

		
		// ドロップ候補地・・・for left
		
		if(arrowMode && previousBounds.contains(lastPoint)){
			hitElement = drawTarget;
			hitPart = TWMUIPartType.Left;
			drawTarget.setPartType(hitPart);
			AppEnvironment.logDebug("+++++++++ pointing to Left", 3);
			return true;
		}
		
		// ドロップ候補地・・・for right
		if(arrowMode && nextBounds.contains(lastPoint)){

			hitElement = drawTarget;
			hitPart = TWMUIPartType.Right;
			drawTarget.setPartType(hitPart);
			AppEnvironment.logDebug("+++++++++ pointing to Right", 3);
			return true;
		}
		
		if(arrowMode && accessZone.contains(lastPoint)){

			hitElement = drawTarget;
			hitPart = TWMUIPartType.Body;
			drawTarget.setPartType(hitPart);
			return true;
		}

		// ドロップ候補地・・・for Below
		if(arrowMode && belowBounds.contains(lastPoint)){

			hitElement = drawTarget;
			hitPart = TWMUIPartType.Bottom;

			drawTarget.setPartType(hitPart);
			AppEnvironment.logDebug("+++++++++ pointing to Bottom", 3);
			return true;
		}

		// 位置チェック：親
		TreeViewElement grand = null;
		grand = (TreeViewElement)drawTarget.getParentElem();

		// arrow links starting at this node
		TWMNode  nd = (TWMNode)drawTarget.getUserObject();
		if(nd != null){
			if(nd.getLinks() != null){
				NodeLink [] links = nd.getLinks();
				for(NodeLink curLink : links){
					if(curLink.getLinkTarget() != null){
						if(curLink.isVisible()){
							LinkPath refLink = curLink.getPath();
							Location start = refLink.getFirst();
							Location end = refLink.getSecond();
							if(AppIconProvider.isNearLine(
									lastPoint.x, lastPoint.y,
									start.getX(), start.getY(),
									end.getX(),end.getY(),
									linkTolerance)){
								
								drawTarget.setNodeData(curLink);
								
								hitElement = drawTarget;
								drawTarget.setPartType(TWMUIPartType.RefLink);
								return true;
							}
						}
					}
				}
			}
		}

		// An element without a parent has no connector zones, so the test ends here.
		if(grand == null){
			//Failed to hit to element.
			drawTarget.setPartType(null);
			return false;
		}

		int parentIndex = 0;
		int numberSiblings = 0;
		// The parent's view offset is compared with this element's index among its visible
		// siblings; numberSiblings holds the last index.
		parentIndex = grand.getViewOffset();
		if(siblingNodes != null){
			numberSiblings = siblingNodes.length - 1;
		}

		// The tail connector applies at index offset + maxZoom - 1 or at the last sibling.
		// Example: offset 2 and maxZoom 5 give index 6.
		int CONNECTOR_LEVEL = smgr.maxZoom;
		//親子コネクタの判定
		if(parentIndex==siblingIndex){
			if(aboveBounds.contains(lastPoint)){
				hitElement = drawTarget;
				hitPart = TWMUIPartType.OutLeft;
				drawTarget.setPartType(hitPart);
				return true;
			}
		}
		// 末尾コネクタの判定
		else if(siblingIndex==(parentIndex + CONNECTOR_LEVEL - 1) || siblingIndex==numberSiblings) {
			if(underlyingBounds.contains(lastPoint)){
				hitElement = drawTarget;
				hitPart = TWMUIPartType.OutRight;
				drawTarget.setPartType(hitPart);
				return true;
			}
		}
		//Failed to hit to element.
		drawTarget.setPartType(null);
		return false;

	}

	@Override
	public final boolean acceptChild(TWMUIViewTreeElemIntf drawTarget, int level) {
		return acceptNode(drawTarget,level);
	}

	/**
	 * The distance from a link line within which the pointer still hits it; it stays 4 until
	 * passesLevelFilter sets another value.
	 */
	private int linkTolerance = 4;

	public final void passesLevelFilter(int tolerance) {
		linkTolerance = tolerance;
	}

}
