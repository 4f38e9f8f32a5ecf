/*
 * Enables the depth spinner only while the table-of-contents box is selected, and marks the pane
 * modified on every change event from that box, including rollover and press events.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TocToggleListener implements ChangeListener
{
    private ExportPreferencePane pane;

    TocToggleListener(ExportPreferencePane _pane)
    {
        this.pane = _pane;
    }

    /* (非 Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public final void stateChanged(ChangeEvent e)
    {
        this.pane.depthSpinner.setEnabled(
                this.pane.tocCheckBox.isSelected());
        this.pane.setModified(true);
    }
}
