package jp.or.solnonia.common.ui;

import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.geom.RoutePoint;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeStyle;
import jp.or.solnonia.common.ui.node.DrawMode;
import jp.or.solnonia.common.ui.node.FilterMode;
import jp.or.solnonia.common.ui.node.TreeRenderer;
import jp.or.solnonia.common.ui.swing.actions.ArrowGeometry;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.data.MapNode;
import jp.or.solnonia.common.util.search.data.Route;

/**
 * A Class for finding the node at a point.
 * <p>
 * Hit areas are based on how the node is visually presented to the user,
 * including the zoom scale and the panning offset.
 */
public final class NodeHitTester extends TreeRenderer {
  private GraphNode foundNode = null;
  private NodeStyle hitPart = null;
  private boolean connectorMode = false;
  private int linkTolerance = 4;

  /**
   * Returns the hit area of the comment show/hide icon below the right end of the node.
   */
  public static Rectangle bindClone(final GraphNode node, final int distance) {
    // Returns a square of side distance*1.2 just below the node, starting distance to the left of
    // its right edge. For bounds (100,50,80,20) and distance 10, this gives (170,70,12,12).
    double fwidth = 1.2;
    Rectangle rect = node.getBounds();
    int w = (int)(distance * fwidth);
    int x = rect.x + rect.width - distance;
    int y = rect.y + rect.height;
    final Rectangle newRect = new Rectangle(x, y, w, w);
    return newRect;
  }

  /**
   * Sets whether the hit test looks for connector positions around the node.
   *
   * @param connectorMode
   *          true to test the left, right, body and bottom connector areas.
   */
  public final void setConnectorMode(final boolean connectorMode) {
    this.connectorMode = connectorMode;
  }

