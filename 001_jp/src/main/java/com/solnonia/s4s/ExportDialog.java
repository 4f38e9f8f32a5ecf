/*
 * Builds a dialog with one button per export format stacked in a single column, plus a Cancel
 * button at the bottom right. Each format button gets its own listener that holds this dialog and
 * the shared MainFrameController. A click hides the dialog and passes that button's format string
 * to exportFormat. Labels come from a message bundle looked up through Logger's resources. The
 * HTML, tree-HTML, docx, xlsx and pptx buttons are enabled only when Logger.isFeatureEnabled
 * returns true for the same flag, while the text, mm and CSV buttons stay enabled.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.base.MainFrameController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;

public class ExportDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * The listeners hide the dialog through this package-visible reference.
	 */
	ExportDialog self = this;
	private MessageBundle messages = Logger.getDefault().getResources().getBundle("/Main/Desktop/MenuBar/Tools/Export");

	/**
	 * Create the dialog.
	 */
	public ExportDialog(MainFrameController exporter) {
		// The window icon is loaded from a classpath resource through the default Toolkit.
		Image image = Toolkit.getDefaultToolkit().getImage(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png"));
        this.setIconImage(image);

		setTitle(messages.getMessage("エクスポート", "."));
		setBounds(100, 100, 428, 420);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JButton btnText = new JButton(messages.getMessage("テキスト", "Text"));
		btnText.setHorizontalAlignment(SwingConstants.LEADING);
		btnText.addActionListener(new TextExportListener(this, exporter));
		
		// With zero rows and one column the grid stacks buttons vertically in the order they are
		// added. The add calls below therefore set the on-screen order: text, mm, HTML, tree HTML,
		// docx, xlsx, pptx, CSV.
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		btnText.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/text32.png")));
		
		contentPanel.add(btnText);
		btnText.setBounds(0, 0, 300, 40);
		btnText.setSize(300, 50);
		
		JButton btnHtml = new JButton(messages.getMessage("HTML", "HTML"));
		btnHtml.setHorizontalAlignment(SwingConstants.LEADING);
		btnHtml.addActionListener(new HtmlExportListener(this, exporter));
		
		// The mm button is added before the HTML button, even though the HTML button is built
		// first, so mm appears second in the list.
		JButton btnMM = new JButton(messages.getMessage("FreeMind (.mm)", "FreeMind"));
		btnMM.setHorizontalAlignment(SwingConstants.LEADING);
		btnMM.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/freemind32.png")));
		btnMM.addActionListener(new FreeMindExportListener(this, exporter));
		btnMM.setEnabled(true);
		contentPanel.add(btnMM);
		
		btnHtml.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/html32.png")));
		btnHtml.setEnabled(Logger.isFeatureEnabled((byte) 70));
		contentPanel.add(btnHtml);
		
		
		// This label is a literal string rather than a bundle message, so it stays the same in
		// every language.
		JButton btnTHtml = new JButton("Tree on HTML(.html)");
		btnTHtml.addActionListener(new TreeHtmlExportListener(this, exporter));
		
		btnTHtml.setIcon(new ImageIcon(ExportDialog.class.getResource("/com/solnonia/s4s/resources/docs/manual/icons/horiz32.png")));
		btnTHtml.setHorizontalAlignment(SwingConstants.LEADING);
		btnTHtml.setEnabled(false);
		
		// This call decides the button's final enabled state and replaces the false set just
		// above.
		btnTHtml.setEnabled(Logger.isFeatureEnabled((byte) 70));
		contentPanel.add(btnTHtml);
		
		
		// Export to MS Word
		JButton btnDocx = new JButton(messages.getMessage("MS Word (.docx)", "MSWord"));
		btnDocx.setHorizontalAlignment(SwingConstants.LEADING);
		btnDocx.addActionListener(new WordExportListener(this, exporter));
		
		btnDocx.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/msword32.png")));
		btnDocx.setEnabled(Logger.isFeatureEnabled((byte) 70));
		contentPanel.add(btnDocx);
		
		
		// Export to MS Excel
		JButton btnXlsx = new JButton(messages.getMessage("MS Excel (.xlsx)", "MSExcel"));
		btnXlsx.setHorizontalAlignment(SwingConstants.LEADING);
		btnXlsx.addActionListener(new ExcelExportListener(this, exporter));
		btnXlsx.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/msexcel32.png")));
		btnXlsx.setEnabled(Logger.isFeatureEnabled((byte) 70));
		contentPanel.add(btnXlsx);
		
		
		// Export to MS Powerpoint
		JButton btnPptx = new JButton(messages.getMessage("MS PowerPoint (.pptx)", "MSPowerPoint"));
		btnPptx.setHorizontalAlignment(SwingConstants.LEADING);
		btnPptx.addActionListener(new PowerPointExportListener(this, exporter));
		btnPptx.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/mspp32.png")));
		btnPptx.setEnabled(Logger.isFeatureEnabled((byte) 70));
		contentPanel.add(btnPptx);
		
		JButton btnCsv = new JButton(messages.getMessage("CSV File (.csv)", "CSV"));
		btnCsv.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/csv32.png")));
		btnCsv.setHorizontalAlignment(SwingConstants.LEADING);
		btnCsv.setEnabled(true);
		btnCsv.addActionListener(new CsvExportListener(this, exporter));
		contentPanel.add(btnCsv);
		
		
		JPanel buttonPane = new JPanel();
		// The Cancel button sits in its own right-aligned row below the format grid, and its
		// listener only hides the dialog.
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton cancelButton = new JButton(messages.getMessage("キャンセル", "Dialogs/ExportTypeSelectionDialog/BtnCancel"));
		cancelButton.addActionListener(new CancelExportListener(this));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	}

}
