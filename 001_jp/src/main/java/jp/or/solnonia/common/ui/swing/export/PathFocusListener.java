/*
 * Commits the path field's text through setOutputPath whenever the field loses focus, which also
 * rewrites the field with the resolved path.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class PathFocusListener extends FocusAdapter
{
    private ExportPreferencePane pane;

    PathFocusListener(ExportPreferencePane _pane)
    {
        super();
        this.pane = _pane;
    }

    @Override
    public final void focusLost(FocusEvent e)
    {
        pane.setOutputPath(
                pane.pathField.getText());
    }
}
