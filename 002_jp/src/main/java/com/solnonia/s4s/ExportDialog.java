/*
 * Builds the export format chooser, a window whose centre panel holds one button per format and
 * whose bottom bar holds a cancel button. Each format button gets its own listener, which holds
 * this dialog and the given exporter; on a click the listener hides the dialog and passes a format
 * string such as "txt" or "xlsx" to that exporter. The cancel listener only hides the dialog.
 * Labels and the title come from a language entry read at construction, and some format buttons
 * are enabled only when a license check passes.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.io.export.Exporter;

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

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;

/*==============================================================================================
 * An export format selection dialog.
 */

public class ExportDialog extends JDialog
{
    /**
     * Centre panel that receives the format buttons in the order they are added, which is the
     * order shown on screen.
     */
    private final JPanel buttonPanel = new JPanel();
    /**
     * Self reference that the listeners read as dialog.dialog; it is this same window, so hiding
     * through it hides the dialog.
     */
    ExportDialog dialog = this;
    
    /** Language settings */
    private LangEntry messages;
    
    /**
     * Creates a new export format selection dialog.
     * @param exporter handles the export in the chosen format.
     */
    public ExportDialog(Exporter exporter)
    {
        // Loads the language entry for the export menu item; it must be set before any localize
        // call below, since every label and the title read it.
        this.messages = AppEnvironment.getUiSettings().getEdition().getEntry("/Main/Desktop/MenuBar/Tools/Export");
        
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
        this.setTitle(this.messages.localize("エクスポート", "."));

        // Fixed placement in pixels: the top-left corner at 100,100 on the screen, 428 wide and
        // 420 high.
        setBounds(100, 100, 428, 420);
        getContentPane().setLayout(new BorderLayout());
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        /* 
         * Show available formats.
         */
        getContentPane().add(buttonPanel, BorderLayout.CENTER);
        
        /*------------------------------------------------------------------------------
         * Export formats.
         */

        // TEXT button
        
        JButton btnText;
        
        btnText = new JButton(this.messages.localize("テキスト", "Text"));
        btnText.setHorizontalAlignment(SwingConstants.LEADING);
        btnText.addActionListener(new ExportTextListener(ExportDialog.this, exporter));
        // One column with as many rows as there are buttons, and no gaps, so each button spans the
        // panel width and all rows share the height equally; with seven buttons, each gets a
        // seventh of it.
        buttonPanel.setLayout(new GridLayout(0, 1, 0, 0));
        btnText.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/text32.png")));
        buttonPanel.add(btnText);
        btnText.setBounds(0, 0, 300, 40);
        btnText.setSize(300, 50);

        // HTML button
        
        JButton btnHtml;
        
        btnHtml = new JButton(this.messages.localize("HTML", "HTML"));
        btnHtml.setHorizontalAlignment(SwingConstants.LEADING);
        // The HTML button is created here but added after the FreeMind button, so the panel order
        // is text, FreeMind, HTML, Word, Excel, PowerPoint, CSV.
        btnHtml.addActionListener(new ExportHtmlListener2(ExportDialog.this, exporter));
        
        // FreeMind button
        
        JButton btnFreeMind;
        
        btnFreeMind = new JButton(this.messages.localize("FreeMind (.mm)", "FreeMind"));
        btnFreeMind.setHorizontalAlignment(SwingConstants.LEADING);
        btnFreeMind.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/freemind32.png")));
        btnFreeMind.addActionListener(new ExportFreeMindListener(ExportDialog.this, exporter));
        btnFreeMind.setEnabled(true);
        buttonPanel.add(btnFreeMind);
        btnHtml.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/html32.png")));
        // HTML, Word, Excel and PowerPoint are enabled only when checkLicense passes for the same
        // byte argument, while text, FreeMind and CSV stay enabled either way.
        btnHtml.setEnabled(AppEnvironment.checkLicense((byte) 70));
        buttonPanel.add(btnHtml);
        
        // MSWord button
        
        JButton btnWord;
        
        btnWord = new JButton(this.messages.localize("MS Word (.docx)", "MSWord"));
        btnWord.setHorizontalAlignment(SwingConstants.LEADING);
        btnWord.addActionListener(new ExportWordListener(ExportDialog.this, exporter));
        btnWord.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/msword32.png")));
        btnWord.setEnabled(AppEnvironment.checkLicense((byte) 70));
        buttonPanel.add(btnWord);
        
        // MSExcel
        
        JButton btnExcel;
        
        btnExcel = new JButton(this.messages.localize("MS Excel (.xlsx)", "MSExcel"));
        btnExcel.setHorizontalAlignment(SwingConstants.LEADING);
        btnExcel.addActionListener(new ExportExcelListener(ExportDialog.this, exporter));
        btnExcel.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/msexcel32.png")));
        btnExcel.setEnabled(AppEnvironment.checkLicense((byte) 70));
        buttonPanel.add(btnExcel);
        
        // MSPowerPoint button
        
        JButton btnPowerPoint;
        
        btnPowerPoint = new JButton(this.messages.localize("MS PowerPoint (.pptx)", "MSPowerPoint"));
        btnPowerPoint.setHorizontalAlignment(SwingConstants.LEADING);
        btnPowerPoint.addActionListener(new ExportPowerPointListener(ExportDialog.this, exporter));
        btnPowerPoint.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/mspp32.png")));
        btnPowerPoint.setEnabled(AppEnvironment.checkLicense((byte) 70));
        buttonPanel.add(btnPowerPoint);
        
        // CSV button
        
        JButton btnCsv;
        
        btnCsv = new JButton(this.messages.localize("CSV File (.csv)", "CSV"));
        btnCsv.setIcon(new ImageIcon(ExportDialog.class.getResource("/jp/or/solnonia/common/resources/icons/csv32.png")));
        btnCsv.setHorizontalAlignment(SwingConstants.LEADING);
        btnCsv.setEnabled(true);
        btnCsv.addActionListener(new ExportCsvListener(ExportDialog.this, exporter));
        buttonPanel.add(btnCsv);
        
        /*-----------------------------------------------*/

        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);

            // The cancel label also comes from the language entry, like the format buttons.
            JButton cancelButton = new JButton(this.messages.localize("キャンセル", "Dialogs/ExportTypeSelectionDialog/BtnCancel"));
            cancelButton.addActionListener(new CancelExportListener(ExportDialog.this));
            cancelButton.setActionCommand("Cancel");
            buttonPane.add(cancelButton);
        }
    }
}
