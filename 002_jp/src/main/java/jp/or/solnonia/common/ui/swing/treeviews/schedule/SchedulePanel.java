/*
 * Draws the Gantt chart of one TaskTimeline and holds the state its listeners share: the hovered
 * task in selectedItem, the last press or drag point, and a 1.5-second hold timer. paintComponent
 * clears to white and lets the model's renderer draw on the current Graphics. HoverListener and
 * ClickListener are attached at construction with the same model. The static shiftDates and
 * getStepDays move the shown date range for the buttons and drags.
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

import jp.or.solnonia.common.timeline.CalendarDate;
import jp.or.solnonia.common.timeline.TaskTimeline;
import jp.or.solnonia.common.timeline.TimelineScale;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.swing.nodeedit.TaskEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * ガントチャート表示パネル
 */
public final class SchedulePanel extends JPanel {
	private static final long serialVersionUID = -5318550841864816674L;
	
	private TaskTimeline model = null;
	/**
	 * Must be set through setOwner before refresh or showDetailDialog run, since both dereference
	 * it.
	 */
	TreeView owner = null;
	
	TreeNode selectedItem = null;
	
	/**
	 * Set to this panel; listeners reach the panel through it.
	 */
	SchedulePanel self = this;
	
	/**
	 * Holds (-1,-1) until the first press. ClickListener sets it on press and DragListener on each
	 * drag event.
	 */
	final Point lastPoint = new Point(-1,-1);
	final Timer holdTimer = new Timer(1500, new TimerListener(this));
	
	/**
	 * 選択中のタスクに対応するノードをツリービューへ通知します。
	 */
	public final void refresh(){
		if(( selectedItem == null )){ return; }
		
		SchedulePanel panel = this;
		
		// The tree view selects the node linked through this content, not selectedItem itself.
		final NodeLinkApi link = (NodeLinkApi) selectedItem.getContent();
		
		owner.selectNode(link.getNode());
		return;
	}

	public final void setOwner(TreeView tree){ this.owner = tree; }
	
	/**
	 * 初期化済みのインスタンスを生成します。
	 */
	public SchedulePanel(){
		this.initialize(null);
	}
	
	/**
	 * 初期化済みのインスタンスを生成します。
	 * @param model
	 */
	public SchedulePanel(TaskTimeline model){
		this.initialize(model);
	}
	
	/**
	 * 初期化
	 * @param model
	 */
	private void initialize(TaskTimeline model){
		// The listeners below keep this same model reference. setModel is private and only called
		// here, so a different model needs a new panel.
		this.setModel(model);
		this.setOpaque(true);
		
		this.addMouseMotionListener(new HoverListener(this,model));
		this.addMouseListener(new ClickListener(this,model));
	}
	
	/* Model用API */
	
	public final TaskTimeline getModel(){
		return this.model;
	}
	
	/**
	 * {@link TaskTimeline}オブジェクトを設定します。
	 * @param model
	 */
	private void setModel(TaskTimeline model){
		this.model = model;
		
		if( model == null ) return;
		
		model.layoutTasks();
		
		//現在のビューポート(描画矩形)のサイズを取得
		Rectangle View = null;
		// The panel takes its size from the model's view rectangle; with no rectangle it keeps its
		// current size.
		if(( View = model.getViewRect() ) != null ) {
			//設定
			this.setSize(View.width,View.height);
		}		
	}
	
	/* Paint */
	
	@Override
	protected final void paintComponent(final Graphics g) {

		super.paintComponent(g);	
		
		if(( model == null ) || ( model.getRenderer() == null )){ return; }
		
		g.setColor(Color.WHITE);
		g.fillRect(0,0,this.getWidth(),this.getHeight());
		
		//Rendererを初期化
		if(( model.getRenderer().getGraphics() == null ) || ( model.getRenderer().getGraphics() != g )){
			// The renderer is rebound whenever Swing passes a different Graphics than the one it
			// holds.
			model.getRenderer().setGraphics(g);
		}
		
		//タスクの色を設定
		model.applyColors();
		
		//再描画
		model.refresh();
	}	
	
	/**
	 * 指定座標にタスク詳細設定ダイアログを表示します。
	 * 
	 * @param selected 選択ノード
	 * @param x
	 * @param y
	 */
	public final void showDetailDialog(final TreeNode selected, final int x, final int y){

		if ( !this.owner.isEditable() ){ return; }

		if( selected == null ){ return; }
		
		final NodeLinkApi link = (NodeLinkApi) selected.getContent();		
		if(( selected == null ) || ( link == null )){ return; }
		
		TaskEditDialog dlg = new TaskEditDialog();
		dlg.loadNode(selected);
		dlg.setTreeView(this.owner);
		dlg.setLocation(x, y);
		dlg.setResizable(false);
		dlg.setModal(true);
		// Blocks until the modal dialog closes, so callers such as ClickListener continue only
		// after editing ends.
		dlg.setVisible(true);
	}

	/**
	 * 表示期間をずらします。
	 * @param shiftDays ずらす日数
	 * @param model 対象の{@link TaskTimeline}オブジェクト
	 */
	public static void shiftDates(int shiftDays ,TaskTimeline model){
		DateRange tree = model.getTreeView();
		CalendarDate start = tree.getStart();
		CalendarDate end   = tree.getEnd();
		
		//開始日の変換
		Calendar cal_s = Calendar.getInstance();
		cal_s.setTime(start.getDate());
		// Calendar.add rolls over months and years, so the 28th of a 30-day month plus 7 becomes
		// the 5th of the next. Both ends move by the same count, keeping the range's length in
		// days.
		cal_s.add(Calendar.DAY_OF_MONTH, shiftDays);
		Date date_s = cal_s.getTime();
		
		//終了日の変換
		Calendar cal_e = Calendar.getInstance();
		cal_e.setTime(end.getDate());
		cal_e.add(Calendar.DAY_OF_MONTH, shiftDays);
		Date date_e = cal_e.getTime();
		
		//新しい表示期間を設定する
		tree.setRange(new CalendarDate(date_s), new CalendarDate(date_e));
	}

	/**
	 * ステップ移動する期間を日数ベースで返します。
	 * @return 日数
	 */
	public final int getStepDays(){
			
		SchedulePanel self = this.self;		
		if( self == null ){ return 1; }
		
		TaskTimeline model = self.model;
		if( model == null ){ return 1; }
		
		TimelineScale scale = model.getScale();
		// Coarser scales step further: ThreeYears moves 90 days, while TwoMonths and Month move 1.
		// A missing panel or model also gives 1.
		switch(scale){
			case ThreeYears:
				return 90;
			case TwoYears:
				return 60;
			case Year:
				return 30;
			case HalfYear:
				return 14;
			case ThreeMonths:
				return 7;
			case TwoMonths:
				return 1;
			case Month:
				return 1;
			default:
				return 1;
		}
	}
}
