/*
 * Draws one chart from a ChartModel in two passes reached through the ChartPainter interface.
 * drawGrid puts vertical lines and year, month or day labels along the time axis. drawTasks draws
 * each task as a label and a bar on its own row. Positions come from the model's millisToPixels,
 * measured from the range start, and are shifted by this view's own origin, which is separate from
 * the model's origin. Subclasses supply the primitives: text, solid and dotted lines, font size
 * and repaint.
 */
package jp.or.solnonia.common.gantt;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.message.MessageBundle;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * スケジュール描画の基本クラス.
 * 本クラスのインスタンスでは１つのスケジュール全体を表示する
 *
 */
public abstract class ChartView implements ChartPainter {
    /** メッセージ資源参照用。*/
    private static MessageBundle labels = AppEnv.getUiResources().getResourceTree().getBundle("/Main/Desktop/MenuBar/Window/SchedulesView");

    private ChartModel model = null; // 描画モデル
    private Point origin = new Point(0, 0); // 表示範囲の原点
    /**
     * The vertical step between task rows in drawTasks; each drawn task moves the next row down by
     * this amount.
     */
    private int rowHeight = 40; // 行ごとの高さ
    /** 日付フォーマット。*/
    private SimpleDateFormat periodFormat = new SimpleDateFormat(labels.getText("M/d", "TaskLabels/PeriodDateFormat"), new Locale(AppEnv.getLanguage()));

    /**
     * Without a model, drawGrid returns at once.
     */
    public ChartView() {
    	// 基本コンストラクタ。
    }

    public ChartView(final ChartModel m) {
        model = m;
    }

    /**
     * 原点(グラフ化範囲の開始座標)を設定する.
     * @param x X座標
     * @param y Y座標
     */
    @Override
    public final void setOrigin(final int x, final int y) {
        origin.x = x;
        origin.y = y;
    }

    /**
     * 原点(グラフ描画開始座標)を取得する.
     * @return 表示開始座標
     */
    @Override
    public final Point getOrigin() {
        return origin;
    }

    /**
     * Reset the height (pixel) of a row of the chart view.
     * The height is always reset to 40 pixels.
     * @param panelHeight the height of ChartPanel (not used)
     */
    @Override
    public final void resetRowHeight(final int panelHeight) {
        rowHeight = 40;
    }

    /**
     * 表示描画における高さ(ピクセル数)を取得する.
     * @return 1行毎のタスクを表示する場合の高さ
     */
    @Override
    public final int getRowHeight() {
        return rowHeight;
    }

    //-------------------------------------------------------------------------
    // 以下、ChartPainterを実装するメソッド群

    /**
     * 罫線の描画.
     * @param dayIndex （画面上のスケール定義）
     * @param color 罫線色
     */
    @Override
    public final void drawGrid(final int dayIndex, final Color color) {
        if (model == null) {
            return;
        }
        //--------------------------------------
        final TreeEditor range = model.getDateRange();
        final CalendarDate from = range.getStart();
        final CalendarDate to = range.getEnd();
        final long ts = from.getTimeMillis();
        //--------------------------------------
        CalendarDate currentDate = null;
        final Rectangle viewRect = model.getViewRect();
        final TimeScale scale = model.getScale();

        // indexMap is read at dayIndex - 1, and the value it holds picks the tick kind. 1 starts
        // at the first January 1 after the range start, 2 at the next month's first day, and 3 at
        // the next Monday. Day ticks are skipped entirely on the one-to-three-year scales.
        switch (ScaleIndex.indexMap[dayIndex - 1]) {
        case 1: // 年
            currentDate = from.firstDayOfNextYear();
            break;
        case 2: // 月
            currentDate = from.firstDayOfNextMonth();
            break;
        case 3: // 日: 常に月曜(週始め)を起点とする
            if (scale == TimeScale.Year || scale == TimeScale.ThreeYears
                    || scale == TimeScale.TwoYears) {
                return; // 日付描画エリアなし
            }
            currentDate = from.nextMonday();
            break;
        default:
            break;
        }
        AppEnv.logAtLevel("currentDate=" + currentDate.toDateTimeString(), 1);
        //--------------------------------------------------------
        final SimpleDateFormat dayFormat = new SimpleDateFormat(labels.getText("d日", "TimeLineLabels/Day"), new Locale(AppEnv.getLanguage()));
        final SimpleDateFormat monthFormat = new SimpleDateFormat(labels.getText("M月", "TimeLineLabels/Month"), new Locale(AppEnv.getLanguage()));
        final SimpleDateFormat yearFormat = new SimpleDateFormat(labels.getText("YY年", "TimeLineLabels/Year"), new Locale(AppEnv.getLanguage()));

        // The bounds are strict, so a tick exactly on the range start or end is not drawn. Each
        // pass converts the tick's offset from the range start to pixels, draws a line from 20
        // pixels above the origin to the bottom of the view, labels it, and steps to the next
        // tick.
        while (currentDate.isAfter(from) && currentDate.isBefore(to)) {
            final long tx = currentDate.getTimeMillis() - ts;
            final int x = model.millisToPixels(tx);
            final int year = currentDate.getYear();
            final int month = currentDate.getMonth();
            final int day = currentDate.getDayOfMonth();
            this.drawLine(origin.x + x, origin.y - 20, origin.x + x, (origin.y + viewRect.height), 1, color);
            AppEnv.logAtLevel("Y/M/D=(" + year + "/" + month + "/" + day + ")"
                    + ", x=" + x, 1);
            final int xOffset = 10;
            final int yOffset = 10;
            switch (ScaleIndex.indexMap[dayIndex - 1]) {
            case 1: // 年
                final String yearLabel = yearFormat.format(currentDate.getDate());
                final float f = this.getFontSize();
                // Year labels are drawn at 1.2 times the font size, and month labels below at 1.1
                // times. The saved size is restored each time so that later text is unaffected.
                this.setFontSize(f * 1.2f);
                this.drawText(origin.x + x - xOffset, origin.y - yOffset - 90, yearLabel, Color.BLACK);
                this.setFontSize(f);
                currentDate = currentDate.firstDayOfNextYear();
                break;
            case 2: // 月
                final String monthLabel = monthFormat.format(currentDate.getDate());
                // 文字列の大きさをやや大きめにしておく。
                final float g = this.getFontSize();
                this.setFontSize(g * 1.1f);
                this.drawText(origin.x + x - xOffset, origin.y - yOffset - 70, monthLabel, Color.BLACK);
                // 文字列の大きさをもとにもどす。
                this.setFontSize(g);
                currentDate = currentDate.firstDayOfNextMonth();
                break;
            case 3: // 日
                // currentDate(月曜)の日付を表示する。
                final String dayLabel = dayFormat.format(currentDate.getDate());
                this.drawText(origin.x + x - xOffset, origin.y - yOffset - 30, dayLabel, Color.BLACK);
                // 週始まりは、毎回月曜日にしている。
                currentDate = currentDate.nextMonday();
                break;
            default:
                break;
            }
            // Called after every tick, not once per call.
            repaint();
        } // while()
    }

