/*
 * Copies a checkbox's selection into the layout's showGrid flag, then refreshes the style and
 * redraws the tree view, leaving the view offset as it is.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.style.StyleManager;

final class CenteringListener implements ChangeListener {
    private ViewAdjustDialog dialog = null;

    CenteringListener(ViewAdjustDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent evt) {

        AppEnvironment.logDebug("CENTERING", 3);
        if (dialog.context == null) return;
        StyleManager style = dialog.context.getModel().getLayout();
        // A button's change listener also fires on rollover and press, so this can run more than
        // once per click; each run writes the current selection again.
        style.showGrid = ((JCheckBox) evt.getSource()).isSelected();
        style.refresh();
        TWMTreeViewComponent ui = dialog.context.getTreeView();
        ui.paintMap((Graphics) null);
        dialog.context.repaint();
    }
}
