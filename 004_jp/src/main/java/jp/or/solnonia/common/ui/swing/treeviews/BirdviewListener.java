/*
 * Handles a checkbox change in ViewAdjustDialog. It re-applies the focused element as the current
 * view, copies the selection into the layout's useCustomStyle flag, then refreshes the style,
 * redraws the tree view and resets its offset.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;

final class BirdviewListener implements ChangeListener {
    private ViewAdjustDialog dialog = null;

    BirdviewListener(ViewAdjustDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent evt) {
        AppEnvironment.logDebug("BIRDVIEW", 3);
        // context stays null until ViewAdjustDialog.setContext is called, so before then there is
        // no layout to update.
        if (dialog.context == null) return;
        TWMUIViewTreeElemIntf currentFocus =
                dialog.context.getTreeView().getFocusedElement();
        dialog.context.getTreeView().mapController.setCurrentView(currentFocus);

        StyleManager style = dialog.context.getModel().getLayout();
        style.useCustomStyle = ((JCheckBox) evt.getSource()).isSelected();
        style.refresh();
        TWMTreeViewComponent ui = dialog.context.getTreeView();
        ui.paintMap((Graphics) null);
        dialog.context.repaint();
        dialog.context.getTreeView().resetOffset();
    }
}
