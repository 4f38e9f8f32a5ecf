/*
 * Writes the slider value into the layout's midZoom and refreshes the style, then re-applies the
 * current view through syncSelectedNode and repaints the frame.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.style.StyleManager;

final class SelectedDepthListener implements ChangeListener {
    private ViewAdjustDialog dialog = null;

    SelectedDepthListener(ViewAdjustDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent evt) {
        if (dialog.context == null) return;
        StyleManager style = dialog.context.getModel().getLayout();
        // The slider in ViewAdjustDialog runs from 0 to 20 and starts at 4; this listener is
        // attached before those values are set.
        style.midZoom = ((JSlider) evt.getSource()).getValue();
        style.refresh();
        AppEnvironment.logDebug("SELECTED DEPTH:" + style.midZoom, 1);
        dialog.syncSelectedNode();
        dialog.context.repaint();
    }
}
