/*
 * Holds a timeline's tasks, its visible date range, the view rectangle and the dots-per-hour
 * factor that ties time to x positions. setScaleType sets the range end, and the start when none
 * exists, from the chosen scale, then divides the view width by the range's length to get
 * dotsPerHour. millisToPixels and layoutTask use that factor to write each task's on-screen bounds
 * into the task itself. The date range and view rectangle are shared objects changed in place and
 * handed out by their getters, so views always read current values. A view registered with setView
 * is drawn through applyMarkerColors and redraw, which do nothing without one.
 */
package jp.or.solnonia.common.system.timeline;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.license.LicenseInfo;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;
import jp.or.solnonia.common.util.treemodel.TaskInfo;

/**
 * タイムラインモデルです。
 *
 */
public final class TimelineModel {

    /**
     * Raw list of NaviItemPresenter objects, created in initialize and handed out live by
     * getTasks.
     */
    private List tasks = null;
    private LicenseInfo dateRange = null;
    private Rectangle viewRect = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Set by setScaleType; every pixel value in this class is scaled by it.
     */
    private double dotsPerHour = 0;

    // タイムライン単位
    private ScaleType scaleType = null;

    private TimelineView view = null;

    /**
     * Reset to (0,0) by initialize and returned live by getOrigin.
     */
    private Point origin = new Point(0, 0);

    /**
     * ビューの幅と高さを設定する
     *
     * @param width
     * @param height
     */

    public final void setSize(int width, int height) {
        // viewRect is resized with the fields; dotsPerHour is not recomputed.
        viewWidth = width;
        viewHeight = height;
        // The rectangle is the same object views get from getViewRect, so they see the new size at
        // once.
        viewRect.width = width;
        viewRect.height = height;
    }

    /**
     * 各タスクの描画領域(位置とサイズ)を取得する
     */
    public final void layoutTasks() {
        // Lays out every task in list order; layoutTask writes into each task's own rectangle and
        // dirty flag.
        for (Iterator it = tasks.iterator(); it.hasNext();) {
            NaviItemPresenter task = (NaviItemPresenter) it.next();
            layoutTask(task);
        }
    }

    /**
     * ミリ秒単位の時間を(時間単位に切り捨てて)ピクセル数に変換する
     *
     * @param millis ミリ秒
     * @return ピクセル数
     */
    public final int millisToPixels(long millis) {
        // Both divisions are on longs, so the time is cut to whole hours before scaling. 90
        // minutes (5,400,000 ms) becomes 1 hour, which is 10 pixels at 10 dots per hour. Negative
        // spans truncate toward zero, and the int cast drops any fraction.
        return ((int) (((millis / (1000 * 60)) / 60) * dotsPerHour));
    }

