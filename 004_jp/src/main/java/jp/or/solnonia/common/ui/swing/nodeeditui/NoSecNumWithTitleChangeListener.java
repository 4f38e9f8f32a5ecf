/*
 * Stores the no-section-number checkbox state as a boolean attribute on the edited directory node
 * whenever the box changes, and flags serialization options as modified.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class NoSecNumWithTitleChangeListener implements ChangeListener
{
    private NodeEditDialog editor;

    NoSecNumWithTitleChangeListener(final NodeEditDialog __editor)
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
            if (no.isDirectory())
            {
                final DataDirNode tgt = (DataDirNode) no;
                tgt.setBoolAttribute("System.Serialize",
                                                          "NoSecNumWithTitle",
                                                          this.editor.noSectionNumCheckBox.isSelected());
                this.editor.serializeOptModified = true;
            }
        }
    }
}