    /**
     * スケジュールで表示されているタスクの描画.
     * <br>1つのタスクに対して表示位置を算出する（タスクの表示している位置が対象）
     */
    @Override
    public final void drawTasks() {
        // Layout happens here for each task, so the bounds always reflect the model's current
        // range and hourWidth. A model must be set.
        final List tasks = model.getTasks();
        final int size = tasks.size();
        if (size <= 0) {
            return; // 無し
        }
        final int sy = model.getOrigin().y;
        final int sx = model.getOrigin().x;
        AppEnv.logAtLevel("sx,sy=" + sx + "," + sy
                + "  ox,oy=" + origin.x + "," + origin.y, 1);
        // The y offset of the next row. Tasks skipped because x is -1 do not advance it, so the
        // drawn rows stay packed.
        int lineCount = 0;

        for (Iterator it = tasks.iterator(); it.hasNext();) {
            final HtmlLinkConverter task = (HtmlLinkConverter) it.next();
            // タスク毎の位置を算出し、変更する
            model.layoutTask(task); // タスク矩形の計算
            final Rectangle rect = task.getBounds(); // 計算済みの矩形を取得
            if (rect.x == -1) {
                continue; // 描画無し
            }
            //------------------------------------
            final String taskLabel = formatTaskLabel(task);
            // タスクのラベルの表示
            this.drawText(origin.x + rect.x, origin.y + lineCount, taskLabel.toString(), Color.BLACK);
            // 描画矩形の表示
            if (task.isEnabled()) { // 実線
                // The label and the bar share the same y, and the bar uses thickness 2 and one
                // colour in both its solid and dotted forms.
                this.drawLine(origin.x + rect.x, origin.y + lineCount, origin.x + rect.x + rect.width, (origin.y + lineCount), 2, new Color(64, 64, 255));
            } else { // 点線
            	this.drawDottedLine(origin.x + rect.x, origin.y + lineCount, origin.x + rect.x + rect.width, (origin.y + lineCount), 2, new Color(64, 64, 255));
            } // if()
            lineCount += rowHeight;
        } // for()
    } // public final void drawTasks()

    /**
     * Format the label of the task item.
     * @param task the task item to be drawed
     * @return the formatted label string
     */
    public final String formatTaskLabel(final HtmlLinkConverter task) {
        // Builds text like "s - e  name (pic) , n%" using periodFormat for both dates. An unset
        // date becomes an empty string.
        final TreeEditor dd = task.getDimension();
        final Labeled n = task.getNode();

        // 開始日 - 終了日  タスク名 (担当) , 進捗%
        String start = "";
        String end = "";
        final CalendarDate s = dd.getStart();
        if (s.isSet()) {
            start = periodFormat.format(s.getDate());
        }
        final CalendarDate e = dd.getEnd();
        if (e.isSet()) {
            end = periodFormat.format(e.getDate());
        }
        final StringBuilder label = new StringBuilder(); // ラベル表示用

        // Equal strings include two unset dates and two dates with the same formatted text; only
        // one date is shown then.
        if (start.equals(end)) { // 開始日と終了日が同じ場合
            label.append(start + " " + n.getLabel());
        } else {
            label.append(start + " - " + end
                    + "  " + n.getLabel()); // 期間とノード名
        }

        // 担当者を表示する
        final String pic = task.getRecord().getPersonInCharge();
        // Empty or whitespace-only names are left out; matches requires the whole string to be
        // whitespace.
        if (pic != null && (!pic.equals("") && !pic.matches("\\s+"))) {
            label.append(" (" + pic + ")");
        }

        final int pl = task.getRecord().getProgressLevel();
        // Zero or negative progress adds nothing, so a task at 0% shows no percentage.
        if (pl > 0) {
            final String plStr = StringUtil.formatNumber(pl);
            label.append(" , " + plStr + "%");
        }

        return label.toString();
    } // formatTaskLabel()

    // 描画用抽象メソッド
    public abstract void drawText(final int x, final int y, final String text, final Color color);

    public abstract void drawLine(final int x1, final int y1, final int x2, final int y2, final int thickness, final Color color);

    public abstract void drawDottedLine(final int x1, final int y1, final int x2, final int y2, final int thickness, final Color color);

    @Override
    public abstract void setFontSize(final float fontSize);

    public abstract float getFontSize();

    /**
     * drawGrid calls this once per grid line it draws.
     */
    public abstract void repaint();
}
