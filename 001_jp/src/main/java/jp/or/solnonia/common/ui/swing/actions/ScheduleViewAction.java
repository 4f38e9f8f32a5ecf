/*
 * Handles the schedule-view check-box item, whose new selection state decides whether the tree
 * view's overview is toggled or its window hidden.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

import jp.or.solnonia.common.ui.swing.treeviews.schedule.ScheduleViewFrame;

/**
 * タスクスケジュールビューの表示を切り替えるアクションを定義するクラスです。
 *<br>
 * このクラスは jp.or.solnonia.common.ui.swing.actions 内でのみ供され、
 * 外部では利用されません。
 */
final class ScheduleViewAction extends AbstractAction {

	private static final long serialVersionUID = -260489633226723445L;
	/** このアクションの所有者(生成元) */
    private WindowMenuActions owner;
	
	ScheduleViewAction(WindowMenuActions exclusiveOwner, String label) {
        super(label);
        owner = exclusiveOwner;		
	}
	
    /** アクションの実行内容 */
    @Override
    public final void actionPerformed(ActionEvent e) {
    	// The cast requires the event to come from a JCheckBoxMenuItem, and Swing has already
    	// flipped its selection when actionPerformed runs.
    	JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
    	if (item.isSelected()) {
    		// When the item is checked, a hidden overview gets toggleOverview(true) and a visible
    		// one gets toggleOverview(false).
    		if (!owner.treeView.isOverviewVisible())
    			owner.treeView.toggleOverview(true);
    		else
    			owner.treeView.toggleOverview(false);
    	}
    	else { // If go to deselect...
	    	ScheduleViewFrame frame = owner.treeView.getOverviewWindow();
    		// Unchecking does nothing when no overview window exists. An existing window is hidden
    		// but kept, and setDirty(true) flags its content.
    		if (frame != null) {
    			owner.treeView.toggleOverview(false);
	    		frame.setVisible(false);
	    		frame.setDirty(true);
    		}
    	}
    }
}
