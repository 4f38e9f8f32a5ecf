/*
 * Binds the arrow-link dialog's confirm button to its arrow panel; the listener keeps no state
 * beyond the owning dialog and reaches the panel and window through package-level fields.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the arrow panel's changes, then hides the dialog.
 */
final class ArrowLinkOkListener implements ActionListener
{
    private ArrowLinkEditDialog owner;

    ArrowLinkOkListener(final ArrowLinkEditDialog __owner)
    {
        this.owner = __owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        this.owner.arrowPanel.applyChanges();
        this.owner.self.setVisible(false);
    }
}
