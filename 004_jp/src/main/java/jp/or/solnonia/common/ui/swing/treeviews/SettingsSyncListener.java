/*
 * Each time ViewAdjustDialog is shown, copies the four layout flags into its checkboxes so they
 * match the current frame's style. Nothing happens before a frame is set.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SettingsSyncListener extends ComponentAdapter {
    private ViewAdjustDialog dialog = null;

    SettingsSyncListener(ViewAdjustDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void componentShown(ComponentEvent evt) {
        if (dialog.context != null) {
            // When a value differs, setSelected fires that checkbox's listener, which writes the
            // same value back and redraws the view.
            dialog.birdviewCheckBox.setSelected(dialog.context.getModel().getLayout().useCustomStyle);
            dialog.centerCheckBox.setSelected(dialog.context.getModel().getLayout().showGrid);
            dialog.detailCheckBox.setSelected(dialog.context.getModel().getLayout().antialias);
            dialog.highlightCheckBox.setSelected(dialog.context.getModel().getLayout().animate);
        }
    }
}
