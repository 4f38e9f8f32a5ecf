/*
 * Builds the modal about dialog: an image on top, a read-only text area in the middle, and a row
 * of three buttons whose labels come from a message shell. Both constructors run buildLayout,
 * which also attaches the listeners for the buttons, for keys and for showing. close() hides the
 * dialog through the self reference that buildLayout stores, so buildLayout must run before close
 * is called.
 */
package com.solnonia.s4s;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;

public class AboutDialog extends JDialog {

	// --- [ Fields ] ---------------------------------------------------------

	AboutDialog self = null;

	JTextArea textArea = new JTextArea();

	private JLabel iconLabel
		= new JLabel("");

	/**
	 * Looked up in a field initializer, which runs before either constructor body, so the shell is
	 * ready when buildLayout reads the button labels.
	 */
	private TWMUIMessageShell messages
		= AppEnvironment.getSettings().getAlphaStore().findShell(
			"/Main/Desktop/MenuBar/Help/AppInfo"
		);

	// --- [ Private Methods ] ------------------------------------------------

	private void buildLayout() {

		// close() works through self, so this must be set before the dialog can be closed.
		this.self = this;

		setModal(true);
		setTitle("About");

		GridBagLayout gridBagLayout = new GridBagLayout();
		// One column of at least 481 pixels and three rows of at least 148 pixels each.
		gridBagLayout.columnWidths = new int[] {481, 0};
		gridBagLayout.rowHeights = new int[] {148, 148, 148, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setIcon(
			new ImageIcon(
				AboutDialog.class.getResource(
					"/com/solnonia/s4s/resources/S4Sabout.png"
				)
			)
		);

		GridBagConstraints gbc_iconLabel = new GridBagConstraints();

		// Extra height is shared by weighty 0.8, 0.2 and 0.1 across the three rows, so of 110
		// spare pixels the image row gets about 80, the text row 20 and the button row 10.
		gbc_iconLabel.weighty = 0.8;
		gbc_iconLabel.fill    = GridBagConstraints.BOTH;
		gbc_iconLabel.insets  = new Insets(0, 0, 5, 0);
		gbc_iconLabel.gridx   = 0;
		gbc_iconLabel.gridy   = 0;
		getContentPane().add(iconLabel, gbc_iconLabel);

		// Takes the look and feel's button background color instead of the usual text area
		// background.
		textArea.setBackground(UIManager.getColor("Button.background"));
		textArea.setFont(new Font("Dialog", Font.PLAIN, 11));
		textArea.setEditable(false);
		textArea.setText("メインプロセスで差し替える部分");

		GridBagConstraints gbc_textArea = new GridBagConstraints();

		gbc_textArea.weighty = 0.2;
		gbc_textArea.fill    = GridBagConstraints.BOTH;
		gbc_textArea.insets  = new Insets(0, 0, 5, 0);
		gbc_textArea.gridx   = 0;
		gbc_textArea.gridy   = 1;
		getContentPane().add(textArea, gbc_textArea);

		Box buttonBox = Box.createHorizontalBox();
		GridBagConstraints gbc_buttonBox = new GridBagConstraints();
		gbc_buttonBox.weightx = 1.0;
		gbc_buttonBox.weighty = 0.1;
		gbc_buttonBox.fill    = GridBagConstraints.BOTH;
		gbc_buttonBox.gridx   = 0;
		gbc_buttonBox.gridy   = 2;

		getContentPane().add(buttonBox, gbc_buttonBox);

		// リードミー
		JButton readmeBtn
			= new JButton(messages.localize(
				"お読みください",
				"Dialogs/AboutDialog/BtnReadme"
			));

		buttonBox.add(readmeBtn);
		buttonBox.add(Box.createHorizontalGlue());

		// 謝辞
		JButton ackBtn
			= new JButton(messages.localize(
				"謝辞",
				"Dialogs/AboutDialog/BtnAkn"
			));

		// Key presses on this button go to AboutAckKeyListener, whose task closes the dialog.
		ackBtn.addKeyListener(new AboutAckKeyListener(this));

		buttonBox.add(ackBtn);
		buttonBox.add(Box.createHorizontalGlue());

		// 閉じる
		JButton closeBtn
			= new JButton(messages.localize(
				"閉じる",
				"Dialogs/AboutDialog/BtnClose"
			));

		buttonBox.add(closeBtn);

		closeBtn.addActionListener(new AboutCloseListener(this));
		closeBtn.addKeyListener(new AboutCloseKeyListener(this));
		// The acknowledgement button's action is ReadmeListener, which shows a README section and
		// then hides this dialog.
		ackBtn.addActionListener(new ReadmeListener(this));
		readmeBtn.addActionListener(new ReadmeOpenAction(this));
		readmeBtn.addKeyListener(new AboutReadmeKeyListener(this));

		this.addKeyListener(new AboutDialogKeyListener(this));
		this.addComponentListener(new FocusOnShowAdapter(this));
	}

	// --- [ Constructors ] ---------------------------------------------------

	public AboutDialog() {

		Image logoImage = jp.or.solnonia.common.ui.swing.util.AppIconProvider.getAppIcon();

		setIconImage(logoImage);

		buildLayout();
	}

	/**
	 * The parameter only selects this overload, which builds the same layout without setting the
	 * application icon.
	 */
	public AboutDialog(final byte dummy) { buildLayout(); }

	// --- [ Methods ] --------------------------------------------------------

	public final void close() {

		// Hides without disposing; when undecorated, opacity is also set to 0, so showing the
		// dialog again needs its opacity restored.
		self.setVisible(false);
		if (self.isUndecorated()) {
			self.setOpacity(0);
		}
	}
}
