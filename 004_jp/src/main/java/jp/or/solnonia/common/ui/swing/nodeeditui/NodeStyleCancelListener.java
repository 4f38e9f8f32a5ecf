/*
 * Closes the node style dialog without saving: it only hides the dialog's root window, so the
 * style panel's edits are not written back by this path.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NodeStyleCancelListener implements ActionListener
{
    private NodeStyleEditDialog dialog;

    NodeStyleCancelListener(final NodeStyleEditDialog __dialog)
    {
        this.dialog = __dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        this.dialog.dialogRoot.setVisible(false);
    }
}