    /**
     * タスクの有効期間を、タイムライン上の位置(x,y,width,height)に変換する。
     *
     * Calculate the view rectangle of the task.
     *
     * The valid date range of the task is converted to position on this timeline view.
     * (x,y,width,height) formed with (start date,-,end date-start date,2px).
     * タスク(task)の有効期間はこのタイムライン上での位置(x,y,width,height)=(開始日付,-,終了日付-開始日付,2px)
     *
     * @param task
     */
    public final void layoutTask(NaviItemPresenter task) {

        // タスクの有効範囲の検査

        // Checking the date range
        if (dateRange.isUsable() == false) {
            // With an unusable view range, the task's rectangle and dirty flag keep whatever an
            // earlier layout left.
            AppEnvironment.logDebug("Can't calculate date ranges: Bad date range.", 1);
            return;
        }

        // タスクの有効期間設定とタスクの描画領域を取得する

        // Get the valid period setting of the task and the drawing area of the task
        TaskInfo taskModel = task.getModel();
        AppEnvironment.logDebug("+++++++++++ Calculate  the view rectangle of the task:" + taskModel.getNode().getName(), 1);
        AppEnvironment.logDebug(taskModel.buildSummary(), 1);

        LicenseInfo taskRange = task.getSpan();
        // The task's rectangle is changed in place; y is never set here, because the view chooses
        // the row.
        Rectangle taskRect = task.getBounds();

        // タイムモデル上のオフセット（起点からの開始時間・終了時間）を算出
        // Calculate the offset on the time model (start time from the origin / end time)

        long taskStart = taskRange.getNotBefore().getEpochMillis();
        long taskEnd = taskRange.getNotAfter().getEpochMillis();

        long viewStart = dateRange.getNotBefore().getEpochMillis();
        long viewEnd = dateRange.getNotAfter().getEpochMillis();

        long startOffset = taskStart - viewStart;
        // Offsets are measured from the view start, so a task starting before it gets a negative
        // startOffset.
        long endOffset = taskEnd - viewStart;


        // Cleared first so that only the clipped branches below can mark the task dirty.
        task.setDirty(false);
        // The branches, in order, handle a task inside the view, a task spanning the whole view, a
        // usable task partly overlapping, and anything else. For example, at 10 dots per hour with
        // the view starting at midnight, a task from 06:00 to 18:00 on the first day gets x = 60
        // and width = 120.
        if (dateRange.covers(taskRange)) {

            // dateRangeの範囲内に含まれ、タスクの期間の開始日付< 終了日付の場合
            if (taskRange.isUsable() == true) {

                // 幅の値は、タスク期間(＝終了日付-開始日付)の値
                long wide = (taskEnd - taskStart);

                taskRect.x = millisToPixels(startOffset);
                taskRect.width = millisToPixels(wide);
            } // タスクがNot Set（開始・終了日付未設定）や開始・終了日付の設定が間違っている場合
            else {
                // 描画しないタスクとして x に -1 をセットする。
                taskRect.x = -1;
            }
        } // タスクがビューに対してlongerな場合
        else if (taskRange.covers(dateRange)) {

            // タスクがviewRectの表示領域よりも広い幅(より早い時間にスタート
            // してより遅い時間に終了)の場合
            taskRect.x = 0;
            // A task extending past both edges fills the whole width, and dirty makes the view
            // draw it solid.
            taskRect.width = viewRect.width;

            task.setDirty(true);

            // ViewとSpanがオーバーラップしている部分がある
        } else if (taskRange.isUsable() == true) {

            // 重なりが無ければ描画しない
            taskRect.x = -1;
            // Starts out hidden, so a range touching neither edge stays invisible.
            taskRect.width = -1;

            // タスクの開始時間がビューの期間内に含まれている場合
            if (taskRange.hasNotBefore() && dateRange.isValidAt(taskRange.getNotBefore())) {
                // The task starts inside the view, so its bar runs from its start to the view's
                // right edge.
                taskRect.x = millisToPixels(startOffset);
                taskRect.width = millisToPixels(viewEnd - taskStart);
                task.setDirty(true);
            }
            // タスクの終了時刻がビューの期間内に含まれている場合
            if (taskRange.hasNotAfter() && dateRange.isValidAt(taskRange.getNotAfter())) {
                // The task ends inside the view, so its bar runs from the left edge to its end;
                // dirty is not set here, so this bar is drawn dotted.
                taskRect.x = 0;
                taskRect.width = millisToPixels(taskEnd - viewStart);
            }
        } else {
            // Tasks reaching here are not usable. A 3-pixel marker shows whichever of their dates
            // falls in the view, and the end date wins when both do.
            taskRect.x = -1;

            if (taskRange.hasNotBefore() && dateRange.isValidAt(taskRange.getNotBefore())) {
                // 指定した開始時刻のX座標(pixel)
                taskRect.x = millisToPixels(startOffset);
                taskRect.width = 3;
            }
            if (taskRange.hasNotAfter() && dateRange.isValidAt(taskRange.getNotAfter())) {
                // 指定した終了時刻のX座標(pixel)
                taskRect.x = millisToPixels(endOffset);
                taskRect.width = 3;
            }
        }

        // Applies on every path, hidden tasks included.
        taskRect.height = 2; // タスクの描画高さは2ピクセル固定

        AppEnvironment.logDebug("$$$ Task rect: (x,y,w,h)=("
            + taskRect.x + "," + taskRect.y + ","
            + taskRect.width + "," + taskRect.height + ")", 1);

    }

    /**
     * -1 asks initialize for the default 1000 by 300 size.
     */
    public TimelineModel() {
        // デフォルト値：(-1,-1)の場合、幅1000,高さ300と読み替える。
        initialize(-1, -1, ScaleType.Month);
    }

    /**
     * width and height give the view size.
     */
    public TimelineModel(int width, int height, ScaleType scaleType) {
        initialize(width, height, scaleType);
    }

