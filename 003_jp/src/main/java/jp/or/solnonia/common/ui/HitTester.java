/*
 * Finds which node, and which part of it, lies under a point by walking the tree with the base
 * searcher and testing each node's regions. hitTest sets the searcher's filter, mode, point and
 * drag offset, clears the previous hit, and traverses from the root. matchesNode stores a hit both
 * in hitNode and on the node itself. Region rectangles are built in node coordinates and then
 * shifted by the drag offset before testing. edgeMode turns off plain body hits and turns on the
 * left, right, label and bottom bands.
 */
package jp.or.solnonia.common.ui;

import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.search.NodeSearcher;
import jp.or.solnonia.common.ui.search.SearchFilter;
import jp.or.solnonia.common.ui.search.SearchMode;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.HitPart;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.editor.EditorController;
import jp.or.solnonia.common.ui.shape.AnchorPoint;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.ui.swing.paint.IconBox;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.util.node.ArrowLink;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.node.view.NodeDecoration;

// クリック位置にあるノードを見つける
public final class HitTester extends NodeSearcher {
	private ConfigSource hitNode = null;
	private HitPart hitPart = null;
	private boolean edgeMode = false;
	private int tolerance = 4;

	// ヒットテストのための図形算出処理
	public static Rectangle computeIconBounds(ConfigSource entityNode, int iconDimension) {
		Rectangle bounds = entityNode.getBounds();
		int x = bounds.x + bounds.width;
		int y = bounds.y + bounds.height;
		return new Rectangle(x - iconDimension, y, (int) (iconDimension * 1.2D),
				(int) (iconDimension * 1.2D));
	}

	public final void setEdgeMode(boolean mode) {
		edgeMode = mode;
	}

	/**
	 * Returns what matchesNode stored during the walk, or null when nothing matched.
	 */
	public final ConfigSource hitTest(ConfigSource rootNode, Point startPos, Point dragOffset) {
		filter = SearchFilter.FilterByStyleCtxConditions;
		mode = SearchMode.Draw;
		targetPoint = startPos;
		viewOffset = dragOffset;
		hitNode = null;
		traverse(rootNode, 0);
		return hitNode;
	}

