/*
 * Action behind WindowMenu's schedule check box item; it drives the schedule view's visibility
 * from the item's checked state after the click.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

import jp.or.solnonia.common.ui.swing.treeviews.taskviews.TWMScheduleViewFrame;

/**
 * タスクスケジュール表示。
 *
 */
final class ShowScheduleViewAction extends AbstractAction {
    private static final long serialVersionUID = -260489633226723445L;
    private WindowMenu owner;
    ShowScheduleViewAction(WindowMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // The event source must be the JCheckBoxMenuItem that fired; Swing has already toggled its
        // selection on click, and isSelected decides the branch.
        JCheckBoxMenuItem jcbmi = (JCheckBoxMenuItem) event.getSource();

        // When checked, the component's schedule flag is flipped: set to true if the schedule is
        // not visible, false if it already is.
        if(jcbmi.isSelected()) {
            if(!owner.component.isScheduleVisible()) {
                //表示
                owner.component.setScheduleVisible(true);
            } else {
                owner.component.setScheduleVisible(false);
            }
        } else {
            // When unchecked and a schedule frame exists, the flag is cleared, the frame is hidden
            // and marked for disposal; with no frame nothing happens.
            TWMScheduleViewFrame sv = owner.component.getScheduleFrame();
            if(sv != null) {
                //非表示
                owner.component.setScheduleVisible(false);
                sv.setVisible(false);
                sv.setRequiredDispose(true);
            }
        }
    }
}
