/*
 * Builds a license agreement dialog: a localized notice, a scrolling read-only license text, agree
 * and disagree radio buttons and an OK button, all in one GridBagLayout column. A caller fills the
 * text with loadLicense, shows the dialog, then reads isAccepted; EulaOkActionListener sets the
 * package field accepted when agree is selected and hides the dialog. Fonts and window size scale
 * with AppEnvironment.getDpiScale.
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

/**
 * EULA ダイアログクラス.
 *
 * 
 */
public final class EulaDialog extends JDialog  {

	/**
	 * Built in the constructor; loadLicense writes the file text here.
	 */
	private JTextArea licenseArea = null;
	/**
	 * Package-visible so EulaOkActionListener can check whether agree is selected.
	 */
	JRadioButton agreeButton = null;
	/**
	 * Starts false and only EulaOkActionListener sets it true; this class never resets it, so once
	 * true it stays true for this instance.
	 */
	boolean accepted = false;
	/**
	 * Static, so the shell lookup runs once when the class is loaded, before any dialog exists.
	 */
	private static TWMUIMessageShell messageShell = AppEnvironment.getSettings().getAlphaStore().findShell("/OnBoot/EULA/Dialogs/EULADialog");

	/**
	 * ダイアログの構築を行います.
	 * 同時にラベルとボタンの構築も行います.
	 */
	public EulaDialog() {
		
		// create GUI 
		float factor = AppEnvironment.getDpiScale();


		//タイトルの翻訳
		this.setTitle(messageShell.localize("End User License Agreement", "Title"));
		this.setIconImage(AppIconProvider.getAppIcon());

		// set Layout as grid bag layout
		GridBagLayout gb = new GridBagLayout();
		// One column and four rows, matching the notice, license, spacer label and buttons placed
		// at gridy 0 to 3 below.
		gb.columnWeights = new double[]{0};
		gb.rowWeights = new double[]{0,0,0,0};
		this.getContentPane().setLayout(gb);
		{
			JTextArea infoTextArea = new JTextArea();
			infoTextArea.setEditable(false);
			infoTextArea.setLineWrap(true);
			infoTextArea.setWrapStyleWord(true);
			infoTextArea.setBackground(new Color(204, 204, 255));
			// Font size scales with DPI and is truncated to int, e.g. a factor of 1.5 gives 12 *
			// 1.5 = 18 points.
			infoTextArea.setFont(new Font("Monospaced", Font.PLAIN,(int)(12.0f * factor)));
			infoTextArea.setText(messageShell.localize("", "Message"));
			GridBagConstraints gbc_infoTextArea = new GridBagConstraints();
			// Vertical weights 0.05, 0.7 and 0.1 share extra height, so the license area in row 1
			// takes most of it.
			gbc_infoTextArea.weighty = 0.05;
			gbc_infoTextArea.weightx = (double)1.0;
			gbc_infoTextArea.fill = GridBagConstraints.BOTH;
			gbc_infoTextArea.insets = new Insets(0, 0, 5, 0);
			gbc_infoTextArea.gridx = 0;
			gbc_infoTextArea.gridy = 0;
			this.getContentPane().add(infoTextArea, gbc_infoTextArea);
		}

		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.weighty = 0.7;
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 1;
			this.getContentPane().add(scrollPane, gbc_scrollPane);

			{
				this.licenseArea = new JTextArea();	
				this.licenseArea.setFont(new Font("Monospaced", Font.PLAIN,(int)(11.0f * factor)));
				licenseArea.setEditable(false);
				licenseArea.setLineWrap(true);
				scrollPane.setViewportView(this.licenseArea);
			}
		}

		{
			// Empty label fills row 2 as a spacer between the license and the buttons.
			JLabel l = new JLabel("");
			GridBagConstraints gbc_l = new GridBagConstraints();
			gbc_l.fill=GridBagConstraints.BOTH;
			gbc_l.insets = new Insets(0, 0, 5, 0);
			gbc_l.gridx = 0;
			gbc_l.gridy = 2;
			this.getContentPane().add(l, gbc_l);
		}

		{
			// The button group makes agree and disagree mutually exclusive.
			ButtonGroup radioGroup = new ButtonGroup();
			Box buttonBox = Box.createHorizontalBox();
			GridBagConstraints gbc_buttonBox = new GridBagConstraints();
			gbc_buttonBox.insets = new Insets(0, 20, 0, 20);
			gbc_buttonBox.weighty = 0.1;
			gbc_buttonBox.fill = GridBagConstraints.BOTH;
			gbc_buttonBox.gridx = 0;
			gbc_buttonBox.gridy = 3;
			this.getContentPane().add(buttonBox, gbc_buttonBox);
			{
				agreeButton = new JRadioButton(messageShell.localize("Agree", "RbAgree"));
				buttonBox.add(agreeButton);
				radioGroup.add(agreeButton);

			}
			{
				JRadioButton unagreeButton = new JRadioButton(messageShell.localize("Don't Agree", "RbDontAgree"));
				buttonBox.add(unagreeButton);
				// Disagree is preselected, so pressing OK without choosing leaves accepted false.
				unagreeButton.setSelected(true);
				radioGroup.add(unagreeButton);
			}
			// Glue pushes the OK button to the right end of the row.
			buttonBox.add(Box.createHorizontalGlue());
			{
				JButton btnAcceptButton = new JButton("OK");
				btnAcceptButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
				btnAcceptButton.setHorizontalAlignment(SwingConstants.TRAILING);
				buttonBox.add(btnAcceptButton);
				btnAcceptButton.addActionListener( new EulaOkActionListener(this));
			}
		}
		/* calculate dialog size and resizing dialog */
		EulaDialog dialog = this;
		// Japanese uses a narrower window: at scale 1.0 the size is 560 * 0.8 = 448 by 553 pixels,
		// against 560 by 553 for other languages.
		float factor2 = AppEnvironment.getDpiScale();
		// 日本語の場合は幅を狭くする
		if (AppEnvironment.getLanguage().equals("ja")) {
			// 日本語
			dialog.setSize((int)(560.0f * factor2 * 0.8f), (int)(553.0f * factor2));
		} else {
			// それ以外
			dialog.setSize((int)(560.0f * factor2), (int)(553.0f * factor2));
		}
	}

	/**
	 * ライセンスファイルのロードを行います.
	 *
	 * @param filePath ライセンスファイルのパス
	 * @return ロード作業に成功した場合はtrueそれ以外の場合はfalseを返します.
	 */
	public final boolean loadLicense(String filePath) {
		// A null result from FileHelper.readFile is taken as failure and leaves the current text
		// unchanged.
		String content = FileHelper.readFile(filePath);
		if (content == null) {
			return false;
		}
		if (this.licenseArea == null) {
			return false;
		}
		this.licenseArea.setText(content);
		// Caret moved to the start so the view shows the top of the license rather than its end.
		this.licenseArea.setCaretPosition(0);
		return true;
	}

	/**
	 * ライセンス許可の返答結果を返します.
	 *
	 * @return もしユーザがライセンス許諾に同意した場合は true を | そうでない場合は false を返します.
	 */
	public final boolean isAccepted() {
		// Closing the window without OK leaves the value as it was.
		return this.accepted;
	}

}
