/*
 * Saves the node style dialog's edits when OK is pressed, recording an undo snapshot first, and
 * closes the dialog in every case. With a multi-selection the target node's style is saved and its
 * line, fill and title colors are then copied to each other accessible selected node.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class NodeStyleOkListener implements ActionListener
{
    private NodeStyleEditDialog dialog;

    NodeStyleOkListener(final NodeStyleEditDialog __dialog)
    {
        this.dialog = __dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        if (this.dialog.treeView != null)
        {
            if (this.dialog.multiSelection == null)
            {
                // The editNode command is executed before saveStyle so the undo manager captures
                // the node as it was before modification.
                this.dialog.treeView.getUndoManager()
                        .execute("editNode",
                                                   this.dialog.targetView, null, false,
                                                   "edit node style property.", true);
                AppEnvironment
                        .logDebug("backuped vnode before modify.", 1);
                this.dialog.nodeEditPanel.saveStyle();
            }
            else
            {
                this.dialog.treeView.getUndoManager()
                        .execute("editNode",
                                                   this.dialog.multiSelection, null,
                                                   false,
                                                   "edit multi-node style property.", true);
                AppEnvironment
                        .logDebug("backuped multi-vnode before modify.", 1);
                this.dialog.nodeEditPanel.saveStyle();

                final TWMNode base;
                // The target view's node is the base whose saved colors are propagated; for
                // example, selecting A, B and C with A as target writes A's three colors onto B
                // and C.
                base = (TWMNode) this.dialog.targetView.getUserObject();
                final Iterator i;
                i = this.dialog.multiSelection.iterator();
                while (i.hasNext())
                {
                    final TWMUIViewTreeElemIntf ve;

                    ve = (TWMUIViewTreeElemIntf) i.next();

                    final TWMNode no;
                    no = (TWMNode) ve.getUserObject();

                    // The base itself is skipped, and so is any node TreeOperations reports as
                    // inaccessible, leaving its colors unchanged.
                    if (!no.equals(base)
                            && TreeOperations.isAccessible(ve))
                    {
                        no.setAttribute("System.UI.Node",
                                                             "LineColor", base
                                                                     .getAttribute("System.UI.Node",
                                                                                                                                  "LineColor"));
                        no.setAttribute("System.UI.Node",
                                                             "FillColor", base
                                                                     .getAttribute("System.UI.Node",
                                                                                                                                  "FillColor"));
                        no.setAttribute("System.UI.Node",
                                                             "TitleColor", base
                                                                     .getAttribute("System.UI.Node",
                                                                                                                                  "TitleColor"));
                    }
                }
            }
        }
        else
        {
            // Without a tree view nothing is saved; only this message is logged before the dialog
            // hides.
            AppEnvironment.logDebug("tvc is NULL!",
                    1);
        }
        // Hiding happens outside the branches, so the dialog closes whether or not styles were
        // saved.
        this.dialog.dialogRoot.setVisible(false);
    }
}
