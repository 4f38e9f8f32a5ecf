/*
 * Runnable, queued by WordPreferencePane.loadSettings, that fills the Word pane's widgets on the
 * event dispatch thread from /MediaSpecific/Docx and its IMG child, then clears the pane's
 * modified flag.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.error.PreferenceException;

final class WordSettingsLoader implements Runnable
{
    private Shell settings;
    private WordPreferencePane pane;

    WordSettingsLoader(WordPreferencePane _pane, Shell _settings)
    {
        this.pane = _pane;
        this.settings = _settings;
    }

    @Override
    public final void run()
    {
        try
        {
            this.settings.changeDirectory("/MediaSpecific/Docx");

            // Fallback template under the install path, used and written back when no usable path
            // is stored.
            String defaultPath = Logger.getInstallPath()
                    + "templates/docx/style/default.docx";

            String path = this.settings.getNodeValue("./StyleSheetPath");

            if (path != null)
            {
                // Empty text or a run of tabs only counts as unset, e.g. a stored tab-tab value is
                // replaced by the default; text containing spaces is kept.
                if (path.equals("") || path.matches("\\t+"))
                {
                    this.pane.pathField.setText(defaultPath);

                    Logger.log("*** Set default style path=["
                            + this.pane.pathField.getText() + "]", 1);

                    this.settings.setValue("./StyleSheetPath", defaultPath);
                }
                else
                {
                    this.pane.pathField.setText(path);
                }
            }
            else
            {
                this.pane.pathField.setText(defaultPath);
                this.settings.setValue("./StyleSheetPath", defaultPath);
            }

            this.settings.changeDirectory("/MediaSpecific/Docx/IMG");
            this.pane.embedThumbCheckBox.setSelected(
                    this.settings.checkAttribute(".", null, "EmbedImageThumb"));

            int width = this.settings.getIntAttribute(".",
                    "CreateImgThumbMinTh");

            // -1 is treated as no stored width, leaving the spinner at its current value.
            if (width == -1)
            {
                // NOP
            }
            else
            {
                this.pane.thumbSpinner.setValue(width);
            }
        }
        catch (PreferenceException pe)
        {
            pe.printStackTrace();
        }

        // This call sits outside the try, so the flag is cleared even when reading fails part way.
        this.pane.setModified(false);
    }

}
