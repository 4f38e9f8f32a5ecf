/*
 * Holds the state of one Gantt chart: the registered tasks, the visible date range, the view size
 * and the pixel-per-time factors derived from them. init sizes the view and calls setScale.
 * setScale keeps or sets the range start, derives the range end from the TimeScale, and computes
 * hourWidth and the other widths from viewRect.width. millisToPixels converts time offsets using
 * hourWidth, and layoutTask uses it to turn each task's start and end into an x and a width
 * measured from the range start. A ChartPainter set through setRenderer does the drawing;
 * drawMarkers and refresh only delegate to it and do nothing when none is set.
 */
package jp.or.solnonia.common.gantt;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.node.TaskNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 表示オプション.
 *
 */
public final class ChartModel {
    /**
     * layoutTasks casts every element to HtmlLinkConverter, so only such objects may be added.
     */
    private List tasks = null; // タスク一覧(Dimensionを持つ)
    private TreeEditor dateRange = null; // 表示範囲(日付範囲)
    /**
     * Created once in init with the first size. setViewSize updates its size together with viewWidth
     * and viewHeight; scaling and layout read viewRect.width.
     */
    private Rectangle viewRect = null; // 表示範囲の矩形
    private int viewWidth = 0;  // 表示X幅
    private int viewHeight = 0; // 表示Y幅
    /**
     * This and the widths below are written only by setScale, derived from the current
     * pixels-per-day value.
     */
    private int unitWidth = 0; // 表示単位の幅
    private int monthWidth = 0; // 1か月の幅
    private int weekWidth = 0; // 1週間の幅
    private int dayWidthPx = 0; // 1日の幅(Pixel)
    private double dayWidth = 0.0; // 1日の幅(微妙な正確さで)
    /**
     * Pixels per hour, the one factor millisToPixels uses. init sets 10.0, but setScale overwrites
     * it right away.
     */
    private double hourWidth = 0.0; // 1時間の幅(微妙な正確さで)
    private TimeScale scale = null; // タイムスケール
    private ChartPainter renderer = null; // 描画を実際に行うチャートRenderer
    /**
     * Reset to (0,0) by init. getOrigin returns this same object, so callers can move it in place.
     */
    private Point origin = new Point(0, 0); // 表示範囲の原点

    // -----------------------------------------------------------
    /**
     * 表示範囲の大きさを設定する.
     * @param width 幅
     * @param height 高さ
     */
    public final void setViewSize(final int width, final int height) {
        // Only the size is stored. hourWidth and the other widths keep their old values until
        // setScale runs again, so task layout does not follow a resize until then.
        viewWidth = width;
        viewHeight = height;
        viewRect.width = width;
        viewRect.height = height;
    }


    /**
     * 全タスクのレイアウトを行う.
     */
    public final void layoutTasks() {
        // Lays out the tasks in list order.
        for (Iterator it = tasks.iterator(); it.hasNext();) {
            final HtmlLinkConverter task = (HtmlLinkConverter) it.next();
            layoutTask(task);
        }
    }

    /**
     * 指定量のミリ秒を指定量のピクセルに換算.
     * @param millis ミリ秒
     * @return ピクセル
     */
    public final int millisToPixels(final long millis) {
        final double dph = hourWidth; // dot/hour
        // Integer division drops partial minutes and then partial hours before scaling. For
        // example, 5,400,000 ms is 90 minutes, 90 / 60 is 1 hour, and with hourWidth 10.0 the
        // result is 10 pixels, not 15. Negative offsets truncate toward zero and give zero or
        // negative pixels.
        final long minutes = millis / (1000 * 60);
        // 時間単位に切り捨ててから換算する
        final int pixels = (int) (minutes / 60 * dph);
        return pixels;
    }

