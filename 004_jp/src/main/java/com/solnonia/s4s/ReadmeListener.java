/*
 * Reads the localized README tree file, takes its third section from the end as text and shows it
 * in a modal, read-only, always-on-top text dialog, then hides the about dialog.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMTextAreaDialog;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.serializers.TreeTextSerializer;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

final class ReadmeListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private AboutDialog dialog = null;

	// --- [ Constructors ] ---------------------------------------------------

	ReadmeListener(final AboutDialog dialog) { this.dialog = dialog; }

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void actionPerformed(final ActionEvent e) {

		String readmefile
			= AppEnvironment.getUserHome()
				+ ".s4s/system/docs/README.tvm";

		String actualFile
			= AppEnvironment.localizeFileName(readmefile);

		try {

			TWMNode tn = TreeXmlFile.readFile(actualFile);

			// Any failure, such as a root that is not a DataDirNode or an unreadable file, is
			// caught below and only printed.
			DataDirNode rootDDN = (DataDirNode) tn;

			// With five sections the one at index 2 is shown; with fewer than three the index goes
			// negative and the exception is caught.
			TWMNode sections[] = rootDDN.toChildArray();

			// 末尾から3番目のセクションを表示する
			TWMNode readmeNode
				= sections[sections.length-3];

			String rmText
				= TreeTextSerializer.copyAsText(
					tn,
					readmeNode
				);

			TWMTextAreaDialog frame = new TWMTextAreaDialog();

			frame.setTitle(readmeNode.getName());
			frame.setText(rmText);
			frame.setAlwaysOnTop(true);
			frame.setModal(true);

			SwingDialogUtil.setScaledSize(frame, 430, 400);
			frame.setLocationRelativeTo(null);
			frame.setEditable(false);

			// The dialog is modal, so this call returns only after it is closed, and only then is
			// the about dialog hidden.
			frame.setVisible(true);

			dialog.setVisible(false);

		} catch (Exception e1) {

			e1.printStackTrace();
		}
	}
}