	@Override
	public final boolean matchesNode(ConfigSource node, int siblingIndex) {
		ConfigSource parentNode = node.getParent();
		boolean append = true;
		if (parentNode != null)
			append = parentNode.isAppend();
		// For a node with no parent this is null, so siblings stay null and localIndex stays -1.
		DocumentWindow parentWindow = (DocumentWindow) parentNode;
		ConfigSource[] siblings = null;
		int localIndex = -1;
		if (parentWindow != null) {
			siblings = parentWindow.getChildren(false, false, false, !append);
			localIndex = LayoutParams.indexOf(siblings, node);
		}

		EditorController layoutParams = renderContext.getEditorController();
		boolean vertical = layoutParams.vertical;
		int nodeX = node.getBounds().x;
		int nodeY = node.getBounds().y;
		int nodeW = node.getBounds().width;
		int nodeH = node.getBounds().height;
		ConfigSource prevSibling = (localIndex > 0) ? siblings[(localIndex - 1)] : null;
		int prevX, prevY, prevW, prevH;
		// A hidden neighbour counts only when the parent appends; otherwise it is treated as
		// absent with zero bounds.
		if ((prevSibling != null) && ((!prevSibling.isHidden()) || (append))) {
			prevX = prevSibling.getBounds().x;
			prevY = prevSibling.getBounds().y;
			prevW = prevSibling.getBounds().width;
			prevH = prevSibling.getBounds().height;
		} else {
			prevX = prevY = prevW = prevH = 0;
			prevSibling = null;
		}

		ConfigSource nextSibling = ((localIndex != -1) && (localIndex + 1 < siblings.length))
				? siblings[(localIndex + 1)] : null;
		int nextX, nextY, nextW, nextH;
		if ((nextSibling != null) && ((!nextSibling.isHidden()) || (append))) {
			nextX = nextSibling.getBounds().x;
			nextY = nextSibling.getBounds().y;
			nextW = nextSibling.getBounds().width;
			nextH = nextSibling.getBounds().height;
		} else {
			nextX = nextY = nextW = nextH = 0;
			nextSibling = null;
		}

		float scale = renderContext.scale;
		int offset = (int) (layoutParams.iconSize * scale);
		hitPart = null;
		// The more button is hit-tested only above 0.85 zoom; at scale 1 it is a 16 by 8 box in
		// the node's bottom-right corner.
		if ((node.hasMoreButton()) && (scale > 0.85F)) {
			int h = (int) (8.0F * scale);
			int w = (int) (16.0F * scale);
			Rectangle moreButtonRect = new Rectangle(nodeX + nodeW - w, nodeY + nodeH - h, w, h);
			if ((node != null) && (viewOffset != null)) {
				moreButtonRect.translate(viewOffset.x, viewOffset.y);
			}
			if (moreButtonRect.contains(targetPoint)) {
				hitNode = node;
				hitPart = HitPart.MoreButton;
				node.setHitPart(hitPart);
				return true;
			}

		}

		Rectangle nodeRect = node.getBounds();
		Rectangle bodyRect = new Rectangle(nodeX, nodeY, nodeW, nodeH);
		// dim and offset are the same scaled icon size; offset sets the width of the outer bands
		// below.
		int dim = (int) (layoutParams.iconSize * scale);
		int dimBase = layoutParams.iconMargin;
		IconBox boxRect = WindowStyle.openCloseIconBox(nodeRect, scale, layoutParams.iconSize / 2, vertical);
		Rectangle nIconRect = new Rectangle(boxRect.x, boxRect.y, boxRect.size, boxRect.size);
		// The open/close box is shrunk by the scaled icon margin before testing.
		WindowStyle.inset(nIconRect, (int) (dimBase * scale));
		Rectangle commentRect = computeIconBounds(node, dim);

		// The label strip is the first 60% of the node's width when vertical and of its height
		// otherwise; a horizontal node 30 high gets a strip 18 high.
		int labelOffset = vertical ? (int) (0.6D * nodeW) : (int) (0.6D * nodeH);
		Rectangle labelRect = vertical ? new Rectangle(nodeX, nodeY, labelOffset, nodeH) : new Rectangle(nodeX, nodeY, nodeW, labelOffset);

		if ((node != null) && (viewOffset != null)) {
			labelRect.translate(viewOffset.x, viewOffset.y);
			bodyRect.translate(viewOffset.x, viewOffset.y);
			nIconRect.translate(viewOffset.x, viewOffset.y);
			commentRect.translate(viewOffset.x, viewOffset.y);
		}

		if (nIconRect.contains(targetPoint)) {
			hitNode = node;
			hitPart = HitPart.OpenCloseIcon;
			node.setHitPart(hitPart);
			return true;
		}

		if (commentRect.contains(targetPoint)) {
			hitNode = node;
			hitPart = HitPart.CommentShowHideIcon;
			node.setHitPart(hitPart);
			return true;
		}

		// Outside edgeMode a point in the body is a Body hit, and the edge bands below are never
		// used.
		if ((!edgeMode) && (bodyRect.contains(targetPoint))) {
			hitNode = node;
			hitPart = HitPart.Body;
			node.setHitPart(hitPart);
			return true;
		}

		// The bottom band starts where the label strip ends and is half the node thick; in the
		// vertical layout it lies to the side.
		Rectangle bottomRect = vertical ? new Rectangle(nodeX + labelOffset, nodeY, nodeW / 2, nodeH) : new Rectangle(nodeX, nodeY + labelOffset, nodeW, nodeH / 2);

		if ((node != null) && (viewOffset != null)) {
			bottomRect.translate(viewOffset.x, viewOffset.y);
		}

		Rectangle leftRect;

		// Without a visible previous sibling, the left band is the node's first 15%; with one, it
		// runs from the sibling's far edge to 15% into the node. Example, horizontal: sibling x 0
		// width 50 and node x 60 width 100 give a band from x 50, 25 wide.
		if (prevSibling == null) {
			leftRect = vertical ? new Rectangle(nodeX, nodeY, nodeW, (int) (nodeH * 0.15F)) : new Rectangle(nodeX, nodeY, (int) (nodeW * 0.15F), nodeH);
		} else {
			int distance = vertical ? prevY + prevH : prevX + prevW;

			distance = vertical ? nodeY - distance + (int) (nodeH * 0.15F) : nodeX - distance + (int) (nodeW * 0.15F);

			leftRect = vertical ? new Rectangle(nodeX, prevY + prevH, nodeW, distance) : new Rectangle(prevX + prevW, nodeY, distance, nodeH);
		}

		if ((node != null) && (viewOffset != null)) {
			leftRect.translate(viewOffset.x, viewOffset.y);
		}

		Rectangle rightRect;

		// Mirrors the left band: with no next sibling it is the node's last 15% (10% when
		// vertical); otherwise it runs from 85% into the node up to the next sibling's start. Node
		// x 60 width 100 and next x 170 give a band from x 145, 25 wide.
		if (nextSibling == null) {
			rightRect = vertical ? new Rectangle(nodeX + (int) (nodeW * 0.9), nodeY, (int) (nodeW * 0.1), nodeH) : new Rectangle(nodeX + (int) (nodeW * 0.85F), nodeY, (int) (nodeW * 0.15F), nodeH);
		} else {
			int distance = vertical ? nodeY + (int) (nodeH * 0.85F) : nodeX + (int) (nodeW * 0.85F);

			distance = vertical ? nextY - distance : nextX - distance;

			rightRect = vertical ? new Rectangle(nodeX, nodeY + (int) (nodeH * 0.85F), nodeW, distance) : new Rectangle(nodeX + (int) (nodeW * 0.85F), nodeY, distance, nodeH);
		}

		if ((node != null) && (viewOffset != null)) {
			rightRect.translate(viewOffset.x, viewOffset.y);
		}

		// Bands one scaled icon size wide just before and just after the node, tested only for the
		// first and last visible children.
		Rectangle topRect = vertical ? new Rectangle(nodeX, nodeY - offset, nodeW, offset) : new Rectangle(nodeX - offset, nodeY, offset, nodeH);

		if ((node != null) && (viewOffset != null)) {
			topRect.translate(viewOffset.x, viewOffset.y);
		}

		Rectangle bottomExtendRect = vertical ? new Rectangle(nodeX, nodeY + nodeH, nodeW, offset) : new Rectangle(nodeX + nodeW, nodeY, offset, nodeH);

		if ((node != null) && (viewOffset != null)) {
			bottomExtendRect.translate(viewOffset.x, viewOffset.y);
		}

		if ((edgeMode) && (leftRect.contains(targetPoint))) {
			hitNode = node;
			hitPart = HitPart.Left;
			node.setHitPart(hitPart);
			AppEnv.logAtLevel("+++++++++ pointing to Left", 3);
			return true;
		}

		if ((edgeMode) && (rightRect.contains(targetPoint))) {
			hitNode = node;
			hitPart = HitPart.Right;
			node.setHitPart(hitPart);

			AppEnv.logAtLevel("+++++++++ pointing to Right", 3);
			return true;
		}

		if ((edgeMode) && (labelRect.contains(targetPoint))) {
			hitNode = node;
			hitPart = HitPart.Body;
			node.setHitPart(hitPart);
			return true;
		}

		if ((edgeMode) && (bottomRect.contains(targetPoint))) {
			hitNode = node;
			hitPart = HitPart.Bottom;
			node.setHitPart(hitPart);

			AppEnv.logAtLevel("+++++++++ pointing to Bottom", 3);
			return true;
		}

		// 矢印リンクの線上にあるかを判定する
		Labeled labeled = (Labeled) node.getData();
		if ((labeled != null) && (labeled.getArrowLinks() != null)) {
			for (ArrowLink link : labeled.getArrowLinks()) {
				if (link.getTarget() != null) {
					if (link.isVisible()) {
						NodeDecoration en = link.getDecoration();
						AnchorPoint start = en.getStart();
						AnchorPoint end = en.getEnd();
						if (WindowStyle.isNearLine(targetPoint.x, targetPoint.y, start.getX(), start.getY(), end.getX(), end.getY(),
								tolerance)) {
							node.setHitLink(link);
							hitNode = node;
							node.setHitPart(HitPart.RefLink);
							return true;
						}
					}
				}
			}
		}
		// A node with no parent can be hit only through the regions above.
		if (parentWindow == null) {
			node.setHitPart((HitPart) null);
			return false;
		}

		// Example: first visible index 2 and visibleCount 5 make index 2 test the band before it,
		// and index 6 or the last sibling test the band after it. A node that is both first
		// visible and last tests only the band before it.
		int n = parentWindow.getFirstVisibleIndex();
		int s = siblings == null ? 0 : siblings.length - 1;
		int oFst = layoutParams.visibleCount;
		if (localIndex == n) {
			if (topRect.contains(targetPoint)) {
				hitNode = node;
				hitPart = HitPart.OutLeft;
				node.setHitPart(hitPart);
				return true;
			}
		} else if ((localIndex == n + oFst - 1) || (localIndex == s)) {
			if (bottomExtendRect.contains(targetPoint)) {
				hitNode = node;
				hitPart = HitPart.OutRight;
				node.setHitPart(hitPart);
				return true;
			}
		}
		node.setHitPart((HitPart) null);
		return false;
	}

	@Override
	public final boolean matchesLink(ConfigSource node, int nd) {
		return matchesNode(node, nd);
	}

	/**
	 * Allowed distance from a link line that still counts as a hit; 4 by default.
	 */
	public final void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}
}
