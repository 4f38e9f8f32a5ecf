/*
 * Draws a TimelineModel on a white panel and holds the state its package listeners share. That
 * state is hoveredElement, set by HoverCursorListener; dragStart, set on press and read during
 * drags; and a 1.5-second hold timer. Construction lays out the model and installs the hover and
 * click listeners with that same model. The button, drag and selection listeners move dates
 * through the static shiftDates, using getDaysPerStep as the step size.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.Timer;

import jp.or.solnonia.common.system.license.LicenseInfo;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.system.timeline.ScaleType;
import jp.or.solnonia.common.system.timeline.TimelineModel;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.nodeeditui.TaskEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Taskタブ / スケジュールパネル
 */
public class TWMSchedulePane extends JPanel
{
	private static final long serialVersionUID = -5318550841864816674L;

	private TimelineModel model = null;
	/**
	 * Must be set through setTreeView before a double click, a hold over a hovered element, or
	 * openEditor, since each of these dereferences it.
	 */
	TWMTreeViewComponent	treeView = null;
	TWMUIViewTreeElemIntf	 hoveredElement = null;
	/**
	 * An alias of this that the listeners reach the pane through.
	 */
	TWMSchedulePane			 self=this;

	final Point dragStart =new Point(-1,-1);

	/**
	 * Fires 1500 ms after start; HoldTimerListener stops it on the first fire, so it acts at most
	 * once per press.
	 */
	final Timer holdTimer =new Timer(1500, new HoldTimerListener(this));

	public final void scrollToElement() {
		if (hoveredElement!=null) {
			// The element's user object is assumed to be a TWMNode.
			self.treeView.focusTreeNode( ((TWMNode)hoveredElement.getUserObject()) );
		}
	}

	public final void setTreeView(TWMTreeViewComponent treeView) {
		this.treeView = treeView;
	}
	/**
	 * Create the panel.
	 */
	public TWMSchedulePane() {
		initialize(null);
	}

	public TWMSchedulePane(TimelineModel model)
	{
		initialize(model);
	}

	private void initialize(TimelineModel argModel)
	{
		setModel(argModel);
		this.setOpaque(true);
		this.addMouseMotionListener(new HoverCursorListener(this,argModel));
		this.addMouseListener(new PaneMouseListener(this,argModel));
	}


	public final TimelineModel getModel() {
		return model;
	}

	private void setModel(TimelineModel newModel) {
		model = newModel;
		if (newModel!=null) {
			// Layout runs before the view rectangle is read, and the panel is sized to that
			// rectangle when there is one.
			newModel.layoutTasks();
			Rectangle viewRect=null;
			if ( (viewRect=newModel.getViewRect())!=null )
			{
				this.setSize(viewRect.width, viewRect.height);
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if ((model!=null)&&(model.getView()!=null))
		{
			//背景を白で塗りつぶす
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());

			//描画スレッドでグラフィックコンテキストがnull/変わっていたら
			if ((model.getView().getModel()==null)||(model.getView().getModel()!=g))
			{
				model.getView().setModel(g);
			}
			model.applyMarkerColors();
			model.redraw();
		}
	}

	/**
	 * Shows a modal editor at (x, y), so setVisible blocks until it closes. It returns without
	 * showing when treeView.isInteractive() is false or the element or its node is null.
	 */
	public final void openEditor(TWMUIViewTreeElemIntf element,int x,int y)
	{
		if (treeView.isInteractive() == false) {
			return;
		}
		if (element == null) {
			return;
		}
		TWMNode node = (TWMNode)element.getUserObject();
		if (element==null || node==null) {
			return;
		}

		TaskEditDialog dlg =new TaskEditDialog();
		dlg.showTaskInfo(element);
		dlg.setTreeView(treeView);
		dlg.setLocation(x,y);
		dlg.setResizable(false);
		dlg.setModal(true);
		dlg.setVisible(true);
		dlg.dispose();
	}

	//ユーティリティメソッド
	public static void shiftDates(int shift,TimelineModel tlPane)  //合わせて日付シフト
	{
		// Moves both ends of the range by the same day count, keeping its length. Calendar rolls
		// across month and year ends, so shifting the 30th of a 31-day month by 7 lands on the 6th
		// of the next. The results go back through setDates on the object that getDateRange
		// returned.
		LicenseInfo range =tlPane.getDateRange();
		CalendarDate start=range.getNotBefore();
		CalendarDate end  =range.getNotAfter();

		Calendar cal =Calendar.getInstance();
		cal.setTime(start.getDate());
		cal.add(Calendar.DATE,shift);
		Date newStartDate =cal.getTime();

		cal.setTime(end.getDate());
		cal.add(Calendar.DATE,shift);
		Date newEndDate =cal.getTime();

		range.setDates(new CalendarDate(newStartDate),new CalendarDate(newEndDate));
	}

	//スケジュール表!!!
	//の区切り(表示期間)
	public final int getDaysPerStep()
	{
		TWMSchedulePane pane=self;
		// Falls back to one day when there is no model or the scale has no step.
		if (pane==null) {
			return 1;
		}

		TimelineModel timeline;
		if ((timeline=pane.model)==null) {
			return 1;
		}

		int skipDays;
		ScaleType scaleType =timeline.getScaleType();
		// Year gives 30, so one Next press moves the range 30 days; TwoMonths and Month both give
		// 1.
		switch(scaleType) {
		case ThreeYears: skipDays=90;break;
		case TwoYears:   skipDays=60;break;
		case Year:       skipDays=30;break;
		case HalfYear:   skipDays=14;break;
		case ThreeMonths:skipDays=7;break;
		case TwoMonths:  skipDays=1;break;
		case Month:      skipDays=1;break;
		default: return 1;
		}

		return skipDays;
	}
}
