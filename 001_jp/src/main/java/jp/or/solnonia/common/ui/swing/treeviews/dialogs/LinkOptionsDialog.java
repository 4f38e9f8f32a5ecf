/*
 * Asks whether an external link should be made as a standard link, a virtual merge or an import.
 * Three radio buttons share one group, with standard preselected. The OK and Cancel listeners
 * receive this dialog and can write the package-visible result, which starts as Cancel and is read
 * back through getResult. Calling setNode before the dialog is shown disables the virtual merge
 * choice for a node that already has a link target.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.model.MapNode;
import org.ui.focus.policy.OrderedFocusTraversalPolicy;

/**
 * VMM/標準リンクどちらの「外部リンク」機能を使うかダイアログで問い合わせます。
 */
public final class LinkOptionsDialog extends JDialog {

	private static final MessageBundle labels = Logger.getInstance().getResources()
		.getBundle(
				"/Main/Desktop/MenuBar/Edit/LinkSettings/Dialogs/OpenExtMapOptionChooseDialog"); //$NON-NLS-1$

	private final JPanel mainPanel = new JPanel();

	private JButton okButton;

	private JButton cancelButton;

	private ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Stays Cancel unless a button listener changes it; this class registers no other way to
	 * change it.
	 */
	LinkOption result = LinkOption.Cancel;

	private MapNode node = null;

	private Component rightGlue;

	private JPanel buttonPanel;

	private JCheckBox skipQuestionCheckBox;

	JRadioButton virtualMergeButton, standardLinkButton;

	private JRadioButton importButton;

	private Component leftGlue;

	/**
	 * Create the dialog.
	 */
	public LinkOptionsDialog() {

		setTitle(labels.getText("Link/Import Options",
			"Title")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		setIconImage(DrawingUtils.getLogoImage());

		// Fixed 756 by 174 window, centred in the next step.
		setBounds(100, 100, 756, 174);

		GuiUtils.centerDialog(this);

		getContentPane().setLayout(new BorderLayout());

		mainPanel.setLayout(new FlowLayout());

		EmptyBorder border = new EmptyBorder(5, 5, 5, 5);
		mainPanel.setBorder(border);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		JLabel icon = new JLabel();
		icon.setIcon(GuiUtils
			.getIcon());
		mainPanel.add(icon);

		standardLinkButton = new JRadioButton(labels.getText("Standard",
				"RbStandardLink"));
		standardLinkButton.setToolTipText(labels.getText(
				"Standard",
				"RbStandardLink/ToolTipText"));
		// Standard is the default choice.
		standardLinkButton.setSelected(true);
		mainPanel.add(standardLinkButton);
		buttonGroup.add(standardLinkButton);

		virtualMergeButton = new JRadioButton(labels.getText("Virtual Merge",
				"RbVMM"));
		virtualMergeButton.setToolTipText(labels.getText(
				"Virtual Merge",
				"RbVMM/ToolTipText"));
		mainPanel.add(virtualMergeButton);

		leftGlue = Box.createHorizontalGlue();
		mainPanel.add(leftGlue);

		importButton = new JRadioButton(labels.getText("Import",
				"RbImport"));
		importButton.setToolTipText(labels.getText("Import",
				"RbImport/ToolTipText"));
		mainPanel.add(importButton);

		rightGlue = Box.createHorizontalGlue();
		mainPanel.add(rightGlue);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		okButton = new JButton("OK"); //$NON-NLS-1$
		okButton.addActionListener(new LinkOptionsOkAction(this));

		// Hidden at the start; FlowLayout skips invisible components, so it takes no room in the
		// button row.
		skipQuestionCheckBox = new JCheckBox(
			"次回からこのノードについて質問しない"); //$NON-NLS-1$
		skipQuestionCheckBox.setVisible(false);
		buttonPanel.add(skipQuestionCheckBox);

		okButton.setActionCommand("OK"); //$NON-NLS-1$
		buttonPanel.add(okButton);
		// Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);

		cancelButton = new JButton(labels.getText("Cancel",
				"BtnCancel"));
		cancelButton.addActionListener(new LinkOptionsCancelAction(this));

		cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
		buttonPanel.add(cancelButton);

		// Adding these two completes the group begun above, so the three choices are exclusive
		// once the constructor ends.
		buttonGroup.add(virtualMergeButton);
		buttonGroup.add(importButton);

		// Sets the Tab order, starting at the virtual merge button, then standard, OK and Cancel.
		setFocusTraversalPolicy(new OrderedFocusTraversalPolicy(
				new Component[] { virtualMergeButton, standardLinkButton,
						okButton, cancelButton, getContentPane(), mainPanel,
						rightGlue, buttonPanel }));
	}

	public final LinkOption getResult() {
		return result;
	}

	public final void setNode(MapNode node) {
		this.node = node;

		// A non-null link target disables virtual merge; a null one leaves the button's enabled
		// state as it was.
		String linkTarget = DataModelTree.getLinkTarget(node);

		if (linkTarget != null) {

			virtualMergeButton.setEnabled(false);

		}
	}
}
