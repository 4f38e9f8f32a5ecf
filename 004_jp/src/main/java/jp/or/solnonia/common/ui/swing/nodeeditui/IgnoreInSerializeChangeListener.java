/*
 * Mirrors the ignore checkbox onto the edited node's serialization flag each time the box changes,
 * and marks serialization options as modified; nothing happens while no element is bound.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class IgnoreInSerializeChangeListener implements ChangeListener
{
    private NodeEditDialog editor;

    IgnoreInSerializeChangeListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void stateChanged(final ChangeEvent e)
    {
        if (this.editor.treeElement != null)
        {
            final TWMNode no = (TWMNode) this.editor.treeElement
                    .getUserObject();
            // Only directory nodes get this flag; the cast assumes each node reporting isDirectory
            // is a DataDirNode, and other nodes are left alone without setting the modified flag.
            if (no.isDirectory())
            {
                final DataDirNode tgt = (DataDirNode) no;
                tgt.setIgnoreInSerialize(this.editor.ignoreCheckBox
                        .isSelected());
                this.editor.serializeOptModified = true;
            }
        }
    }
}