    /**
     * 各タスクの描画矩形を計算する.
     * @param task タスクレコード
     */
    public final void layoutTask(final HtmlLinkConverter task) {
        // With no valid view range, the task's bounds and flags are left as they were.
        if (!dateRange.isValid()) { // 日付範囲が不適切
            AppEnv.logAtLevel("Can't calculate date ranges: Bad date range.", 1);
            return; // 未定義
        }

        //---------------------------------------------------------------
        // 以下で表示範囲ViewDateRangeを[from, to]、タスク期間TaskDateRangeを(ts,te)として座標を計算する
        //---------------------------------------------------------------
        final TaskNode taskRecord = task.getRecord();
        final Labeled title = taskRecord.getNode();
        AppEnv.logAtLevel("+++++++++++ Calculate "
                + " the view rectangle of the task:" + title.getLabel(), 1);
        AppEnv.logAtLevel(taskRecord.toDisplayString(), 1);

        final TreeEditor taskRange = task.getDimension();
        final Rectangle taskRect = task.getBounds();
        // All four values are epoch milliseconds from CalendarDate.getTimeMillis, which gives -1
        // for an unset date.
        final long ts = taskRange.getStart().getTimeMillis();
        final long te = taskRange.getEnd().getTimeMillis();
        final long from = dateRange.getStart().getTimeMillis();
        final long to = dateRange.getEnd().getTimeMillis();

        // 座標値を計算
        // fromを基準(0)とする
        final long tx1 = ts - from;        // tx1: ts-fromの値
        final long tx2 = te - from;        // tx2: te-fromの値
        // Both flags are cleared on every layout so that values from an earlier call never
        // survive; only the branches below set them again. ChartView draws enabled tasks with a
        // solid line and the others dotted.
        task.setEnabled(false);
        task.setStrict(false);
        // In this branch, x and width come straight from the offsets. With hourWidth 10.0, a task
        // that starts 2 days after from and lasts 3 days gets x = 48 * 10 = 480 and width = 72 *
        // 10 = 720. An invalid task range gets x = -1, which ChartView.drawTasks skips, and width
        // keeps its old value.
        if (dateRange.canEdit(taskRange)) { // 表示範囲に完全に含まれる
            if (taskRange.isValid()) {
                final long td = te - ts; // タスク期間(ミリ秒単位)
                taskRect.x = millisToPixels(tx1); // タスク開始値
                taskRect.width = millisToPixels(td); // タスク期間値
            } else {
                taskRect.x = -1;
            }
        } else if (taskRange.canEdit(dateRange)) {
            // 表示範囲がタスク期間に完全に含まれる
            taskRect.x = 0;
            // The bar spans the whole view, so its width follows viewRect rather than hourWidth,
            // and the task is both enabled and strict.
            taskRect.width = viewRect.width;
            task.setEnabled(true);
            task.setStrict(true);
        } else if (taskRange.isValid()) {
            // 一部が重なる
            taskRect.x = -1;
            // x and width stay -1, so the task is not drawn, unless one of the checks below finds
            // its start or end inside the view range.
            taskRect.width = -1;
            if (taskRange.hasStart()) {
                // タスクの開始日がある場合
                if (dateRange.contains(taskRange.getStart())) {
                    // When the start is inside the view, the bar runs from the start offset to the
                    // range end. With hourWidth 10.0, a start 2 days after from and a range end 5
                    // days after from give x 480 and width 720.
                    taskRect.x = millisToPixels(tx1);
                    taskRect.width = millisToPixels(to - ts);
                    task.setEnabled(true);
                }
            }
            if (taskRange.hasEnd()) {
                // タスクの終了日がある場合
                if (dateRange.contains(taskRange.getEnd())) {
                    // When the end is inside the view, the bar starts at the left edge and runs to
                    // the end offset. This test comes second, so it overrides the start-based
                    // values when both checks pass.
                    taskRect.x = 0;
                    taskRect.width = millisToPixels(te - from);
                    task.setStrict(true);
                }
            }
        } else { // タスク期間が有効でない
            // For an invalid range, each endpoint inside the view is drawn as a 3-pixel mark. The
            // end check runs last, so if both endpoints lie in the view, only the end mark
            // survives.
            taskRect.x = -1;
            if (taskRange.hasStart()) { // タスクの開始日がある場合
                if (dateRange.contains((taskRange.getStart()))) { // 表示範囲に含まれる
                    taskRect.x = millisToPixels(tx1);
                    taskRect.width = 3; // 短い幅で表示
                }
            }
            if (taskRange.hasEnd()) { // タスクの終了日がある場合
                if (dateRange.contains((taskRange.getEnd()))) { // 表示範囲に含まれる
                    taskRect.x = millisToPixels(tx2);
                    taskRect.width = 3; // 短い幅で表示
                }
            }
        } // if()

        // y is never set here; ChartView places each row itself.
        taskRect.height = 2; // 矩形の高さ
        AppEnv.logAtLevel(new StringBuilder("$$$ Task rect: (x,y,w,h)=(")
            .append(taskRect.x)
            .append(",").append(taskRect.y).append(",").append(taskRect.width)
            .append(",").append(taskRect.height).append(")").toString(), 1);
    } //  public final void layoutTask()

    /**
     * デフォルトコンストラクタ.
     */
    public ChartModel() {
        // -1 for both sizes selects the 1000 x 300 defaults in init.
        init(-1, -1, TimeScale.Month);
    }

    /**
     * コンストラクタ.
     * @param width 表示サイズの幅
     * @param height 表示サイズの高さ
     * @param tscale タイムスケール
     */
    public ChartModel(final int width, final int height, final TimeScale tscale) {
        init(width, height, tscale);
    }

