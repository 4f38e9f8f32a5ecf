/*
 * Runnable, queued by ExportPreferencePane.loadSettings for the event dispatch thread, that copies
 * the common export settings from the Shell into the pane's widgets. It reads /General for the
 * checkboxes and the TOC depth, then /General/Filtering for depth filtering, creating that node
 * when it is missing. Preference failures are printed and end the load early.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.error.NodeCreationException;
import jp.or.solnonia.common.error.PreferenceException;

final class ExportSettingsLoader implements Runnable
{
    private Shell settings;
    private ExportPreferencePane pane;

    ExportSettingsLoader(ExportPreferencePane _pane, Shell _settings)
    {
        this.pane = _pane;
        this.settings = _settings;
    }

    @Override
    public final void run()
    {
        try
        {
            this.settings.changeDirectory("/General");
            this.pane.tocCheckBox.setSelected(
                    this.settings.checkAttribute(".", null, "OutputIndex"));
            this.pane.sectionNumberingCheckBox.setSelected(
                    this.settings.checkAttribute(".", null, "AutoSectionNumbering"));
            int depth = this.settings.getIntAttribute(".", "IndexDepth");

            // Out-of-range depths fall back to 4, e.g. a stored 12 or -1 shows as 4.
            if ((depth < 0) || (depth > 9))
            {
                depth = 4;
            }

            this.pane.depthSpinner.setValue(depth);

            this.pane.commentTreeCheckBox.setSelected(
                    this.settings.checkAttribute(".", null, "OutputCommentTree"));
            this.pane.taskInfoCheckBox.setSelected(
                    this.settings.checkAttribute(".", null, "OutputTaskInfo"));

            this.pane.rePageCheckBox.setSelected(
                    this.settings.checkAttribute(".", null, "RePageWith3CR"));

            // Setting the TOC checkbox above fires TocToggleListener, which marks the pane
            // modified; clearing the flag here keeps a fresh load from counting as a user change.
            this.pane.setModified(false);

            if (this.settings.exists("/General/Filtering") == true)
            {
                this.pane.depthFilteringCheckBox
                        .setSelected(this.settings.checkAttribute(".", null,
                                "DepthFiltering"));
            }
            else
            {
                // A missing Filtering node is created and the box is unchecked; a creation failure
                // is only printed.
                try
                {
                    this.settings.resolvePath("/General/Filtering", true);
                }
                catch (NodeCreationException ne)
                {
                    ne.printStackTrace();
                }

                this.pane.depthFilteringCheckBox.setSelected(false);
            }
        }
        catch (PreferenceException pe)
        {
            pe.printStackTrace();
        }
    }
}
