/*
 * Hit-tests the pointer against the task bars as the mouse moves over a SchedulePanel. A hit shows
 * the hand cursor and stores that task's tree node in selectedItem, which ClickListener and
 * TimerListener act on. A miss restores the default cursor and clears the selection. Drag events
 * are used only to install one DragListener on the panel.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.List;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.timeline.TaskTimeline;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.view.NodeInsertion;
import jp.or.solnonia.common.ui.swing.cursor.DndCursors;

/**
 * マウスが移動したときのリスナー
 */
final class HoverListener extends MouseMotionAdapter {
	
	private TaskTimeline model = null;
	final SchedulePanel panel;
	
	/**
	 * イベントリスナーを初期化します。
	 * @param panel
	 */
	HoverListener(SchedulePanel panel ,TaskTimeline model){
		super();
		this.panel = panel;
		this.model = model;
	}
	
	@Override
	public final void mouseMoved(MouseEvent me) {
		
		final Point point = me.getPoint();

		point.translate(-this.model.getOrigin().x, -this.model.getOrigin().y);
		AppEnvironment.logDebugAt("Mouse Moved. (" + point.x + "," + point.y + ")", 1);				
		
		List<NodeInsertion> list = this.model.getTasks();
		int x = this.model.getRenderer().getOrigin().x;
		// Rows start one row height above the renderer's origin. Each task that misses moves y
		// down one row, while tasks skipped for null bounds or x == -1 take no row.
		int y = this.model.getRenderer().getOrigin().y - this.model.getRenderer().getRowHeight();
		
		float scale = this.model.getRenderer().getZoom();
		int height  = this.model.getRenderer().getRowHeight();
		for ( NodeInsertion task : list ){
			Rectangle rect = task.getBounds();
			
			if (rect == null ){ continue; }
			
			//x座標が-1のものはスキップする
			if (rect.x == -1 ){ continue; }
			
			//矩形を見つけたので、座標を調整
			rect = new Rectangle(
				(int) ( ( x + rect.x ) * scale ),
				(int) ( ( y ) * scale ),
				(int) ( rect.width * scale ),
				(int) ( height * scale ));

			// With renderer origin (10, 30), row height 20 and zoom 1.5, a first task at x 40,
			// width 60 is tested against (75, 15, 90, 30), because the origin is added before
			// scaling.
			if( rect.contains(point) ){

				AppEnvironment.logDebugAt("Hit!! (" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height + ")", 1);		
				
				// The cursor changes only when it is not already the hand; the selection follows the hit task.
				if ( !this.panel.getCursor().equals(DndCursors.handCursor) ){
					this.panel.setCursor( DndCursors.handCursor );
				}
				this.panel.selectedItem = (TreeNode) task.getLink().getTreeNode();
				return;
			}else{
				
				//カーソルが違うときは直す
				if ( !this.panel.getCursor().equals(DndCursors.defaultCursor) ){
					// This runs for each missed row before a hit, so within one move the cursor
					// can switch to default and back, and selectedItem can be cleared and then set
					// again.
					this.panel.setCursor( DndCursors.defaultCursor );
				}
				
				//選択項目ありのときのみ
				if( this.panel.selectedItem != null ){
					this.panel.selectedItem = null;
				}
				y += height;
			}
		}

		final SchedulePanel self = (SchedulePanel) me.getSource();
		
		// Reached only when no task was hit. The panel's grandparent receives the move, which is
		// the scroll pane once setViewportView has placed the panel in its viewport.
		self.getParent().getParent().dispatchEvent(me);		
	}
	
	/**
	 * ドラッグ移動イベントリスナー
	 */
	@Override
	public final void mouseDragged(MouseEvent arg0) {
		// Only one DragListener is ever added; later drags find it here and return.
		for ( MouseMotionListener l : this.panel.self.getMouseMotionListeners() ){
			if ( l instanceof DragListener ){ return; }
		}
		final DragListener dl = new DragListener(this);
		this.panel.self.addMouseMotionListener(dl);
	}
}
