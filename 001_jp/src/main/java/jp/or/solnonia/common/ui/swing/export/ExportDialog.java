/*
 * A modal-style export window that places a given ExportPreferencePane above a row holding an
 * "open after export" check box, an export button and a cancel button. The constructor calls
 * endSession on the pane, and ExportButtonListener later calls startSession after a successful
 * export. The listeners reach the dialog through package-private fields such as pane, quiet and
 * messages. The export path is read from and written to the pane, and setSelection registers a
 * ClipRegion with the pane as an export listener.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

public final class ExportDialog extends JDialog {

	private static final long serialVersionUID = 3515833120048646400L;

	private final JPanel						panel				= new JPanel();
	ExportPreferencePane	pane				= null;
	/**
	 * This refers to the dialog itself, so the listener's this.dialog.dialog.pane is the same
	 * object as this.pane.
	 */
	final ExportDialog								dialog			= this;
	/**
	 * When quiet is set, the completion message is suppressed, and ExportButtonListener then goes
	 * on to open the exported file.
	 */
	boolean											quiet = false;

	JCheckBox openAfterExport = null;
	TreeViewPanel selection = null;

	MessageBundle messages = Logger
			.getInstance().getCatalog()
			.getBundle("/Main/Desktop/MenuBar/Tools/Export");
	
	public ExportDialog (ExportPreferencePane exportPane) {
		this.setIconImage(DrawingUtils.getLogoImage());
		this.getContentPane().setLayout(new BorderLayout());

		this.panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.panel, BorderLayout.CENTER);

		this.pane = exportPane;
		this.panel.add (exportPane);

		this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.PAGE_AXIS));
		// The session ends while the dialog is set up, and ExportButtonListener starts it again
		// once an export succeeds.
		this.pane.endSession();

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// Export
		JButton exportButton = new JButton(
				messages.getString("エクスポート実行", "Dialogs/ExportDialog/BtnExport"));
		exportButton.addActionListener(new ExportButtonListener(this));
		
		// Open Opening check box
		this.openAfterExport = new JCheckBox(
				messages.getString("エクスポート後にファイルを開く", "Dialogs/ExportDialog/CkbOpenFileAfterExport"));
		this.openAfterExport.addActionListener(new OpenFileAfterExportListener(this));
		
		buttonPane.add(this.openAfterExport);
		
		exportButton.setActionCommand("OK");
		buttonPane.add(exportButton);
		// As the default button, pressing Enter in the dialog triggers the export.
		this.getRootPane().setDefaultButton(exportButton);

		// Cancel
		JButton cancelButton = new JButton(
				messages.getString("キャンセル", "Dialogs/ExportDialog/BtnCancel"));
		cancelButton.addActionListener(new CancelButtonListener(this));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);

	}

	// ClipRegion をセットする。
	public final void setSelection (ClipRegion region) {
		// The region must be a TreeViewPanel, or the cast throws ClassCastException. The selection
		// is stored even when there is no pane yet.
		this.selection = (TreeViewPanel) region;
		if (this.pane == null) return;
		this.pane.addExportListener(region);		
	}
	
	// 直接設定
	public final void setExportPath (String p) {
		// This relies on pane being set, which the constructor does from its argument.
		this.pane.setOutputPath(p);
	}
	public final String getExportPath () {
		return this.pane.getOutputPath();
	}

	public final void setQuiet (boolean b) {
		this.quiet = b;
	}
}
