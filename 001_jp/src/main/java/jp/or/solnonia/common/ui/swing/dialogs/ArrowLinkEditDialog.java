/*
 * Builds a dialog for editing an arrow link. A null-layout centre panel holds a single
 * ArrowLinkEditPanel at a fixed position, and a right-aligned bar holds OK and Cancel buttons
 * whose listeners receive this dialog. setLinkData fills the edit panel from a link and keeps a
 * reference to it in linkData.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.util.search.NodeLink;

public final class ArrowLinkEditDialog extends JDialog {
	
	private final MessageBundle dialogKey = Logger.getLanguageManager().getCurrentLanguage().getBundle(
			"/Main/ContextMenu/OverArrowLink/EditArrowLink/Dialogs/ArrowLinkEditDialog");
	private final JPanel panel = new JPanel();

	Component ownerComponent = this;

	ArrowLinkEditPanel editPanel = new ArrowLinkEditPanel();

	private NodeLink linkData = null;

	/**
	 * The panel is loaded before the field is set, so if loadLinkInfo throws, linkData keeps its
	 * previous value.
	 */
	public final void setLinkData(NodeLink data)
	{
		editPanel.loadLinkInfo(data);
		this.linkData = data;
	}

	/**
	 * Create the dialog.
	 */
	public ArrowLinkEditDialog() {
		setTitle(dialogKey.getString("矢印リンクのプロパティ", "Title"));
		setIconImage(DrawingUtils.getLogoImage());
		setBounds(100, 100, 312, 202);
		getContentPane().setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		{
			JButton okButton = new JButton(dialogKey.getString("OK", "btnOk"));
			okButton.addActionListener(new OkButtonListener(this));
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			// As the root pane's default button, OK is triggered by Enter anywhere in the dialog.
			getRootPane().setDefaultButton(okButton);
		}
		{
			JButton cancelButton = new JButton(dialogKey.getString("キャンセル",
					"btnCancel"));
			cancelButton.addActionListener(new CancelButtonListener(this));
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}

		// With no layout manager the edit panel needs an explicit location and size; without
		// setSize it would stay zero-sized and not appear.
		panel.setLayout(null);
		editPanel.setLocation(12, 10);
		editPanel.setSize(282, 134);
		panel.add(editPanel);

	}
}
