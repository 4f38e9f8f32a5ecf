/*
 * Shows a license agreement window with a localized message, the license text loaded by
 * loadLicense, and an agree/don't-agree radio pair next to an OK button. Don't-agree starts
 * selected. EulaOkListener sets agreed only if agree is selected when OK is pressed, and then
 * hides the dialog. A caller therefore shows the dialog, waits for it to close, and reads
 * isAgreed. Font sizes and window size scale with the application UI scale.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;

@SuppressWarnings("serial")
public final class EulaDialog extends JDialog {
    private JTextArea licenseText = null;
    /**
     * Package-visible so that EulaOkListener can test the selection.
     */
    JRadioButton agreeButton = null;
    /**
     * Set to true only by EulaOkListener and never reset here, so it stays true once granted.
     */
    boolean agreed = false;

    /**
     * Static, so the resource entry is resolved once when the class loads, before any dialog
     * exists.
     */
    private static LangEntry resources = AppEnvironment.getUiSettings().
                                         getLangResources().getEntry("/OnBoot/EULA/Dialogs/EULADialog");

    public EulaDialog() {
        // Font sizes are multiplied by the scale and truncated to int: at a scale of 1.5 the
        // message font is 18 points and the license font 16 (11*1.5 = 16.5).
        float scale = AppEnvironment.getUiScale();

        this.setTitle(resources.localize("End User License Agreement", "Title"));
        this.setIconImage(IconRegistry.getAppIcon());
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWeights = new double[] {0.0};
        // One column and four rows, holding the message, the license scroll pane, a spacer label
        // and the button row; the weighty values on each constraint decide how spare height is
        // shared.
        gridBagLayout.rowWeights= new double[] {0.0, 0.0, 0.0, 0.0};
        this.getContentPane().setLayout(gridBagLayout);

        JTextArea messageArea = new JTextArea();
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setBackground(new Color(204, 204, 255));
        messageArea.setFont(new Font("Monospaced",Font.PLAIN, (int)(12 * scale)));
        messageArea.setText(resources.localize("", "Message"));
        GridBagConstraints gridBagConstraints = new  GridBagConstraints();
        // Against 0.7 for the license pane and 0.1 for the button row, the message gets only a
        // small share of extra height.
        gridBagConstraints.weighty = 0.05D;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        this.getContentPane().add(messageArea, gridBagConstraints);

        JScrollPane scrollPane = new JScrollPane();
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.weighty = 0.7D;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        this.getContentPane().add(scrollPane, gridBagConstraints2);

        licenseText = new JTextArea();
        licenseText.setFont(new Font("Monospaced", Font.PLAIN, (int)(11 * scale)));
        licenseText.setEditable(false);
        licenseText.setLineWrap(true);
        scrollPane.setViewportView(licenseText);

        JLabel label = new JLabel("");
        GridBagConstraints gridBagCons = new GridBagConstraints();
        gridBagCons.fill = GridBagConstraints.BOTH;
        gridBagCons.insets = new Insets(0, 0, 5, 0);
        gridBagCons.gridx = 0;
        gridBagCons.gridy = 2;
        this.getContentPane().add(label, gridBagCons);

        // The group makes the two radio buttons exclusive, so once the default is set exactly one
        // of agree and don't-agree is selected.
        ButtonGroup group = new ButtonGroup();
        Box verticalBox = Box.createHorizontalBox();
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(0, 20, 0, 20);
        gridBagConstraints1.weighty = 0.1D;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        this.getContentPane().add(verticalBox, gridBagConstraints1);

        agreeButton = new JRadioButton(resources.localize("Agree", "RbAgree"));
        verticalBox.add(agreeButton);
        group.add(agreeButton);

        JRadioButton btnDontAgree = new JRadioButton(resources.localize("Don't Agree", "RbDontAgree"));
        verticalBox.add(btnDontAgree);
        // Preselecting don't-agree means that pressing OK without making a choice leaves agreed
        // false.
        btnDontAgree.setSelected(true);
        group.add(btnDontAgree);

        // The glue pushes the OK button to the far end of the row.
        verticalBox.add(Box.createHorizontalGlue());

        JButton okButton = new JButton("OK");
        okButton.setAlignmentX(1.0F);
        okButton.setHorizontalAlignment(11);
        verticalBox.add(okButton);
        okButton.addActionListener(new EulaOkListener(this));

        float scale2 = AppEnvironment.getUiScale();
        // For Japanese the width is cut to 80 percent: at scale 1.0 the window is 448x553 instead
        // of 560x553.
        if (AppEnvironment.getLang().equals("ja"))
            this.setSize( (int) (560 * scale2 * 0.8f), (int) (553 * scale2));
        else
            this.setSize( (int) (560 * scale2), (int) (553 * scale2));
   }

    /**
     * Returns false and leaves the text unchanged when the file read yields null. On success it
     * resets the caret to 0 so the view starts at the top of the license.
     */
    public final boolean loadLicense(String licenseFile) {
        String licenseString;
        licenseString = FileUtils.readUtf8File(licenseFile);
        if (licenseString == null)
            return false;
        if (licenseText == null)
            return false;
        licenseText.setText(licenseString);
        licenseText.setCaretPosition(0);
        return true;
    }

    public final boolean isAgreed() {
        return agreed;
    }
}
