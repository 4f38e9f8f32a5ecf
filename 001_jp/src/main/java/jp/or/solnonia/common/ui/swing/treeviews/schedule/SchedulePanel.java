/*
 * A Gantt-chart panel that hands painting to a TimelineModel's painter and handles mouse moves and
 * clicks through MouseMoveHandler and PanelMouseListener. The hovered node is kept in
 * selectedItem, which those handlers write and updateTreeView reads. The static shiftDates moves
 * the model's period, and getStepDays picks the step size from the scale type.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.Timer;

import jp.or.solnonia.common.fileopen.timeline.CalendarDate;
import jp.or.solnonia.common.fileopen.timeline.ScaleType;
import jp.or.solnonia.common.fileopen.timeline.TimelineModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.dialogs.TaskEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * ガントチャートのパネルを表現します。
 * 
 */
public final class SchedulePanel extends JPanel {

	private static final long serialVersionUID = -5318550841864816674L;
	private TimelineModel model = null;
	TreeViewPanel treeView = null;
	GraphNode selectedItem = null;
	/**
	 * A self-reference, read by getStepDays and by MouseMoveHandler when it registers the drag
	 * listener.
	 */
	SchedulePanel panel = this;
	final Point lastPoint = new Point(-1, -1);
	/**
	 * Created stopped; once started, it fires HoverTimerListener after 1500 ms.
	 */
	final Timer hoverTimer = new Timer(1500, new HoverTimerListener(this));

	/** 
	 * ベースとなるツリー情報を再設定します。
	 */
	public final void updateTreeView() {
		if (this.selectedItem != null) {
			SchedulePanel self = this;
			self.treeView
					.setHistoryNode(((MapNode) this.selectedItem.getContent()).getTreeNode());
		}
	}

	/**
	 * ツリービューをパネルに設定します。
	 *
	 * @param view ツリービューパネル
	 */
	public final void setTreeView(final TreeViewPanel view) {
		this.treeView = view;
	}

	public SchedulePanel() {
		this((TimelineModel) null);
	}

	public SchedulePanel(final TimelineModel timelineModel) {
		// Both mouse handlers keep the same model reference that is passed here.
		init(timelineModel);
	}

	private void init(final TimelineModel timelineModel) {
		// モデルをセット
		setModel(timelineModel);

		// 不透明に設定
		setOpaque(true);

		// マウス動作に対するイベントハンドラを登録
		this.addMouseMotionListener(new MouseMoveHandler(this, timelineModel));
		this.addMouseListener(new PanelMouseListener(this, timelineModel));
	}

	/**
	 * 予定表示モデルを返します。
	 * @return モデル
	 */
	public final TimelineModel getModel() {
		return model;
	}

	/**
	 * 予定表示モデルを設定します。
	 * @param timelineModel 予定表示モデル
	 */
	private void setModel(final TimelineModel timelineModel) {
		this.model = timelineModel;
		TimelineModel model = timelineModel;

		if (model != null) {
			// Tasks are laid out before the bounds are read, so the size reflects the layout. With
			// null bounds the size stays as it was.
			model.layoutTasks();
			Rectangle rect = null;
			if ((rect = model.getBounds()) != null) {
				// 最適サイズを設定
				this.setSize(rect.width, rect.height);
			}
		}
	}

	@Override
	protected final void paintComponent(final Graphics graphics) {
		super.paintComponent(graphics);

		// 背景色を白く設定
		if (this.model != null) {
			if (this.model.getPainter() != null) {
				graphics.setColor(Color.WHITE);
				graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

				// 同じグラフィックオブジェクトならば再セットしない
				if (this.model.getPainter().getGraphics() == null
						|| this.model.getPainter().getGraphics() != graphics) {
					// The painter gets a new Graphics only when it differs from the one it holds;
					// then colors are applied and the model draws over the white background.
					this.model.getPainter().setGraphics(graphics);
				}
				this.model.applyColors();

				// モデルの再描画をトリガー
				this.model.repaint();
			}
		}
	}

	/**
	 * 予定編集ダイアログを表示します。
	 * @param node ノード
	 * @param x 最左のオフセット位置
	 * @param y 最上のオフセット位置
	 */
	public final void showEditDialog(final GraphNode node, final int x, final int y) {
		// アクティブでなければ適用しない
		if (!this.treeView.isActive()) {
			return;
		}

		// 不正なノードならば何もしない
		if (node == null) {
			return;
		}

		MapNode mapNode = (MapNode) node.getContent();
		if (node == null || mapNode == null) {
			return;
		}

		// 編集ダイアログを表示
		TaskEditDialog dialog = new TaskEditDialog();
		dialog.setNode(node);
		dialog.setTreeView(this.treeView);
		dialog.setLocation(x, y);
		dialog.setResizable(false);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * 指定された日数分、期間範囲をシフト（前後）します。
	 * 
	 * @param days 日数
	 * @param model モデル
	 */
	public static void shiftDates(final int days, final TimelineModel model) {
		DateRange range = model.getPeriod();
		CalendarDate start = range.getStart();
		CalendarDate end = range.getEnd();

		Calendar cal = Calendar.getInstance();

		// Both ends move by the same signed day count, so the period length is kept. Calendar
		// carries across months: Jan 30 plus 7 days gives Feb 6, and a negative count moves
		// backwards.
		cal.setTime(start.toDate());
		cal.add(Calendar.DAY_OF_MONTH, days);
		Date startDate = cal.getTime();

		cal.setTime(end.toDate());
		cal.add(Calendar.DAY_OF_MONTH, days);
		Date endDate = cal.getTime();

		range.setRange(new CalendarDate(startDate), new CalendarDate(endDate));
	}

	/**
	 * スクロール移動する日数を取得します。
	 * @return 日数
	 */
	public final int getStepDays() {
		if (this.panel == null) {
			return 1;
		}
		TimelineModel m = this.panel.model;
		if (m == null) {
			return 1;
		}
		ScaleType scale = m.getScaleType();
		// Coarser scales step further; for example, the Year scale steps 30 days. Unlisted scales,
		// and a missing panel or model, fall back to 1.
		switch (scale) {
		case TwoMonths:
			return 1;
		case Month:
			return 1;
		case ThreeMonths:
			return 7;
		case HalfYear:
			return 14;
		case Year:
			return 30;
		case TwoYears:
			return 60;
		case ThreeYears:
			return 90;
		}
		return 1;
	}
}
