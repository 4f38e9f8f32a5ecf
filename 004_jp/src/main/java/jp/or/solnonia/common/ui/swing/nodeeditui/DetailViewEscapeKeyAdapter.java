/*
 * Closes the detail view on Escape by calling its escape handler; Enter is matched explicitly but
 * does nothing, and every other key is ignored, so only Escape has an effect.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DetailViewEscapeKeyAdapter extends KeyAdapter
{
    private TWMNodeDetailView detailView;

    DetailViewEscapeKeyAdapter(final TWMNodeDetailView __detailView)
    {
        this.detailView = __detailView;
    }

    @Override
    public final void keyPressed(final KeyEvent e)
    {
        switch (e.getKeyCode())
        {
        case java.awt.event.KeyEvent.VK_ESCAPE:
            this.detailView.onEscapeKeyHit();
            break;
        case java.awt.event.KeyEvent.VK_ENTER:
            break;
        default:
        }
    }
}
