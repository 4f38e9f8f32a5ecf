/*
 * Copies the HTML export settings stored under /MediaSpecific/HTML and its IMG and Heading child
 * nodes into the controls of an HtmlPreferencePane, packaged as a Runnable. run() moves the
 * shell's current directory before each group of reads, so every "." and "./" path it passes
 * resolves against the node changed to last. A missing, empty or tab-only stylesheet path is
 * replaced by the default sheet under the install directory, and that default is written back to
 * the configuration. The pane's modified flag is cleared at the end, even when a
 * PreferenceException stops the loading partway.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.exception.PreferenceException;

final class HtmlPrefsLoader implements Runnable {
    /**
     * HTML Preference panel to be configured.
     */
    private HtmlPreferencePane pane;
    /**
     * Application preference to be referenced.
     */
    private Shell config;

    HtmlPrefsLoader(HtmlPreferencePane pane, Shell config) {
        this.pane = pane;
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            config.changeDirectory("/MediaSpecific/HTML");
            pane.embedStyle.setSelected(config.checkAttribute(".", null, "EmbedStyleSheet"));
            // Application-specific styleSheet set.
            String defaultSheet = new StringBuilder().append(Logger.getInstallDirectory())
                    .append("templates/html/css/default.css").toString();
            // Both a null result and an empty or tab-only value fall back to
            // templates/html/css/default.css under the install directory, and the fallback is also
            // stored. Example: a value of two tab characters matches "\t+" and is replaced, but a
            // single space does not match and is shown as it is.
            String apSpecificSheet = config.getNodeValue("./StyleSheetPath");
            if (apSpecificSheet != null) {
                if (apSpecificSheet.equals("") || apSpecificSheet.matches("\\t+")) {
                    pane.styleSheetPath.setText(defaultSheet);
                    config.setValue("./StyleSheetPath", defaultSheet);
                } else {
                    pane.styleSheetPath.setText(apSpecificSheet);
                }
            } else {
                pane.styleSheetPath.setText(defaultSheet);
                config.setValue("./StyleSheetPath", defaultSheet);
            }
            // One stored flag drives both radio buttons, so exactly one of template mode and
            // simple mode is selected.
            boolean template = config.checkAttribute(".", null, "UseTemplate");
            pane.templateModeButton.setSelected(template);
            pane.simpleModeButton.setSelected(!template);
            String pathToTemplate = config.getNodeValue("./TemplatePath");
            if (pathToTemplate != null) {
                pane.templatePath.setText(pathToTemplate);
            }
            // These two values are read from children of the TemplatePath node. When either is
            // null or empty, the placeholders ${TVSIndex} and ${TVSBody} are shown instead.
            String toBeIndex = config.getNodeValue("./TemplatePath/ToBeReplacedToIndexStr");
            String toBeBody = config.getNodeValue("./TemplatePath/ToBeReplacedToBodyStr");
            if (toBeIndex != null && !toBeIndex.equals("")) {
                pane.tocReplacement.setText(toBeIndex);
            } else {
                pane.tocReplacement.setText("${TVSIndex}");
            }
            if (toBeBody != null && !toBeBody.equals("")) {
                pane.bodyReplacement.setText(toBeBody);
            } else {
                pane.bodyReplacement.setText("${TVSBody}");
            }
            // Show only the fields of the selected mode.
            pane.templateBox.setVisible(template);
            pane.replacementBox.setVisible(template);
            pane.styleSheetBox.setVisible(!template);
            pane.embedStyle.setVisible(!template);
            // Image thumbnail settings.
            config.changeDirectory("/MediaSpecific/HTML/IMG");
            // From here, the relative reads resolve against the IMG node.
            pane.thumbnailToggle.setSelected(config.checkAttribute(".", null, "EmbedImageThumb"));
            int thumbMin = -1;
            // A result of -1 is treated as unset, and the spinner keeps its current value. Any
            // other number, including 0, is shown.
            if ((thumbMin = config.getIntAttribute(".", "CreateImgThumbMinTh")) != -1) {
                pane.thumbnailSize.setValue(thumbMin);
            }
            // Heading settings.
            config.changeDirectory("/MediaSpecific/HTML/Heading");
            pane.headingOption.setSelected(config.checkAttribute(".", null, "HeadingOption"));
            // Initial Level of Heading
            int level = -1;
            // The same -1 rule applies to the starting heading level.
            if ((level = config.getIntAttribute(".", "HeadingLevelStartsFrom")) != -1) {
                pane.headingLevel.setValue(level);
            }
        } catch (PreferenceException e) {
            e.printStackTrace();
        }
        // This line is outside the try block, so the pane ends up unmodified after any load,
        // including a failed one.
        pane.setModified(false);
    }
}
