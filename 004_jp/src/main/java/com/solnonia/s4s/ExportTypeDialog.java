/*
 * Builds a dialog that offers export formats as one column of icon buttons. Each button gets its
 * own action object that holds this dialog and the MainWindowController; on a click, the action
 * hides the dialog and calls exportFile with a format key. The HTML, Tree on HTML, Word, Excel and
 * PowerPoint buttons are enabled only when AppEnvironment.validateLicense passes. The Text,
 * FreeMind and CSV buttons stay enabled. Cancel only hides the dialog.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.desktop.MainWindowController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;

public class ExportTypeDialog extends JDialog
{
	
	private final JPanel contentPanel = new JPanel();
	/**
	 * Reference to this dialog that the action classes use to hide it, through
	 * dialog.self.setVisible(false).
	 */
	ExportTypeDialog self = this;
	private TWMUIMessageShell messages;
	/**
	 * Create the dialog.
	 */
	public ExportTypeDialog(MainWindowController mainWinCtl)
	{
		super();
		// Message shell for this dialog; every label below that goes through messages.localize is
		// resolved here.
		messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export");

		setIconImage(Toolkit.getDefaultToolkit().getImage(ExportTypeDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
		setTitle(this.messages.localize("エクスポート", "."));	//Export
		// Fixed position and size of 428 by 420 pixels; the dialog does not call pack.
		setBounds(100, 100, 428, 420);
		getContentPane().setLayout(new BorderLayout());

		{
			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(contentPanel, BorderLayout.CENTER);
			JButton btnTxt = new JButton(this.messages.localize("テキスト","Text"));
			btnTxt.setHorizontalAlignment(SwingConstants.LEADING);
			btnTxt.addActionListener(new TextExportAction(this,mainWinCtl));
			// A GridLayout with zero rows and one column adds a row for each button, so buttons
			// show in the order of the add calls, not the order they are created.
			contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
			btnTxt.setIcon(new ImageIcon(ExportTypeDialog.class.getResource("/jp/or/solnonia/common/resources/icons/text32.png")));
			contentPanel.add(btnTxt);
			{
				btnTxt.setBounds(0, 0, 300, 40);
				btnTxt.setSize(300,50);
			}

			// The HTML button is created here but is added only after the FreeMind button, so
			// FreeMind appears second and HTML third.
			JButton btnHtml = new JButton(this.messages.localize("HTML","HTML"));
				btnHtml.setHorizontalAlignment(SwingConstants.LEADING);
				btnHtml.addActionListener(new HtmlExportAction(this,mainWinCtl));

				//FreeMind
				JButton btnFreemindMM = new JButton(this.messages.localize("FreeMind (.mm)","FreeMind"));
				btnFreemindMM.setHorizontalAlignment(SwingConstants.LEADING);
				btnFreemindMM.setIcon(new ImageIcon(ExportTypeDialog.class.getResource("/jp/or/solnonia/common/resources/icons/freemind32.png")));
				btnFreemindMM.addActionListener(new FreeMindExportAction(this,mainWinCtl));
				btnFreemindMM.setEnabled(true);

				contentPanel.add(btnFreemindMM);


				btnHtml.setIcon(new ImageIcon(ExportTypeDialog.class.getResource("/jp/or/solnonia/common/resources/icons/html32.png")));
				// Disabled unless the license check with the code 70 returns true; the same check
				// gates Tree on HTML, Word, Excel and PowerPoint.
				btnHtml.setEnabled(AppEnvironment.validateLicense((byte) 70));
				contentPanel.add(btnHtml);

				// This label is a fixed string and does not go through messages.localize.
				JButton btnTreeOnHTML= new JButton("Tree on HTML(.html)");
				btnTreeOnHTML.addActionListener(new TreeHtmlExportAction(this,mainWinCtl));
				btnTreeOnHTML.setIcon(new ImageIcon(ExportTypeDialog.class.getResource("/com/solnonia/s4s/resources/docs/manual/icons/horiz32.png")));
				btnTreeOnHTML.setHorizontalAlignment(SwingConstants.LEADING);
				btnTreeOnHTML.setEnabled(false);
				// This call overrides the setEnabled(false) just above, so only the license check
				// decides whether the button is enabled.
				btnTreeOnHTML.setEnabled(AppEnvironment.validateLicense((byte) 70));
				
				contentPanel.add(btnTreeOnHTML);

				JButton btnWord = new JButton(this.messages.localize("MS Word (.docx)", "MSWord"));
				btnWord.setHorizontalAlignment(SwingConstants.LEADING);
				btnWord.addActionListener(new WordExportAction(this,mainWinCtl));
				btnWord.setIcon(new ImageIcon(ExportTypeDialog.class.getResource("/jp/or/solnonia/common/resources/icons/msword32.png")));
				btnWord.setEnabled(AppEnvironment.validateLicense((byte) 70));
				contentPanel.add(btnWord);



				JButton btnExcel = new JButton(this.messages.localize("MS Excel (.xlsx)", "MSExcel"));
				btnExcel.setHorizontalAlignment(SwingConstants.LEADING);
				btnExcel.addActionListener(new ExcelExportAction(this,mainWinCtl));
				btnExcel.setIcon(new ImageIcon(ExportTypeDialog.class.getResource("/jp/or/solnonia/common/resources/icons/msexcel32.png")));
				btnExcel.setEnabled(AppEnvironment.validateLicense((byte) 70));
				contentPanel.add(btnExcel);

				JButton btnPPT= new JButton(this.messages.localize("MS PowerPoint (.pptx)", "MSPowerPoint"));
				btnPPT.setHorizontalAlignment(SwingConstants.LEADING);
				btnPPT.addActionListener(new PowerPointExportAction(this,mainWinCtl));
				btnPPT.setIcon(new ImageIcon(ExportTypeDialog.class.getResource("/jp/or/solnonia/common/resources/icons/mspp32.png")));
				btnPPT.setEnabled(AppEnvironment.validateLicense((byte) 70));
				contentPanel.add(btnPPT);
				JButton btnCSV= new JButton(this.messages.localize("CSV File (.csv)", "CSV"));
				btnCSV.setIcon(new ImageIcon(ExportTypeDialog.class.getResource("/jp/or/solnonia/common/resources/icons/csv32.png")));
				btnCSV.setHorizontalAlignment(SwingConstants.LEADING);
				// Not gated by the license check, like Text and FreeMind.
				btnCSV.setEnabled(true);
				btnCSV.addActionListener(new CsvExportAction(this,mainWinCtl));
				contentPanel.add(btnCSV);

		}

		JPanel panelExportMain = new JPanel();
		// Right-aligned bottom strip that holds only the Cancel button, below the grid of format
		// buttons.
		panelExportMain.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(panelExportMain, BorderLayout.SOUTH);
		{
			JButton btnCancel = new JButton(this.messages.localize("キャンセル", "Dialogs/ExportTypeSelectionDialog/BtnCancel"));	//Cancel
			btnCancel.addActionListener(new CancelExportAction(this));
			{
				// Sets the action command string that Cancel reports in its ActionEvent.
				btnCancel.setActionCommand("Cancel");
			}
			panelExportMain.add(btnCancel);
		}
	}

}
