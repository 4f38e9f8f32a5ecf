/*
 * Holds a list of task placements, the date range on view, the pixel rectangle it maps to and the
 * scale, and converts dates into x positions for a TimelineRenderer. setScale fixes the visible
 * date range and the pixels per hour from the view width. layoutTask then turns each task's dates
 * into an x and width clipped to that range, with timeToX as the shared conversion. The renderer
 * reads this state back when applyColors has it draw the grids and refresh has it draw the tasks.
 * Pixels per hour are computed only in setScale, so after setSize, setScale must run again for the
 * new width to take effect.
 */
package jp.or.solnonia.common.timeline;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.view.NodeInsertion;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.util.node.TaskInfo;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public final class TaskTimeline {
  /**
   * Elements are cast to NodeInsertion wherever they are read, so any other type fails with
   * ClassCastException.
   */
  private List tasks = null; // List<NodeInsertion>

  /**
   * Visible date range; setScale always rewrites its end, and rewrites its start only when the
   * range has none.
   */
  private DateRange treeView = null;

  private Rectangle viewRect = null;

  private int viewWidth = 0;

  private int viewHeight = 0;

  private int rangeWidth = 0;

  private int monthWidth = 0;

  private int weekWidth = 0;

  private int dayWidth = 0;

  private double dayWidthPx = 0;

  /**
   * Horizontal pixels per hour of elapsed time, set by setScale; every x position is derived from
   * it.
   */
  private double pixelsPerHour = 0;

  private TimelineScale scale = null;

  private TimelineRenderer renderer = null;

  private Point origin = new Point(0, 0);

  public final void setSize(int width, int height) {
    viewWidth = width;
    viewHeight = height;
    viewRect.setSize(width, height);
  }

  public final void layoutTasks() {
    for (Object object : tasks) {
      NodeInsertion rects = (NodeInsertion) object;
      layoutTask(rects);
    }
  }

  /**
   * Integer division truncates the offset first to whole minutes and then to whole hours, so
   * anything under an hour maps to 0; at 10 pixels per hour, 150 minutes gives 2 hours and x = 20.
   * Negative offsets truncate toward zero.
   */
  public final int timeToX(long epocDiff) {
    double px = pixelsPerHour;
    long overMinutes = epocDiff / 1000 / 60;

    // Convert whole hours of the offset to an X position
    return (int) ((overMinutes / 60L) * px);
  }

  public final void layoutTask(NodeInsertion rects) {
    // With an invalid view range no placement is computed, and the task's rectangle keeps its
    // earlier values.
    if (!treeView.isValid()) {
      AppEnvironment.logDebugAt("Can't calculate date ranges: Bad date range.", 1);
      return;
    }

    TaskInfo task = rects.getTask();
    NodeLinkApi targetLink = task.getNode();

    AppEnvironment.logDebugAt("+++++++++++ Calculate  the view rectangle of the task:"
        + targetLink.getName(), 1);
    AppEnvironment.logDebugAt(task.toDisplayText(), 1);

    // Retrivers the bounds of the task timeline
    DateRange taskRange = rects.getRange();
    Rectangle taskRect = rects.getRect();

    // Change CalenderDate to offset of Millis
    long taskDateStart = taskRange.getStart().getTime();
    long taskDateEnd = taskRange.getEnd().getTime();
    long viewDateStart = treeView.getStart().getTime();
    long viewDateEnd = treeView.getEnd().getTime();

    // Offsets are measured from the view start because x = 0 is the view's left edge.
    long taskStartOffset = taskDateStart - viewDateStart;
    long taskEndOffset = taskDateEnd - viewDateStart;

    // Initialize
    rects.setClippedEnd(false);
    rects.setClippedStart(false);

    if (treeView.containsRange(taskRange)) {

      // Case1: the task lies inside the view
      // 
      // TreeView/Start-Date/Time < TaskDate/Time1 < TaskDate/Time2
      //                              < TreeView/End-Date/Time  
      if (taskRange.isValid()) {
        long diffEpoc = taskDateEnd - taskDateStart;
        taskRect.x = timeToX(taskStartOffset);
        taskRect.width = timeToX(diffEpoc);
      } else {
        // A contained but invalid range gets x = -1, which drawTasks skips.
        taskRect.x = -1;
      }
    } else if (taskRange.containsRange(treeView)) {

      // Case2: the case of all over the Treeview node
      // TaskDate/Time1 < TreeView/Start-Date/Time < TreeView/End-Date/Time  
      taskRect.x = 0;
      // The bar covers the whole view and is flagged as cut at both ends.
      taskRect.width = viewRect.width;

      rects.setClippedEnd(true);
      rects.setClippedStart(true);
    } else if (taskRange.isValid()) {
      // Case3: the task overlaps one edge of the view
      taskRect.x = -1;
      // Starting from x = -1 means a range that touches neither edge stays undrawn. If the start
      // is inside the view, the bar runs from the start to the view end; if the end is inside, it
      // runs from 0 to the end, and that second check wins when both hold. A start 48 h after the
      // view start at 10 px per hour gives x = 480.
      taskRect.width = -1;

      // view-start < Start < view-end < End
      if (taskRange.hasStart() && treeView.containsDate(taskRange.getStart())) {
        taskRect.x = timeToX(taskStartOffset);
        taskRect.width = timeToX(viewDateEnd - taskDateStart);
        rects.setClippedEnd(true);

      }
      // Start < view-start < End < view-end
      if (taskRange.hasEnd() && treeView.containsDate(taskRange.getEnd())) {
        taskRect.x = 0;
        taskRect.width = timeToX(taskDateEnd - viewDateStart);
        rects.setClippedStart(true);
      }
    } else {
      // Case4: in case of a single node
      taskRect.x = -1;

      // Mark the start date
      if (taskRange.hasStart() && treeView.containsDate(taskRange.getStart())) {
        // An invalid range is drawn as a 3 px tick at whichever of its dates falls inside the
        // view; the end date wins when both do.
        taskRect.x = timeToX(taskStartOffset);
        taskRect.width = 3;
      }

      // Mark the end date
      if (taskRange.hasEnd() && treeView.containsDate(taskRange.getEnd())) {
        taskRect.x = timeToX(taskEndOffset);
        taskRect.width = 3;
      }
    }

    // Set the height of the task bar
    taskRect.height = 2;

    AppEnvironment.logDebugAt("$$$ Task rect: (x,y,w,h)=("
        + taskRect.x + "," + taskRect.y + "," + taskRect.width + "," + taskRect.height + ")",
        1);
  }

  public TaskTimeline() {
    init(-1, -1, TimelineScale.Month);
  }

  public TaskTimeline(int width, int height, TimelineScale scale) {
    init(width, height, scale);
  }

  /**
   * A width or height of -1 selects 1000 or 300 pixels. The task list, range and viewRect must
   * exist before setScale, which reads the view width and writes the range.
   */
  private void init(int width, int height, TimelineScale scale) {
    if (tasks == null) {
      tasks = new ArrayList();
    } else {
      tasks.clear();
    }

    if (treeView == null) {
      treeView = new DateRange();
    }

    if (width == -1) {
      viewWidth = 1000;
    } else {
      viewWidth = width;
    }

    if (height == -1) {
      viewHeight = 300;
    } else {
      viewHeight = height;
    }

    // viewRect is created only once. setSize changes viewWidth, viewHeight and viewRect, which
    // setScale reads.
    if (viewRect == null) {
      viewRect = new Rectangle(0, 0, viewWidth, viewHeight);
    }

    pixelsPerHour = 10;
    setScale(scale);

    origin.x = 0;
    origin.y = 0;
  }

  public final void addTask(NodeInsertion task) {
    tasks.add(task);
  }

  public final List getTasks() {
    return tasks;
  }

  /**
   * Returns false only when no list exists; both constructors create one.
   */
  public final boolean clearTasks() {
    if (tasks == null) {
      return false;
    }

    tasks.clear();
    return true;
  }

  public final DateRange getTreeView() {
    return treeView;
  }

  public final Point getOrigin() {
    return origin;
  }

  public final TimelineScale getScale() {
    return scale;
  }

  /**
   * Keeps the range's start whenever the range returns one. Otherwise the start becomes the
   * current day at midnight moved back by a scale-specific offset. The end is then the start plus
   * a scale-specific span in milliseconds, and the pixels per hour follow from the view width
   * divided by the day count of that range.
   */
  public final void setScale(TimelineScale newType) {

    scale = newType;
    double viewWidth = viewRect.width;
    boolean acceptStartDate = false;

    // Retrieves the date from the current start range
    DateRange viewRange = treeView;
    CalendarDate startDate = null;
    if (viewRange != null
        && (startDate = viewRange.getStart()) != null) {
      acceptStartDate = true;
    } else {
      startDate = new CalendarDate();
    }

    // Rebuilding from the year, month and day sets the time to 00:00:00.
    CalendarDate nowDateStart = 
      new CalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay());
    AppEnvironment.logDebugAt("nowDateStart: " + nowDateStart.formatDateTime(), 1);
    long nowMillis = nowDateStart.getTime();

    // Mofify the start and end range of the date view range.
    int rangeDiv = 1;
    // rangeDiv becomes 3, 2 or 1 for ThreeYears, TwoYears and Year and stays 1 for the rest; it
    // only divides the width stored as rangeWidth, so a 1000 px view at ThreeYears gives 333.
    switch (scale) {
    case ThreeYears:
      rangeDiv = 3;

      if (!acceptStartDate) {
        viewRange.setStart(new CalendarDate(nowMillis - 15552000000L));
      }

      CalendarDate endDate =
        new CalendarDate(viewRange.getStart().getTime() + 94608000000L);

      viewRange.setEnd(endDate);

      break;

    case TwoYears:
      rangeDiv = 2;

      if (!acceptStartDate) {
        viewRange.setStart(new CalendarDate(nowMillis - 10368000000L));
      }

      viewRange.setEnd(new CalendarDate(viewRange.getStart().getTime() + 63072000000L));
      break;

    case Year:
      rangeDiv = 1;

      if (!acceptStartDate) {
        viewRange.setStart(new CalendarDate(nowMillis - 5184000000L));
      }

      viewRange.setEnd(new CalendarDate(viewRange.getStart().getTime() + 31536000000L));
      break;

    case HalfYear:
      if (!acceptStartDate) {
        viewRange.setStart(new CalendarDate(nowMillis - 2592000000L));
      }

      viewRange.setEnd(new CalendarDate(viewRange.getStart().getTime() + 15552000000L));
      break;

    case ThreeMonths:
      if (!acceptStartDate) {
        viewRange.setStart(new CalendarDate(nowMillis - 1728000000L));
      }

      viewRange.setEnd(new CalendarDate(viewRange.getStart().getTime() + 7776000000L));
      break;

    case TwoMonths:
      if (!acceptStartDate) {
        viewRange.setStart(new CalendarDate(nowMillis - 864000000L));
      }

      viewRange.setEnd(new CalendarDate(viewRange.getStart().getTime() + 5184000000L));
      break;

    case Month:
      if (!acceptStartDate) {
        viewRange.setStart(new CalendarDate(nowMillis - 864000000L));
      }

      viewRange.setEnd(new CalendarDate(viewRange.getStart().getTime() + 2592000000L));
      break;

    case Week:
      if (!acceptStartDate) {
        viewRange.setStart(new CalendarDate(nowMillis));
      }

      viewRange.setEnd(new CalendarDate(viewRange.getStart().getTime() + 604800000L));
      break;
    }

    // Set the width of a day
    double dayWidth = viewWidth / viewRange.getDayCount();
    // A 1000 px view over a range counted as 40 days gives 25 px per day and about 1.04 px per
    // hour.
    double pixelsPerHour = dayWidth / 24;
    this.pixelsPerHour = pixelsPerHour;

    // Width of range by the type 
    rangeWidth = (int) ((float) viewRect.width / rangeDiv);

    // Width of a month (as 30days) by the type
    monthWidth = (int) ((float) dayWidth * 30); // 1 Month is 30days

    // Width of a week by the type
    weekWidth = (int) (dayWidth * 7); // 1 week is 7 days

    // Width of a day by the type 
    this.dayWidth = (int) dayWidth;
    this.dayWidthPx = dayWidth;

    // Debugging
    AppEnvironment.logDebugAt("$$$ ScaleType:" + newType + " , DPH(DotPerHour):" + pixelsPerHour, 1);
    AppEnvironment.logDebugAt("$$$ ViewDateRange : "
        + viewRange.getStart().formatDateTime() + "-" + viewRange.getEnd().formatDateTime(),
        1);
    AppEnvironment.logDebugAt("$$$ ViewRect : (" + viewRect.x + "," + viewRect.y
        + "," + viewRect.width + "," + viewRect.height + ")",
        1);
    AppEnvironment.logDebugAt("$$$ (dayWidth, hourWidth) : (" + dayWidth + "," + pixelsPerHour + ")", 1);
  }

  public final Rectangle getViewRect() {
    return viewRect;
  }

  public final TimelineRenderer getRenderer() {
    return renderer;
  }

  public final void setRenderer(TimelineRenderer renderer) {
    this.renderer = renderer;
  }

  /**
   * Draws the month grid in light gray, then the year grid in red, then the week grid in orange;
   * without a renderer nothing is drawn.
   */
  public final void applyColors() {
    if (null == renderer) {
      return;
    }

    renderer.drawGrid(GridUnit.MONTH, Color.LIGHT_GRAY);
    renderer.drawGrid(GridUnit.YEAR, Color.RED);
    renderer.drawGrid(GridUnit.WEEK, Color.ORANGE);
  }

  /**
   * The renderer lays out each task itself before drawing it.
   */
  public final void refresh() {
    if (renderer != null) {
      renderer.drawTasks();
    }
  }
}