    //----------------------------------------------------------------
    // 初期化

    /**
     * 初期化.
     * @param width 表示サイズの幅
     * @param height 表示サイズの高さ
     * @param tscale タイムスケール
     */
    private void init(final int width, final int height, final TimeScale tscale) {
        if (tasks == null) {
            tasks = new ArrayList();
        } else {
            tasks.clear();
        }
        if (dateRange == null) {
            dateRange = new TreeEditor();
        }
        if (width == -1) {
            viewWidth = 1000; // 暫定値
        } else {
            viewWidth = width;
        }
        if (height == -1) {
            viewHeight = 300; // 暫定値
        } else {
            viewHeight = height;
        }
        if (viewRect == null) {
            // Must exist before setScale, which divides its width by the range's day count.
            viewRect = new Rectangle(0, 0, viewWidth, viewHeight);
        }

        hourWidth = 10.0;

        setScale(tscale);

        // 表示開始位置は(0,0)
        origin.x = 0;
        origin.y = 0;
    }

    /**
     * タスクを登録する.
     * @param task GUIタスクDimension
     */
    public final void addTask(final HtmlLinkConverter task) {
        tasks.add(task);
    }

    /**
     * タスク一覧を取得する.
     * @return タスク一覧
     */
    public final List getTasks() {
        return tasks;
    }

    /**
     * タスクをクリアする.
     * @return 削除成功時にtrue/失敗時にfalse
     */
    public final boolean clearTasks() {
        if (tasks == null) {
            return false;
        }
        tasks.clear();
        return true;
    }

    /**
     * 表示範囲を取得する.
     * @return 表示範囲
     */
    public final TreeEditor getDateRange() {
        return dateRange;
    }

    /**
     * グラフ全体の表示位置を取得する.
     * @return グラフ全体の表示位置
     */
    public final Point getOrigin() {
        return origin;
    }

    /**
     * タイムスケールを取得する.
     * @return タイムスケール
     */
    public final TimeScale getScale() {
        return scale;
    }

