/*
 * Fills a PowerPointPrefsPanel from /MediaSpecific/Pptx: the template document path from that
 * node, then the thumbnail toggle and minimum size from its IMG child.
 * PowerPointPrefsPanel.loadConfig makes sure those nodes exist and then queues this Runnable with
 * SwingUtilities.invokeLater. A missing, empty or tab-only path is replaced by
 * templates/pptx/style/default.pptx under the install directory and written back. The modified
 * flag is cleared once the fields are set.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.exception.PreferenceException;

final class PowerPointPrefsLoader implements Runnable {
    /**
     * PowerPoint Preference panel to be configured.
     */
    private PowerPointPrefsPanel panel;
    /**
     * Application preference to be referenced.
     */
    private Shell config;

    PowerPointPrefsLoader(PowerPointPrefsPanel panel, Shell config) {
        this.panel = panel;
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            config.changeDirectory("/MediaSpecific/Pptx");
            // Application-specific styleSheet set.
            String defaultSheet = new StringBuilder()
                    .append(Logger.getInstallDirectory())
                    .append("templates/pptx/style/default.pptx")
                    .toString();
            // Only the empty or tab-only case logs the default path. A null value is replaced
            // without a log line.
            String apSpecificSheet = config.getNodeValue("./StyleSheetPath");
            if (apSpecificSheet != null) {
                if (apSpecificSheet.equals("") || apSpecificSheet.matches("\\t+")) {
                    panel.pathField.setText(defaultSheet);
                    Logger.log("*** Set default style path=[" + panel.pathField.getText() + "]", 1);
                    config.setValue("./StyleSheetPath", defaultSheet);
                } else {
                    panel.pathField.setText(apSpecificSheet);
                }
            } else {
                panel.pathField.setText(defaultSheet);
                config.setValue("./StyleSheetPath", defaultSheet);
            }
            config.changeDirectory("/MediaSpecific/Pptx/IMG");
            panel.thumbnailCheck.setSelected(config.checkAttribute(".", null, "EmbedImageThumb"));
            int thumbMin = -1;
            // As with the stored path, -1 means unset and leaves the spinner as it is.
            if ((thumbMin = config.getIntAttribute(".", "CreateImgThumbMinTh")) != -1) {
                panel.thumbnailSpinner.setValue(thumbMin);
            }
        } catch (PreferenceException e) {
            e.printStackTrace();
        }
        // This runs even after a PreferenceException, so loading never leaves the panel marked
        // modified.
        panel.setModified(false);
    }
}
