/*
 * Builds a modal about box with a picture on top, a read-only text area in the middle and a row of
 * three buttons beneath. Each button is wired to small listener objects that hold a reference back
 * to this dialog. Through those listeners the dialog is closed with dismiss, or hidden after the
 * readme file is opened or the acknowledgements text is shown. Both constructors run buildUi,
 * which also sets selfRef, and dismiss works through selfRef, so buildUi must have run before
 * dismiss is called.
 */
package com.solnonia.s4s;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;

public class AboutDialog extends JDialog {

	AboutDialog selfRef = null;
	/**
	 * Package-private, so other classes in this package can reach it; buildUi gives it starting
	 * text, a button-coloured background and no editing.
	 */
	JTextArea textArea = new JTextArea();
	private JLabel iconLabel = new JLabel("");
	/**
	 * Initialised before either constructor body runs, so buildUi can read the three button labels
	 * from it.
	 */
	private MessageBundle labels = Logger.getResourceManager().getMenuResources().getBundle("/Main/Desktop/MenuBar/Help/AppInfo");

	private void buildUi() {
		selfRef = this;
		// Modal, so a caller of setVisible(true) is blocked until the dialog is hidden, for
		// example by dismiss.
		setModal(true);
		setTitle("About");
		// One 481-pixel column and three 148-pixel rows; spare height is shared by the components'
		// weighty of 0.8, 0.2 and 0.1, so 110 spare pixels split roughly 80, 20 and 10.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 481, 0 };
		gridBagLayout.rowHeights = new int[] { 148, 148, 148, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Loaded from the classpath relative to its root, not from the file system.
		iconLabel.setIcon(new ImageIcon(AboutDialog.class.getResource("/com/solnonia/s4s/resources/S4Sabout.png")));
		GridBagConstraints gbc_lblmainicon = new GridBagConstraints();
		gbc_lblmainicon.weighty = 0.8;
		gbc_lblmainicon.fill = GridBagConstraints.BOTH;
		gbc_lblmainicon.insets = new Insets(0, 0, 5, 0);
		gbc_lblmainicon.gridx = 0;
		gbc_lblmainicon.gridy = 0;
		getContentPane().add(iconLabel, gbc_lblmainicon);
		textArea.setBackground(UIManager.getColor("Button.background"));
		textArea.setFont(new Font("Dialog", Font.PLAIN, 11));
		textArea.setEditable(false);
		textArea.setText("メインプロセスで差し替える部分");
		GridBagConstraints gbc_ta = new GridBagConstraints();
		gbc_ta.weighty = 0.2;
		gbc_ta.fill = GridBagConstraints.BOTH;
		gbc_ta.insets = new Insets(0, 0, 5, 0);
		gbc_ta.gridx = 0;
		gbc_ta.gridy = 1;
		getContentPane().add(textArea, gbc_ta);
		Box horizontalBox = Box.createHorizontalBox();
		GridBagConstraints gbc_horizontalBox = new GridBagConstraints();
		gbc_horizontalBox.weightx = 1.0;
		gbc_horizontalBox.weighty = 0.1;
		gbc_horizontalBox.fill = GridBagConstraints.BOTH;
		gbc_horizontalBox.gridx = 0;
		gbc_horizontalBox.gridy = 2;
		getContentPane().add(horizontalBox, gbc_horizontalBox);

		JButton btnReadme = new JButton(labels.getString("お読みください", "Dialogs/AboutDialog/BtnReadme"));
		horizontalBox.add(btnReadme);
		horizontalBox.add(Box.createHorizontalGlue());
		JButton btnThanks = new JButton(labels.getString("謝辞", "Dialogs/AboutDialog/BtnAkn"));
		// Escape on the thanks button closes the dialog through DialogCloseKeyAdapter, which runs
		// a CloseDialogTask that calls dismiss.
		btnThanks.addKeyListener(new DialogCloseKeyAdapter(this));
		horizontalBox.add(btnThanks);
		horizontalBox.add(Box.createHorizontalGlue());
		JButton btnDlgClose = new JButton(labels.getString("閉じる", "Dialogs/AboutDialog/BtnClose"));
		horizontalBox.add(btnDlgClose);
		// The close button closes by click and, through CloseDialogKeyAdapter, by Escape; both
		// paths end in dismiss.
		btnDlgClose.addActionListener(new CloseDialogListener2(this));
		btnDlgClose.addKeyListener(new CloseDialogKeyAdapter(this));
		// The thanks button shows text taken from the readme tree, while the readme button opens
		// the readme file itself.
		btnThanks.addActionListener(new ReadmeShowListener(this));
		btnReadme.addActionListener(new ReadmeOpenListener(this));
		btnReadme.addKeyListener(new ShortcutKeyAdapterA(this));
		addKeyListener(new ShortcutKeyAdapterB(this));
		addComponentListener(new FocusOnShowAdapter(this));

	}

	/**
	 * Sets the shared logo as the window icon before building the UI.
	 */
	public AboutDialog() {
		setIconImage(DrawingUtils.getLogoImage());
		buildUi();
	}

	/**
	 * Builds the same UI but leaves the window icon unset.
	 */
	public AboutDialog(byte withoutIcon) {
		buildUi();
	}

	public final void dismiss() {
		// Hides the dialog and, when it is undecorated, also makes it fully transparent.
		selfRef.setVisible(false);
		// Window.setOpacity below 1 throws IllegalComponentStateException on a decorated window,
		// so opacity is changed only when the dialog is undecorated.
		if (selfRef.isUndecorated()) {
			selfRef.setOpacity(0.0f);
		}
	}

}