    /**
     * 表示オブジェクトとタイムスケールを設定する.
     * @param tscale タイムスケール
     */
    public final void setScale(final TimeScale tscale) {
        scale = tscale;

        // units counts the labelled divisions; it stays 1 for every scale below a year, so
        // unitWidth then equals the view width.
        int units = 1;
        double dpd = viewRect.width; // DPD(Dot Per Day)の計算用(表示幅)
        boolean isExistStart = false; // 期始めの日付があるか

        // An existing range start is kept and only the end is recomputed. Without a start, today
        // is the anchor, and each scale places the start a fixed lead before it.
        TreeEditor dd = ChartModel.this.dateRange;
        CalendarDate start = ChartModel.this.dateRange.getStart();
        CalendarDate now;
        if (dd != null && start != null) {
            isExistStart = true;
            now = start;
        } else {
            now = new CalendarDate(); // 現在日を基準にする
        }
        // Rebuilding from year, month and day drops the time of day, so t0 is midnight of the
        // anchor date.
        final CalendarDate nowDateStart = new CalendarDate(now.getYear(), now.getMonth(), now.getDayOfMonth());
        AppEnv.logAtLevel("nowDateStart: " + nowDateStart.toDateTimeString(), 1);

        final long t0 = nowDateStart.getTimeMillis();
        switch (scale) {
        case ThreeYears: // 3年間
            units = 3; // 3目盛
            if (isExistStart == false) { // 期始め日が未設定
                // 86400 * 30 * 2 is 5,184,000, which fits in an int before the long factor; times
                // 3000L it is 180 days in milliseconds.
                dd.setStart(new CalendarDate(t0 - 86400 * 30 * 2 * 3000L)); // 6か月前
            }
            // 1年を365日とする
            dd.setEnd(new CalendarDate(dd.getStart().getTimeMillis() + 31536000000L * 3));
            break;

        case TwoYears: // 2年間
            units = 2; // 2目盛
            if (isExistStart == false) { // 期始め日が未設定
                dd.setStart(new CalendarDate(t0 - 86400 * 30 * 2 * 2000L)); // 4か月前
            }
            // 1年を365日とする
            dd.setEnd(new CalendarDate(dd.getStart().getTimeMillis() + 31536000000L * 2));
            break;

        case Year: // 1年間
            units = 1; // 1目盛
            if (isExistStart == false) { // 期始め日が未設定
                dd.setStart(new CalendarDate(t0 - 86400 * 30 * 2 * 1000L)); // 2か月前
            }
            // One year is taken as 365 days, the same length as the 31536000000L literal used for
            // the multi-year scales.
            dd.setEnd(new CalendarDate(dd.getStart().getTimeMillis() + 86400 * 365 * 1000L));
            break;

        case HalfYear: // 半年
            if (isExistStart == false) { // 期始め日が未設定
                dd.setStart(new CalendarDate(t0 - 86400 * 30 * 1000L)); // 1か月前
            }
            // Half a year is taken as six 30-day months, that is 180 days.
            dd.setEnd(new CalendarDate(dd.getStart().getTimeMillis() + 86400 * 30 * 6 * 1000L)); // 6か月後
            break;

        case ThreeMonths: // 3か月間
            if (isExistStart == false) { // 期始め日が未設定
                dd.setStart(new CalendarDate(t0 - 86400 * 20 * 1000L)); // 20日前
            }
            dd.setEnd(new CalendarDate(dd.getStart().getTimeMillis() + 86400 * 90 * 1000L)); // 90日後
            break;

        case TwoMonths: // 2か月間
            if (isExistStart == false) { // 期始め日が未設定
                dd.setStart(new CalendarDate(t0 - 86400 * 10 * 1000L)); // 10日前
            }
            dd.setEnd(new CalendarDate(dd.getStart().getTimeMillis() + 86400 * 60 * 1000L)); // 60日後
            break;

        case Month: // 1か月間
            if (isExistStart == false) { // 期始め日が未設定
                dd.setStart(new CalendarDate(t0 - 86400 * 10 * 1000L)); // 10日前
            }
            dd.setEnd(new CalendarDate(dd.getStart().getTimeMillis() + 86400 * 30 * 1000L)); // 30日後
            break;

        case Week: // 1週間
            if (isExistStart == false) { // 期始め日が未設定
                dd.setStart(new CalendarDate(t0)); // 当日
            }
            dd.setEnd(new CalendarDate(dd.getStart().getTimeMillis() + 86400 * 7 * 1000L)); // 7日後
            break;

        // Any other scale leaves the range unchanged and only recomputes the widths from it.
        default:
            break;
        }
        // Example: a view 1000 pixels wide over a 30-day range gives about 33.33 pixels per day
        // and 1.39 per hour. The day count is whatever TreeEditor.durationDays reports for the
        // updated range.
        dpd = dpd / dd.durationDays();
        final double dph = dpd / 24.0; // 1時間辺りのドット数

        hourWidth = dph;
        // The view width is split evenly by units; for ThreeYears, 1000 / 3 gives 333. The month,
        // week and day widths truncate multiples of the day width.
        unitWidth = (int) (viewRect.width / (float) units); // 単位の幅
        monthWidth = (int) ((float) dpd * 30.0f); // 1か月の幅
        weekWidth= (int) (7.0 * dpd); // 1週間の幅
        dayWidthPx = (int) dpd;
        dayWidth = dpd;
        AppEnv.logAtLevel("$$$ ScaleType:" + scale + " , DPH(DotPerHour):" + dph, 1);
        AppEnv.logAtLevel("$$$ ViewDateRange : "
                + dd.getStart().toDateTimeString()
                + "-" + dd.getEnd().toDateTimeString(), 1);
        AppEnv.logAtLevel(new StringBuilder("$$$ ViewRect : (")
            .append(viewRect.x).append(",").append(viewRect.y).append(",")
            .append(viewRect.width).append(",").append(viewRect.height)
            .append(")").toString(), 1);
        AppEnv.logAtLevel(new StringBuilder("$$$ (dayWidth, hourWidth) : (")
            .append(dpd).append(",")
            .append(dph).append(")").toString(), 1);
    } // public final void setScale()

    /**
     * 表示範囲の矩形表示部分を取得する.
     * @return 表示範囲の矩形表示部分
     */
    public final Rectangle getViewRect() {
        return viewRect;
    }

    /**
     * renderer取得.
     * @return 実際にグラフ表示する ChartPainter
     */
    public final ChartPainter getRenderer() {
        return renderer;
    }

    /**
     * renderer設定.
     * @param r 実際にグラフ表示する ChartPainter
     */
    public final void setRenderer(final ChartPainter r) {
        renderer = r;
    }

    /**
     * 表示オブジェクトで区切り線を描画する.
     */
    public final void drawMarkers() {
        // Draws day, year and month lines in that order, so where lines share an x, such as on
        // January 1, the month line is drawn last.
        if (renderer != null) {
            renderer.drawGrid(DayKind.DAY, Color.LIGHT_GRAY);
            renderer.drawGrid(DayKind.YEAR, Color.RED);
            renderer.drawGrid(DayKind.MONTH, Color.ORANGE);
        }
    }

    /**
     * 表示更新.
     */
    public final void refresh() {
        if (renderer != null) {
            // When the renderer is a ChartView, each refresh lays out every task again before
            // drawing it.
            renderer.drawTasks();
        }
    }

} // public class ChartModel