    private void initialize(int width, int height, ScaleType st) {

        // Creates the list only if absent, otherwise empties it.
        if (tasks == null) {
            tasks = new ArrayList();
        } else {
            // タスクリストのClear処理
            tasks.clear();
        }

        if (dateRange == null) {
            dateRange = new LicenseInfo();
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

        // Created only once, so the rectangle handed to views is never replaced.
        if (viewRect == null) {
            // 原点(0,0)とする。
            viewRect = new Rectangle(0, 0, viewWidth, viewHeight);
        }

        // タイムライン単位を時係数に変換する(仮)
        dotsPerHour = 10.0;

        // setScaleType reads viewRect.width and dateRange, so both must exist before this call; it
        // replaces the 10.0 factor set just above.
        setScaleType(st);

        origin.x = 0;
        origin.y = 0;
    }

    public final void addTask(NaviItemPresenter task) {
        // Only appends; layout happens later, in layoutTasks or drawTasks.
        tasks.add(task);
    }

    public final List getTasks() {
        return tasks;
    }

    /**
     * タスクリストを空にする(null-clear)
     * @return 消去処理が行われたときtrue、消去対象がなかった場合はfalseを返します
     */
    public final boolean clearTasks() {
        if (tasks == null) {
            return false;
        }

        tasks.clear();
        return true;
    }

    public final LicenseInfo getDateRange() {
        return dateRange;
    }

    public final Point getOrigin() {
        return origin;
    }

    public final ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * この関数はタイムラインモデルの表示時間範囲を設定します
     * <dt> Calc ViewRectOnly
     *      viewRect.x は変更されません。
     * <dt> Calc DPH(Dots Per Hour)
     * モデルに設定されたタイムラインの種類に基づいて表示期間を決め、
     * ViewRectの幅から一時間あたりのドット数(DotPerHour)を算出します。
     *
     * @param scaleType
     */
    public final void setScaleType(ScaleType scaleType) {

        this.scaleType = scaleType;

        // viewRectの幅(pixel)
        double dayWidth = viewRect.width;

        // 既存の表示期間の開始日があればそれを基準日とする
        boolean originDaySet = false;
        // When the range already has a start, that start is kept and only the end is recomputed
        // from it. Otherwise the start is placed a lead-in before today's midnight.
        LicenseInfo timeSpan = this.dateRange;
        CalendarDate cal = dateRange.getNotBefore();

        if (timeSpan == null || cal == null) {
            cal = new CalendarDate();
        } else {
            // 既存の時間幅を使う
            originDaySet = true;
        }

        // originDayは見ていくべき期間の基準日(時分秒を0にした日時)と考える。
        CalendarDate origin = new CalendarDate(cal.getYear(), cal.getMonth(), cal.getDay());

        // The local origin hides the field of the same name and leaves it untouched; it is the
        // base day at midnight, taken from the existing start or from today.
        AppEnvironment.logDebug("nowDateStart: " + origin.formatDateTime(), 1);

        // この日の0:00:00のミリ秒を取得
        long originDayEpoc = origin.getEpochMillis();

        long millis;
        // r is the same object as dateRange, so the setters below change the model's range in
        // place.
        LicenseInfo r = dateRange;

        // Covers all eight scales, with days of lead-in before and of span after the start: Year
        // 60 and 365, HalfYear 30 and 180, ThreeMonths 20 and 90, TwoYears 120 and 730, ThreeYears
        // 180 and 1095, TwoMonths 10 and 60, Week 0 and 7, Month 10 and 30. The span counts from
        // the start, so the lead-in is part of it.
        switch (scaleType) {

            case Year:
                // オリジンDayよりも前の枠をちょっとだけ見せる
                if (originDaySet == false) {
                    // 1000L keeps the product in long arithmetic; 60 days is 5,184,000,000 ms,
                    // which is beyond int range.
                    millis = originDayEpoc - (1000L * 3600 * 24 * (30 * 2));
                    r.setNotBefore(new CalendarDate(millis));
                }
                //オリジンDayよりもこの長さ先まで見れるように計算する。
                millis = r.getNotBefore().getEpochMillis()
                        + (1000L * 3600 * 24 * 365);
                r.setNotAfter(new CalendarDate(millis));
                break;

            case HalfYear:
                // オリジンDayよりも前の枠をちょっとだけ見せる
                if (originDaySet == false) {
                    millis = originDayEpoc - (1000L * 3600 * 24 * 30);
                    r.setNotBefore(new CalendarDate(millis));
                }
                //オリジンDayよりもこの長さ先まで見れるように計算する。
                millis = r.getNotBefore().getEpochMillis()
                        + (1000L * 3600 * 24 * 180);
                r.setNotAfter(new CalendarDate(millis));
                break;

            case ThreeMonths:
                // オリジンDayよりも前の枠をちょっとだけ見せる
                if (originDaySet == false) {
                    millis = originDayEpoc - (1000L * 3600 * 24 * 20);
                    r.setNotBefore(new CalendarDate(millis));
                }
                //オリジンDayよりもこの長さ先まで見れるように計算する。
                millis = r.getNotBefore().getEpochMillis()
                        + (1000L * 3600 * 24 * 90);
                r.setNotAfter(new CalendarDate(millis));
                break;


            case TwoYears:
                // オリジンDayよりも前の枠をちょっとだけ見せる
                if (originDaySet == false) {
                    millis = originDayEpoc - (1000L * 3600 * 24 * 120);
                    r.setNotBefore(new CalendarDate(millis));
                }
                //オリジンDayよりもこの長さ先まで見れるように計算する。
                millis = r.getNotBefore().getEpochMillis()
                        + (1000L * 3600 * 24 * 365 * 2);
                r.setNotAfter(new CalendarDate(millis));
                break;
            case ThreeYears:
                // オリジンDayよりも前の枠をちょっとだけ見せる
                if (originDaySet == false) {
                    millis = originDayEpoc - (1000L * 3600 * 24 * 180);
                    r.setNotBefore(new CalendarDate(millis));
                }
                //オリジンDayよりもこの長さ先まで見れるように計算する。
                millis = r.getNotBefore().getEpochMillis()
                        + (1000L * 3600 * 24 * 365 * 3);
                r.setNotAfter(new CalendarDate(millis));
                break;
            case TwoMonths:
                // オリジンDayよりも前の枠をちょっとだけ見せる
                if (originDaySet == false) {
                    millis = originDayEpoc - (1000L * 3600 * 24 * 10);
                    r.setNotBefore(new CalendarDate(millis));
                }
                //オリジンDayよりもこの長さ先まで見れるように計算する。
                millis = r.getNotBefore().getEpochMillis()
                        + (1000L * 3600 * 24 * 60);
                r.setNotAfter(new CalendarDate(millis));
                break;

            case Week:
                //  週単位のｺﾝﾄﾛｰﾙ.その日を起点に一週間が表示される
                // オリジンDayから前の枠はなく、オリジンよりも一定時間まで
                // のみ表示
                if (originDaySet == false) {
                    millis = originDayEpoc;
                    r.setNotBefore(new CalendarDate(millis));
                }
                //オリジンDayよりもこの長さ先まで見れるように計算する。
                millis = r.getNotBefore().getEpochMillis()
                        + (1000L * 3600 * 24 * 7);
                r.setNotAfter(new CalendarDate(millis));
                break;

            case Month:
                // オリジンDayよりも前の枠をちょっとだけ見せる
                if (originDaySet == false) {
                    millis = originDayEpoc - (1000L * 3600 * 24 * 10);
                    r.setNotBefore(new CalendarDate(millis));
                }
                //オリジンDayよりもこの長さ先まで見れるように計算する。
                millis = r.getNotBefore().getEpochMillis()
                        + (1000L * 3600 * 24 * 30);
                r.setNotAfter(new CalendarDate(millis));
                break;
        }

        // ビューポートの幅/日数から dot/日 と dot/時間係数を計算する。
        double daysRemaining = r.getDaysRemaining();
        // Divides the view width by the range's day count; for a 1000-pixel view and a count of
        // 30, dotsPerDay is about 33.3 and dotsPerHour about 1.39.
        double dotsPerDay = dayWidth / daysRemaining;

        dotsPerHour = dotsPerDay / 24;

        int viewMaxX = viewRect.width;

        // Debug
        AppEnvironment.logDebug("$$$ ScaleType:" + this.scaleType + " , DPH(DotPerHour):" + dotsPerHour, 1);
        AppEnvironment.logDebug("$$$ ViewDateRange : "
                + r.getNotBefore().formatDateTime() + "-" + r.getNotAfter().formatDateTime(), 1);
        AppEnvironment.logDebug("$$$ ViewRect : ("
                + viewRect.x + ","
                + viewRect.y + ","
                + viewRect.width + ","
                + viewRect.height
                + ")", 1);
        AppEnvironment.logDebug("$$$ (dayWidth, hourWidth) : ("
                + dotsPerDay + "," + dotsPerHour
                + ")", 1);
    }

    public final Rectangle getViewRect() {
        return viewRect;
    }

    public final TimelineView getView() {
        return view;
    }

    public final void setView(TimelineView view) {
        this.view = view;
    }

    /**
     * Month, year and week grids are drawn in that order. On a January 1 the red year line is
     * drawn over the gray month line at the same x, and orange week lines go on top of both.
     */
    public final void applyMarkerColors() {

        // Timelineが設定されてない場合、return
        if (view == null) {
            return;
        }

        view.drawTimeline(TickUnit.MONTH, Color.LIGHT_GRAY);
        view.drawTimeline(TickUnit.YEAR, Color.RED);
        view.drawTimeline(TickUnit.WEEK, Color.ORANGE);
    }

    /**
     * Draws tasks only, not the grid; drawTasks lays out each task itself, so no layoutTasks call
     * is needed first.
     */
    public final void redraw() {
        // Timelineが設定されてない場合、return
        if (view == null) {
            return;
        }
        view.drawTasks();
    }
}
