/*
 * Switches the task schedule from a check menu item. The event source must be a JCheckBoxMenuItem,
 * like the items WindowMenu builds.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

import jp.or.solnonia.common.ui.swing.treeviews.schedule.ScheduleFrame;

/**
 * タスクスケジュールの表示を切り替えるアクション。
 */
final class ScheduleViewAction extends AbstractAction {
  /** シリアルバージョンID */
  private static final long serialVersionUID = -260489633226723445L;

  /** アクションの所有者 */
  private WindowMenu owner = null;

  /**
   * 初期化を行う。
   * 
   * @param owner2
   *          所有者のメニュー
   * @param name
   *          対象を表す名前
   */
  ScheduleViewAction(WindowMenu owner2, String name) {
    super(name);
    this.owner = owner2;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(ActionEvent e) {
    JCheckBoxMenuItem o = (JCheckBoxMenuItem) e.getSource();

    // When the item is checked, the visibility flag is flipped rather than forced on, so checking
    // it while the schedule is already visible hides it.
    if (o.isSelected() == true) {
      if (owner.treeView.isScheduleVisible() == false) {
        owner.treeView.setScheduleVisible(true);
      } else {
        owner.treeView.setScheduleVisible(false);
      }

    } else {
      // When the item is unchecked, nothing happens unless a schedule frame exists; in that case
      // the view flag is cleared, and the frame is hidden and marked hidden.
      ScheduleFrame frame = owner.treeView.getScheduleFrame();
      if (frame != null) {
        owner.treeView.setScheduleVisible(false);
        frame.setVisible(false);
        frame.markHidden(true);
      }
    }
  }
}
