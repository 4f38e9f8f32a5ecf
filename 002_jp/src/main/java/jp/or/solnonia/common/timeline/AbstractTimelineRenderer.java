/*
 * Draws a task timeline onto an abstract drawing surface. Subclasses supply the primitives (text,
 * solid and dashed lines, font size, flush), and this class turns a TaskTimeline's date range,
 * scale and task list into grid lines, date labels and one labelled bar per task. Every coordinate
 * is shifted by the renderer's origin, and bars are stacked downward by the row height. drawGrid
 * walks calendar boundaries and converts each one to an x position through the timeline, while
 * drawTasks first has the timeline lay out each task and then draws it.
 */
package jp.or.solnonia.common.timeline;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.view.NodeInsertion;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public abstract class AbstractTimelineRenderer implements TimelineRenderer {
	/**
	 * Localized label patterns are read from this node once, when the class loads, and shared by
	 * every renderer.
	 */
	private static LangEntry resourceConfig = AppEnvironment.getUiSettings()
			.getI18nConfig().loadNode("/Main/Desktop/MenuBar/Window/SchedulesView");

	/**
	 * Source of the date range, scale, view size, tasks and time-to-pixel conversion; while it is
	 * null, drawGrid returns without drawing.
	 */
	private TaskTimeline timeline = null;

	private Point origin = new Point(0, 0);

	private int rowHeight = 40;

	/**
	 * Pattern for task dates in labels, built once per renderer from the localized pattern
	 * (month/day by default) and a locale for the application language.
	 */
	private SimpleDateFormat periodFormat = new SimpleDateFormat(resourceConfig
			.localize("M/d", "TaskLabels/PeriodDateFormat"), new Locale(
			AppEnvironment.getLang()));

	public AbstractTimelineRenderer(TaskTimeline timeline) {
		this.timeline = timeline;
	}

	public AbstractTimelineRenderer() {
	}

	@Override
	public final void setOrigin(int x, int y) {
		origin.x = x;
		origin.y = y;
	}

	/**
	 * Returns the live Point, so changing its fields moves later drawing just as setOrigin does.
	 */
	@Override
	public final Point getOrigin() {
		return origin;
	}

	@Override
	public final void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	@Override
	public final int getRowHeight() {
		return rowHeight;
	}

	/**
	 * type picks the boundary step: year starts, month starts or Mondays. The first boundary is
	 * the one after the view start, and boundaries are drawn while they lie strictly between the
	 * view start and end, each step advancing to the next boundary of the same kind. For the week
	 * grid, the Year, TwoYears and ThreeYears scales return before anything is drawn.
	 */
	@Override
	public final void drawGrid(int type, Color gridColor) {
		if (null == timeline) {
			return;
		}

		DateRange tr = timeline.getTreeView();
		CalendarDate start = tr.getStart();
		CalendarDate end = tr.getEnd();

		long startTime = start.getTime();
		CalendarDate currentDate = null;

		Rectangle viewRect = timeline.getViewRect();

		TimelineScale scale = timeline.getScale();

		switch (type) {
		case GridUnit.YEAR:
			currentDate = start.nextYearStart();
			break;

		case GridUnit.MONTH:
			currentDate = start.nextMonthStart();
			break;

		case GridUnit.WEEK:
			if (scale != TimelineScale.Year
					&& scale != TimelineScale.ThreeYears
					&& scale != TimelineScale.TwoYears) {
				currentDate = start.nextMonday();
				break;
			}

			return;

		default:
			break;
		}

		AppEnvironment.logDebugAt("currentDate="
				+ currentDate.formatDateTime(), 1);

		final SimpleDateFormat dayFormat = new SimpleDateFormat(resourceConfig
				.localize("d日", "TimeLineLabels/Day"), new Locale(
				AppEnvironment.getLang()));
		final SimpleDateFormat monthFormat = new SimpleDateFormat(
				resourceConfig.localize("M月", "TimeLineLabels/Month"),
				new Locale(AppEnvironment.getLang()));
		final SimpleDateFormat yearFormat = new SimpleDateFormat(resourceConfig
				.localize("YY年", "TimeLineLabels/Year"), new Locale(
				AppEnvironment.getLang()));

		// 現在(startDate)よりも後、かつ終了日付(=view-end)よりも前の間、
		// 各日付に合わせて、表示処理を行う。
		while (currentDate.isAfter(start) && currentDate.isBefore(end)) {
			// Offset from the view start in milliseconds; timeToX counts whole hours only, so at
			// 10 pixels per hour a boundary 90 minutes after the start lands at x = 10.
			long zeroTime = currentDate.getTime() - startTime;

			int x = timeline.timeToX(zeroTime);

			int year = currentDate.getYear();
			int month = currentDate.getMonth();
			int day = currentDate.getDay();

			// ライン描画処理
			drawLine(origin.x + x, origin.y - 20, origin.x + x, origin.y
					+ viewRect.height, 1, gridColor);

			AppEnvironment.logDebugAt("Y/M/D=(" + year + "/" + month + "/" + day
					+ "), x=" + x, 1);

			// Labels sit 10 px left of their line, at different heights above the origin: year
			// text at origin.y - 100, month at origin.y - 80 and day at origin.y - 40, so the
			// three grids do not overlap. Each line starts 20 px above the origin and runs down
			// the full view height.
			int textY = origin.y - 10;
			int textX = origin.x - 10;

			// テキスト描画処理
			switch (type) {
			case GridUnit.YEAR:
				String yearDateText = yearFormat.format(currentDate.getDate());

				// Changes the font size, then recovers at the previous
				// condition.
				float prevSizeForYear = getFontSize();
				// The larger size is restored right after drawing, so later labels and grids keep
				// the earlier size.
				setFontSize(prevSizeForYear * 1.2f);

				// Draw the text with the year format
				drawText(textX + x, textY - 90, yearDateText, Color.BLACK);

				// Roll back the options like font size.
				setFontSize(prevSizeForYear);

				// Get the next year's first day
				currentDate = currentDate.nextYearStart();
				break;

			case GridUnit.MONTH:
				String monthDateText = monthFormat.format(currentDate.getDate());

				// Changes the font size, then recovers at the previous
				// condition.
				float prevSize = getFontSize();
				setFontSize(prevSize * 1.1f);

				// Draw the text with the month format
				drawText(textX + x, textY - 70, monthDateText, Color.BLACK);

				// Roll back the options like font size.
				setFontSize(prevSize);

				// Get the next month's first day
				currentDate = currentDate.nextMonthStart();
				break;

			case GridUnit.WEEK:
				// Week labels show the day of month of each Monday.
				drawText(textX + x, textY - 30, dayFormat.format(currentDate
						.getDate()), Color.BLACK);

				// Get the next Monday in the X-axis.
				currentDate = currentDate.nextMonday();
				break;

			default:
				break;
			}

			// Flush the drawing
			flush();
		}
	}

	/**
	 * Each task is laid out against the current scale before it is drawn, so bars follow the
	 * latest setScale. Rows start at the origin and grow by rowHeight per drawn task; a task left
	 * at x = -1 is skipped without taking a row, so later tasks move up.
	 */
	@Override
	public final void drawTasks() {
		List tasks = timeline.getTasks();

		// Nothing to paint without tasks
		if (tasks.size() <= 0) {
			return;
		}

		int yPosition = 0;

		// The timeline origin is read only for the debug log below.
		int sy = timeline.getOrigin().y;
		int sx = timeline.getOrigin().x;

		AppEnvironment.logDebugAt("sx,sy=" + sx + "," + sy + "  ox,oy="
				+ origin.x + "," + origin.y, 1);

		for (Object object : tasks) {
			NodeInsertion rects = (NodeInsertion) object;
			timeline.layoutTask(rects);

			// Retrivers the bounds of the task timeline
			Rectangle taskRect = rects.getRect();

			if (taskRect.x == -1) {
				continue;
			}

			String taskLabelText = buildTaskLabel(rects);
			// Label and bar share one y, so the text sits on the line of its own bar.
			drawText(origin.x + taskRect.x, origin.y + yPosition, taskLabelText
					.toString(), Color.BLACK);

			// Draw a line of the bar
			if (rects.isSolid()) {
				// Solid tasks get a continuous line and others a dashed one, both 2 px wide in the
				// same blue and spanning the width layoutTask computed.
				drawLine(origin.x + taskRect.x, origin.y + yPosition, origin.x
						+ taskRect.x + taskRect.width, origin.y + yPosition, 2,
						new Color(64, 64, 255));
			} else {
				drawDashedLine(origin.x + taskRect.x, origin.y + yPosition,
						origin.x + taskRect.x + taskRect.width, origin.y
								+ yPosition, 2, new Color(64, 64, 255));
			}

			yPosition += rowHeight;
		}
	}

	/**
	 * Builds "start - end  name", with two spaces before the name, or "date name" when both dates
	 * format to the same text, as for a one-day task. A missing date formats as empty, so a task
	 * with no dates yields " name". A two-day task with an owner and 40% progress reads "S - E
	 * name (owner) , 40%", where S and E are the formatted dates.
	 */
	public final String buildTaskLabel(NodeInsertion rects) {
		DateRange taskRange = rects.getRange();
		NodeLinkApi taskNode = rects.getNode();

		String periodS = "";
		String periodE = "";

		// Start date
		CalendarDate startDate = taskRange.getStart();
		if (startDate.hasDate()) {
			periodS = periodFormat.format(startDate.getDate());
		}

		// End date
		CalendarDate endDate = taskRange.getEnd();
		if (endDate.hasDate()) {
			periodE = periodFormat.format(endDate.getDate());
		}

		StringBuilder builder = new StringBuilder();

		if (periodS.equals(periodE)) {
			builder.append(periodS + " " + taskNode.getName());
		} else {
			builder.append(periodS + " - " + periodE + "  " + taskNode.getName());
		}

		// Person in charge
		String personInCharge = rects.getTask().getPersonInCharge();
		// Empty and whitespace-only names are left out of the label.
		if (personInCharge != null && !personInCharge.equals("")
				&& !personInCharge.matches("\\s+")) {
			builder.append(" (" + personInCharge + ")");
		}

		// Completion status
		int progressStatus = rects.getTask().getProgressLevel();
		// Progress of 0 or below is omitted.
		if (progressStatus > 0) {
			String progressText = TextUtils.intToString(progressStatus);
			builder.append(" , " + progressText + "%");
		}

		return builder.toString();
	}

	/**
	 * Drawing primitives for subclasses; callers in this class pass coordinates that already
	 * include the origin.
	 */
	public abstract void drawText(final int x, final int y, String text,
			Color color);

	public abstract void drawLine(int x1, int y1, int x2, int y2,
			int strokeWidth, Color color);

	public abstract void drawDashedLine(int x1, int y1, int x2, int y2,
			int strokeWidth, Color color);

	@Override
	public abstract void setFontSize(float newSize);

	public abstract float getFontSize();

	public abstract void flush();
}
