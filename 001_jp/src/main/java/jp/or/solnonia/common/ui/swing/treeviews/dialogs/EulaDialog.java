/*
 * Shows a license agreement in a scrollable read-only area below a short message and asks the user
 * to pick Agree or Don't Agree, then press OK. The constructor builds a four-row grid and sizes
 * the window from the scale factor and the language. loadAgreement then fills in the agreement
 * text from a file. The OK listener receives this dialog, and agreeButton and agreed are
 * package-visible, so classes in this package can read the choice and set the flag that isAgreed
 * returns.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Color;
import java.awt.Component;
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
import javax.swing.SwingConstants;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;

/**
 * 使用許諾契約書の表示・同意を取得するダイアログボックスです。
 * 
 */
public final class EulaDialog extends JDialog {

	/**
	 * Holds the agreement body; it is created in the constructor, so loadAgreement works only
	 * after construction.
	 */
	private JTextArea agreementText = null;

	/**
	 * The button group makes this button's selected state the single record of whether the user
	 * chose Agree.
	 */
	JRadioButton agreeButton = null;

	/**
	 * Starts false, and nothing in this class sets it, so it becomes true only if another class in
	 * this package assigns it.
	 */
	boolean agreed = false;

	/**
	 * Loaded once when the class is initialized and shared by every instance; each lookup below
	 * passes English text together with a key.
	 */
	private static MessageBundle labels = Logger
		.getInstance()
		.getResources()
		.getBundle(
				"/OnBoot/EULA/Dialogs/EULADialog"); //$NON-NLS-1$

	/**
	 * Create the dialog
	 */
	public EulaDialog() {
		// Scale factor for the font sizes, truncated to int: ratio 1.5 gives (int)(12*1.5)=18 for
		// the message and (int)(11*1.5)=16 for the agreement.
		float ratio = Logger.getScaleFactor();

		setTitle(labels.getText("End User License Agreement",
			"Title")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// set logo image
		setIconImage(DrawingUtils.getLogoImage());

		// ////////////////////
		// layout manager/
		// ////////////////////

		final GridBagLayout gridBagLayout = new GridBagLayout();
		// One column and four rows; the weighty values in each row's constraints below decide how
		// extra height is shared.
		gridBagLayout.columnWeights = new double[] { 0.0 };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };

		getContentPane().setLayout(gridBagLayout);

		JTextArea message = new JTextArea();
		message.setEditable(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		message.setBackground(new Color(204, 204, 255));
		message.setFont(new Font("Monospaced", Font.PLAIN, (int) (12 * ratio)));
		String m = labels.getText("",
			"Message"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		message.setText(m);
		final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		// Row 0 gets 0.05 of spare height, against 0.7 for the agreement and 0.1 for the buttons.
		// Its weightx of 1.0 lets the single column, and so every row that fills BOTH, widen with
		// the window.
		gridBagConstraints_1.weighty = 0.05;
		gridBagConstraints_1.weightx = 1.0;
		gridBagConstraints_1.fill = GridBagConstraints.BOTH;
		gridBagConstraints_1.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_1.gridx = 0;
		gridBagConstraints_1.gridy = 0;
		getContentPane().add(message, gridBagConstraints_1);

		final JScrollPane scrollPane = new JScrollPane();
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weighty = 0.7;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		getContentPane().add(scrollPane, gridBagConstraints);

		agreementText = new JTextArea();
		agreementText.setFont(new Font("Monospaced", Font.PLAIN, (int) (11 * ratio)));
		agreementText.setEditable(false);
		agreementText.setLineWrap(true);
		scrollPane.setViewportView(agreementText);

		// Empty, weightless label in row 2, used only as spacing between the text and the buttons.
		final JLabel label_1 = new JLabel("");
		final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.fill = GridBagConstraints.BOTH;
		gridBagConstraints_2.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_2.gridx = 0;
		gridBagConstraints_2.gridy = 2;
		getContentPane().add(label_1, gridBagConstraints_2);

		ButtonGroup buttonGroup = new ButtonGroup();

		final Box buttonPanel = Box.createHorizontalBox();
		final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
		gridBagConstraints_3.insets = new Insets(0, 20, 0, 20);
		gridBagConstraints_3.weighty = 0.1;
		gridBagConstraints_3.fill = GridBagConstraints.BOTH;
		gridBagConstraints_3.gridx = 0;
		gridBagConstraints_3.gridy = 3;
		getContentPane().add(buttonPanel, gridBagConstraints_3);

		agreeButton = new JRadioButton(labels.getText("Agree",
				"RbAgree"));
		buttonPanel.add(agreeButton);
		buttonGroup.add (agreeButton);

		JRadioButton disagreeButton = new JRadioButton(labels.getText("Don't Agree",
				"RbDontAgree"));
		buttonPanel.add(disagreeButton);
		// Don't Agree is selected at the start, so pressing OK without choosing leaves Agree
		// unselected.
		disagreeButton.setSelected(true);
		buttonGroup.add (disagreeButton);

		buttonPanel.add(Box.createHorizontalGlue());

		JButton button;
		button = new JButton("OK"); //$NON-NLS-1$
		button.setAlignmentX(Component.RIGHT_ALIGNMENT);
		button.setHorizontalAlignment(SwingConstants.TRAILING);
		buttonPanel.add(button);
		button.addActionListener (new EulaOkAction (this));

		EulaDialog dialog = this;

		float factor = Logger.getScaleFactor ();
		// Japanese text gets a narrower window: at factor 1.0 that is (int)(560*0.8)=448 by 553
		// pixels, against 560 by 553 otherwise.
		if (Logger.getLanguage ().equals ("ja")) //$NON-NLS-1$
			dialog.setSize ((int) (560 * factor * 0.8f), (int) (553 * factor));//$NON-NLS-1$ //$NON-NLS-2$
		else
			dialog.setSize ((int) (560 * factor), (int) (553 * factor));//$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns false when readText gives null, and true once the text is shown.
	 */
	public final boolean loadAgreement(String filePath) {
		String txt = PathUtil.readText(filePath);

		if (txt == null)
			return false;

		if (agreementText == null)
			return false;

		agreementText.setText(txt);

		// setText leaves the caret after the inserted text; moving it back to 0 makes the scroll
		// pane show the top of the agreement.
		agreementText.setCaretPosition(0);

		return true;
	}

	public final boolean isAgreed() {
		return agreed;
	}
}
