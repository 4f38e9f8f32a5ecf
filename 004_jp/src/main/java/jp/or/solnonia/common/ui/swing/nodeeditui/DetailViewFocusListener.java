/*
 * Hides the detail view when its window loses focus, unless the view is pinned with keepVisible or
 * a one-shot suppression flag is set; focus gains are only logged.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import jp.or.solnonia.common.system.AppEnvironment;

//---- standard window focus listener --------------------------------------
final class DetailViewFocusListener implements WindowFocusListener
{
    private TWMNodeDetailView detailView;

    DetailViewFocusListener(final TWMNodeDetailView __detailView)
    {
        this.detailView = __detailView;
    }

    @Override
    public final void windowGainedFocus(final WindowEvent e)
    {
        AppEnvironment.logDebug(" DetailDlg focus gained.",
                3);
    }

    @Override
    public final void windowLostFocus(final WindowEvent e)
    {
        AppEnvironment.logDebug(" DetailDlg focus Lost.",
                3);
        if (!this.detailView.keepVisible && !this.detailView.disableOnCloseOnce) {
            this.detailView.self.setVisible(false);
        }
        // The suppression flag is cleared on every focus loss, so setting it spares the window
        // from exactly one automatic hide.
        this.detailView.disableOnCloseOnce = false;
    }
}
