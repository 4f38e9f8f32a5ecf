/*
 * Routes every key press in the detail view to a shared utility that handles the Escape key for
 * the view's window; no key filtering happens here, and the utility decides what to do.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

//---- escape key handler --------------------------------------------------
final class DetailViewKeyListener extends KeyAdapter
{
    private TWMNodeDetailView detailView;

    DetailViewKeyListener(final TWMNodeDetailView __detailView)
    {
        this.detailView = __detailView;
    }

    @Override
    public final void keyPressed(final KeyEvent e)
    {
        SwingDialogUtil.handleEscape(this.detailView.self, e);
    }
}
