/*
 * Copies a checkbox's selection into the layout's antialias flag and refreshes the style, then
 * re-applies the focused element as the current view, redraws the tree view and resets its offset.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;

final class DetailListener implements ChangeListener {
    private ViewAdjustDialog dialog = null;

    DetailListener(ViewAdjustDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent evt) {
        AppEnvironment.logDebug("DETAIL", 3);
        if (dialog.context == null) return;
        StyleManager style = dialog.context.getModel().getLayout();
        style.antialias = ((JCheckBox) evt.getSource()).isSelected();
        style.refresh();

        // Here the focus is re-applied after the style refresh, the reverse of the order in
        // BirdviewListener; paintMap below then draws with both in place.
        TWMUIViewTreeElemIntf currentFocus =
                dialog.context.getTreeView().getFocusedElement();
        dialog.context.getTreeView().mapController.setCurrentView(currentFocus);

        TWMTreeViewComponent ui = dialog.context.getTreeView();
        ui.paintMap((Graphics) null);
        dialog.context.repaint();
        dialog.context.getTreeView().resetOffset();
    }
}
