/*
 * Writes the slider value into the layout's maxZoom and refreshes the style, then re-applies the
 * current view through syncSelectedNode and repaints the frame.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.style.StyleManager;

final class SiblingDepthListener implements ChangeListener {
    private ViewAdjustDialog dialog = null;

    SiblingDepthListener(ViewAdjustDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void stateChanged(ChangeEvent evt) {
        if (dialog.context == null) return;
        StyleManager style = dialog.context.getModel().getLayout();
        // This slider runs from 0 to 200 and starts at 20, with ticks and labels every 100.
        style.maxZoom = ((JSlider) evt.getSource()).getValue();
        style.refresh();
        AppEnvironment.logDebug("SIBLING DEPTH:" + style.maxZoom,
                1);
        dialog.syncSelectedNode();
        dialog.context.repaint();
    }
}
