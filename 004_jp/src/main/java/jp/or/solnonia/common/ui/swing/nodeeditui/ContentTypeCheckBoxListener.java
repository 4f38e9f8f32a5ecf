/*
 * Forwards the content-type checkbox's state to the node editor each time the box is clicked,
 * logging the new value at debug level first.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import jp.or.solnonia.common.system.AppEnvironment;

//--- Checkbox for content body type -------------------------------------
final class ContentTypeCheckBoxListener implements ActionListener
{
    private NodeEditDialog editor;

    ContentTypeCheckBoxListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        final JCheckBox cbox;
        // The event source is cast to a checkbox, so this listener must only be registered on a
        // JCheckBox; any other source throws ClassCastException.
        cbox = (JCheckBox) e.getSource();
        AppEnvironment
                .logDebug("cbox:" + cbox.isSelected(), 1);
        this.editor.switchContentType(cbox.isSelected());
    }
}
