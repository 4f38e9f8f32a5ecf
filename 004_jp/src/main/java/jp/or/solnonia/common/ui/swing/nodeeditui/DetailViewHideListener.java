/*
 * Clears the detail view's target node whenever its window is hidden, so the view drops its
 * reference to the last shown element each time it is hidden, whatever path hid it.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

//---- component adapter ---------------------------------------------------
final class DetailViewHideListener extends ComponentAdapter
{
    private TWMNodeDetailView detailView;

    DetailViewHideListener(final TWMNodeDetailView __detailView)
    {
        this.detailView = __detailView;
    }

    // when editor closed;
    @Override
    public final void componentHidden(final ComponentEvent ev)
    {
        this.detailView.self.setTargetNode((TWMUIViewTreeElemIntf) null);
    }
}