  /**
   * Initialize this Class' data and hit test the specified node at the given point.
   *
   * @param tree
   *          the node to perform the hit test upon.
   * @param currentPoint
   *          the point on the screen where the node should be hit tested.
   * @param anchorPoint
   *          the offset by which the hit areas are translated.
   *
   * @return the node that was found on this point.
   */
  public final GraphNode hitTest(final GraphNode tree, final Point currentPoint, final Point anchorPoint) {
    this.filterMode = FilterMode.FilterByStyleCtxConditions;
    this.drawMode = DrawMode.Draw;
    // startPoint is the point being tested, and endPoint is the offset applied to every hit area
    // before it is tested.
    this.startPoint = currentPoint;
    this.endPoint = anchorPoint;
    // Cleared first, so a miss returns null.
    this.foundNode = null;
    traverse(tree, 0);
    return this.foundNode;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean shouldVisit(final GraphNode tree, @SuppressWarnings("unused") final int depth) {

    GraphNode parent3 = tree.getParent();

    // Indeterminable case is treated like vertical case.
    boolean isPrntSibVertical = (parent3 == null) ? true : parent3.isVertical();

    // Store sibling list for uniformity and convenience.
    GraphNode[] twmuivtn = null;
    int index = -1;
    if (parent3 == null) {
      twmuivtn = null;
      index = -1;
    } else {
      ContentNode parent5 = (ContentNode) parent3;
      twmuivtn = parent5.toChildArray(false, false, false, !isPrntSibVertical);
      index = DiagramView.indexOf(twmuivtn, tree);
    }

    ZoomStyle opt = this.view.getOptions();
    boolean isVertical = opt.vertical;
    Rectangle rect = tree.getBounds();
    int x = rect.x, y = rect.y, w = rect.width, h = rect.height;
    // With index 0 or -1 there is no previous sibling.
    GraphNode prev_topic = (index <= 0) ? null : twmuivtn[index - 1];
    int x_prev = 0, y_prev = 0, w_prev = 0, h_prev = 0;
    // Unless the parent's siblings are vertical, a collapsed neighbour counts as absent. The
    // corner areas then fall back to the 15% band.
    if (prev_topic != null && (!prev_topic.isCollapsed() || isPrntSibVertical)) {
      rect = prev_topic.getBounds();
      x_prev = rect.x;
      y_prev = rect.y;
      w_prev = rect.width;
      h_prev = rect.height;
    } else {
      prev_topic = null;
    }

    GraphNode next_topic = null;
    if (index != -1 && index + 1 < twmuivtn.length) {
      next_topic = twmuivtn[index + 1];
    }
    int x_next = 0;
    int y_next = 0;
    int w_next = 0;
    int h_next = 0;
    if (next_topic != null && (!next_topic.isCollapsed() || isPrntSibVertical)) {
      rect = next_topic.getBounds();
      x_next = rect.x;
      y_next = rect.y;
      w_next = rect.width;
      h_next = rect.height;
    } else {
      next_topic = null;
    }

    float scale = this.view.scale;
    float outer_space = opt.spacing * scale;

    this.hitPart = null;

    // Tested only above scale 0.85, and before every other area, so it wins where they overlap. At
    // scale 1 a node (0,0,100,40) gives the area (84,32,16,8).
    if (tree.hasHiddenChildren() && scale > 0.85f) {
      // The more-hidden button.
      int h_more = (int) (8 * scale);
      int w_more = (int) (16 * scale);
      int x_more1 = x + w - w_more;
      int y_more1 = y + h - h_more;
      Rectangle r_more = new Rectangle(x_more1, y_more1, w_more, h_more);

      if (tree != null && this.endPoint != null) {
        r_more.translate(this.endPoint.x, this.endPoint.y);
      }

      if (r_more.contains(this.startPoint)) {
        this.foundNode = tree;
        this.hitPart = NodeStyle.MoreButton;
        tree.setHitPart(this.hitPart);
        return true;
      }
    }

    // Leading 60% of the node in the sibling direction.
    int split = isVertical ? (int) (w * 0.6) : (int) (h * 0.6);
    Rectangle r_node_body = isVertical ? new Rectangle(x, y, split, h) : new Rectangle(x, y, w, split);
    Rectangle r_full = new Rectangle(x, y, w, h);
    int head_width = (int) (opt.spacing * scale);
    ArrowGeometry geometry = DrawingUtils.computeArrowGeometry(tree.getBounds(), scale, opt.spacing / 2, isVertical);
    Rectangle rOpenCloseIconRect = new Rectangle(geometry.x, geometry.y, geometry.size, geometry.size);
    DrawingUtils.shrink(rOpenCloseIconRect, (int) (opt.iconPadding * scale));
    Rectangle rCommentShowHideRectIcon = bindClone(tree, head_width);

    if (tree != null && this.endPoint != null) {
      r_node_body.translate(this.endPoint.x, this.endPoint.y);
      r_full.translate(this.endPoint.x, this.endPoint.y);
      rOpenCloseIconRect.translate(this.endPoint.x, this.endPoint.y);
      rCommentShowHideRectIcon.translate(this.endPoint.x, this.endPoint.y);
    }

    // for shrinking and expanding node.
    if (rOpenCloseIconRect.contains(this.startPoint)) {
      this.foundNode = tree;
      this.hitPart = NodeStyle.OpenCloseIcon;
      tree.setHitPart(this.hitPart);
      return true;
    } else if (rCommentShowHideRectIcon.contains(this.startPoint)) {
      this.foundNode = tree;
      this.hitPart = NodeStyle.CommentShowHideIcon;
      tree.setHitPart(this.hitPart);
      return true;
    }

    // Outside connector mode, any point in the full bounds hits Body, and the connector areas are
    // never tested.
    if (!this.connectorMode && r_full.contains(this.startPoint)) {
      this.foundNode = tree;
      this.hitPart = NodeStyle.Body;
      tree.setHitPart(this.hitPart);
      return true;
    }

    // Trailing part of the node after the body area.
    Rectangle r_quater = (isVertical) ? new Rectangle(x + split, y, w - split, h) : new Rectangle(x, y + split, w, h - split);

    if (tree != null && this.endPoint != null) {
      r_quater.translate(this.endPoint.x, this.endPoint.y);
    }

    // Left-corner part to be covered.
    Rectangle rClient = null;
    int w2c;
    int h2c;
    // With no previous sibling, this is the leading 15% band. Otherwise it runs from the previous
    // sibling's far edge to 15% into this node. For example, a previous sibling at y=0,h=30 and
    // this node at y=40,h=20 give y=30 and height 13.
    if (prev_topic == null) {
      if (isVertical) {
        rClient = new Rectangle(x, y, w, (int) (h * 0.15F));
      } else {
        rClient = new Rectangle(x, y, (int) (w * 0.15F), h);
      }
    } else {
      if (isVertical) {
        split = y_prev + h_prev;
        h2c = y - split + (int) (h * 0.15F);
        rClient = new Rectangle(x, split, w, h2c);
      } else {
        split = x_prev + w_prev;
        w2c = x - split + (int) (w * 0.15F);
        rClient = new Rectangle(split, y, w2c, h);
      }
    }
    if (tree != null && this.endPoint != null) {
      rClient.translate(this.endPoint.x, this.endPoint.y);
    }

    // Right-corner part to be covered.
    Rectangle rChild = null;
    // With a next sibling, this runs from 85% of the node up to where that sibling starts. split
    // is reused here and no longer holds the 60% value.
    if (next_topic == null) {
      if (isVertical) {
        rChild = new Rectangle(x, y + (int) (h * 0.85F), w, (int) (h * 0.15F));
      } else {
        rChild = new Rectangle(x + (int) (w * 0.85F), y, (int) (w * 0.15F), h);
      }
    } else {
      if (isVertical) {
        split = y + (int) (h * 0.85F);
        h2c = y_next - split;
        rChild = new Rectangle(x, split, w, h2c);
      } else {
        split = x + (int) (w * 0.85F);
        w2c = x_next - split;
        rChild = new Rectangle(split, y, w2c, h);
      }
    }
    if (tree != null && this.endPoint != null) {
      rChild.translate(this.endPoint.x, this.endPoint.y);
    }

    // Areas just outside the node on the left and right.
    Rectangle rOuterLeft = null;
    Rectangle rOuterRight = null;
    if (isVertical) {
      rOuterLeft = new Rectangle(x, y - (int) outer_space, w, (int) outer_space);
    } else {
      rOuterLeft = new Rectangle(x - (int) outer_space, y, (int) outer_space, h);
    }
    if (tree != null && this.endPoint != null) {
      rOuterLeft.translate(this.endPoint.x, this.endPoint.y);
    }
    if (isVertical) {
      rOuterRight = new Rectangle(x, y + h, w, (int) outer_space);
    } else {
      rOuterRight = new Rectangle(x + w, y, (int) outer_space, h);
    }
    if (tree != null && this.endPoint != null) {
      rOuterRight.translate(this.endPoint.x, this.endPoint.y);
    }

    // The tests run in the order Left, Right, Body, Bottom, so a point in overlapping areas takes
    // the first match.
    if (this.connectorMode && rClient.contains(this.startPoint)) {
      this.foundNode = tree;
      this.hitPart = NodeStyle.Left;
      tree.setHitPart(this.hitPart);
      Logger.log("+++++++++ pointing to Left", 3);
      return true;
    } else if (this.connectorMode && rChild.contains(this.startPoint)) {
      this.foundNode = tree;
      this.hitPart = NodeStyle.Right;
      tree.setHitPart(this.hitPart);
      Logger.log("+++++++++ pointing to Right", 3);
      return true;
    } else if (this.connectorMode && r_node_body.contains(this.startPoint)) {
      this.foundNode = tree;
      this.hitPart = NodeStyle.Body;
      tree.setHitPart(this.hitPart);
      return true;
    } else if (this.connectorMode && r_quater.contains(this.startPoint)) {
      this.foundNode = tree;
      this.hitPart = NodeStyle.Bottom;
      tree.setHitPart(this.hitPart);
      Logger.log("+++++++++ pointing to Bottom", 3);
      return true;
    }

    // Hit test for the arrow-links of this node.
    ContentNode parent = (ContentNode) tree.getParent();
    MapNode mapnode = (MapNode) tree.getData();
    if (mapnode != null && mapnode.getLinks() != null) {
      for (NodeLink link : mapnode.getLinks()) {
        // Only visible links that have a target are tested. The route ends are compared with
        // startPoint without the endPoint offset.
        if (link.getTarget() != null && link.isVisible()) {
          Route rde = link.getRoute();
          RoutePoint rdesta = rde.getStart();
          RoutePoint rdeend = rde.getEnd();

          int xe = this.startPoint.x;
          int ye = this.startPoint.y;
          int xsta = rdesta.getX();
          int ysta = rdesta.getY();
          int xend = rdeend.getX();
          int yend = rdeend.getY();

          boolean bb_1 = false;
          bb_1 = DrawingUtils.isPointNearSegment(xe, ye,
              xsta, ysta, xend, yend, this.linkTolerance);

          if (bb_1) {
            tree.setHitLink(link);
            this.foundNode = tree;
            tree.setHitPart(NodeStyle.RefLink);
            return true;
          }
        }
      }
    }

    // A root node has no outer areas.
    if (parent == null) {
      tree.setHitPart((NodeStyle) null);
      return false;
    }

    int fileIndexOffset = parent.getFirstChildIndex();

    int index_last = 0;
    if (twmuivtn != null) {
      index_last = twmuivtn.length - 1;
    }
    int childrenNum = opt.childCount;
    // The first child is found from the parent's first child index. The last child is found from
    // the childCount option or the last index of the sibling array.
    if (index == fileIndexOffset) {
      // The first child: check the outer left area.
      if (rOuterLeft.contains(this.startPoint)) {
        this.foundNode = tree;
        this.hitPart = NodeStyle.OutLeft;
        tree.setHitPart(this.hitPart);
        return true;
      }
    } else if (index == fileIndexOffset + childrenNum - 1 || index == index_last) {
      // The last child: check the outer right area.
      // This must stay an else-branch, because the first child
      // equals the last one when only one child exists.
      if (rOuterRight.contains(this.startPoint)) {
        this.foundNode = tree;
        this.hitPart = NodeStyle.OutRight;
        tree.setHitPart(this.hitPart);
        return true;
      }
    }

    // Cleared on a miss so that no earlier hit part stays on the node.
    tree.setHitPart((NodeStyle) null);
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean shouldExpand(final GraphNode tree, @SuppressWarnings("unused") final int depth) {
    return shouldVisit(tree, depth);
  }

  /**
   * Sets the distance within which a point hits an arrow-link.
   */
  public final void passesDepthFilter(final int linkTolerance) {
    // Despite its name, this sets the link hit distance, which defaults to 4.
    this.linkTolerance = linkTolerance;
  }
}
