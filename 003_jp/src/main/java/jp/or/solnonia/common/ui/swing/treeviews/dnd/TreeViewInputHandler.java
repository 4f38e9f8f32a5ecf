/*
 * Holds the mouse state (panning flag, event times, last point, wheel flag) that the listeners
 * added by install read and change, all sharing this one instance. install registers a visibility
 * logger, an IME focus handler and three mouse listeners on the given view. The static helpers
 * compute a node's handle point and limit scroll steps so the content stays partly in view.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.config.ConfigSource;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;

final public class TreeViewInputHandler {

  boolean panning = false;

  long lastEventTime = 0;
  long pendingTime = 0;
  Point lastPoint = null;

  private Point startPoint = null;
  private boolean armed = false;
  boolean wheelEnabled = false;

  public TreeViewInputHandler() {
  }

  public final void install(TreeViewComponent treeView) {
    treeView.addComponentListener(new VisibilityLogger(this));

    treeView.addFocusListener(new ImeFocusHandler(this, treeView));

    treeView.addMouseListener(new TreeMouseListener(this, treeView));
    treeView.addMouseMotionListener(new TreeMouseMotionListener(this, treeView));
    treeView.addMouseWheelListener(new TreeMouseWheelListener(this, treeView));
  }

  public static final Point getHandlePoint(ConfigSource node) {
    Point result = new Point(0, 0);
    Rectangle bounds = node.getBounds();

    // Integer division comes first: bounds (10, 20, 100, 30) give x = 10 + 25 * 3 = 85 and y = 20
    // + (10 << 1) = 40.
    result.x = bounds.x + bounds.width / 4 * 3;
    result.y = bounds.y + (bounds.height / 3 << 1);
    return result;
  }

  // 表示領域からはみ出していく方向の移動量は 0 に戻す
  public static final Point clampScroll(Dimension viewSize, Dimension content, int currentX, int currentY, int x, int y) {
    Point result = new Point(x, y);
    int nx = currentX + x;
    int ny = currentY + y;
    // Uses the position after the move: view width 1000, currentX 790 and x 20 give nx 810 > 800,
    // so dx becomes 0; leftward steps stop once the right edge would fall below 20% of the width.
    if (nx > viewSize.width * 0.8 && x > 0 || nx + content.width < viewSize.width * 0.2 && x < 0)
    {
      AppEnv.logAtLevel("reset dx.", 1);
      x = 0;
    }
    if (ny > viewSize.height * 0.8 && y > 0 || ny + content.height < viewSize.height * 0.2 && y < 0)
    {
      AppEnv.logAtLevel("reset dx.", 1);
      y = 0;
    }
    result.x = x;
    result.y = y;
    return result;
  }
}
