/*
 * Copies a checkbox's selection into the layout's animate flag, then refreshes the style, redraws
 * the tree view and resets the view offset; it returns early while the dialog has no frame set.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.style.StyleManager;

final class HighlightListener implements ChangeListener {
    private ViewAdjustDialog dialog = null;

    HighlightListener(ViewAdjustDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent evt) {
        AppEnvironment.logDebug("HILIGHTEN SELECTED NODE", 3);
        if (dialog.context == null) return;
        StyleManager style = dialog.context.getModel().getLayout();
        // The event source is cast to JCheckBox, so this listener fits only checkbox sources such
        // as highlightCheckBox.
        style.animate = ((JCheckBox) evt.getSource()).isSelected();
        style.refresh();
        TWMTreeViewComponent ui = dialog.context.getTreeView();
        ui.paintMap((Graphics) null);
        dialog.context.repaint();
        dialog.context.getTreeView().resetOffset();
    }
}
