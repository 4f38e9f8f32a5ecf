/*
 * Modal-style choice dialog offering standard link, virtual merge or import when an external map
 * is opened. The three radio buttons share one ButtonGroup, so exactly one stays selected, with
 * standard selected at start. OK and Cancel get same-package listeners that are given this dialog,
 * and result starts as Cancel until same-package code changes it; callers read it through
 * getResult after the dialog closes. disableVirtualMergeIfLinked is meant to be called before
 * showing, to grey out virtual merge for nodes that already have a linked original path.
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

import org.eclipse.wb.swing.FocusTraversalOnArray;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 外部マップを開く際のリンク/インポート方式の選択ダイアログ
 */

public final class OpenExtMapOptionDialog extends JDialog{

	/**
	 * Resolved once when the class loads, so every dialog instance looks its labels up under this
	 * one shell path.
	 */
	private static final TWMUIMessageShell messages = 
		AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit/LinkSettings/Dialogs/OpenExtMapOptionChooseDialog");
	
	private final JPanel optionPanel = new JPanel();

	/**
	 * Package-visible so same-package classes holding this dialog, such as its OK listener, can
	 * read which option is selected.
	 */
	JRadioButton standardLinkButton;
	JRadioButton virtualMergeButton;
	private JRadioButton importButton;
	private JButton okButton;
	private JButton cancelButton;

	private ButtonGroup buttonGroup = new ButtonGroup();
	private Component rightGlue;
	private JPanel buttonPanel;
	private JCheckBox askAgainCheckBox;
	private Component leftGlue;
	/**
	 * Stays Cancel unless same-package code sets it, so closing the window any other way reports
	 * Cancel.
	 */
	OpenExtMapOptionResult result=OpenExtMapOptionResult.Cancel;
	
	
	public OpenExtMapOptionDialog(){

		setTitle(messages.localize("Link/Import Options", "Title"));
		setIconImage(AppIconProvider.getAppIcon());

		// The size is set before centerDialog is called, so the dialog is centered with its
		// 756x174 size.
		setBounds(100, 100, 756, 174);
		SwingDialogUtil.centerDialog(this);
		getContentPane().setLayout(new BorderLayout());

		optionPanel.setLayout(new FlowLayout());
		optionPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(optionPanel,BorderLayout.CENTER);

		
		// メッセージ表示用のアイコン
		{
			JLabel iconLabel = new JLabel();
			iconLabel.setIcon(SwingDialogUtil.getIcon());
			optionPanel.add(iconLabel);
		}
		//standardがdefault
		standardLinkButton = new JRadioButton(messages.localize("Standard", "RbStandardLink"));
		standardLinkButton.setToolTipText(messages.localize("Standard", "RbStandardLink/ToolTipText"));
		// Standard is preselected before the group is filled; adding it to the group first keeps
		// it the group's selected button.
		standardLinkButton.setSelected(true);
		optionPanel.add(standardLinkButton);
		buttonGroup.add(standardLinkButton);
		
		virtualMergeButton = new JRadioButton(messages.localize("Virtual Merge", "RbVMM"));
		virtualMergeButton.setToolTipText(messages.localize("Virtual Merge", "RbVMM/ToolTipText"));
		optionPanel.add(virtualMergeButton);
		
		leftGlue = Box.createHorizontalGlue();
		optionPanel.add(leftGlue);

		importButton = new JRadioButton(messages.localize("Import", "RbImport"));
		importButton.setToolTipText(messages.localize("Import", "RbImport/ToolTipText"));
		optionPanel.add(importButton);
		
		rightGlue = Box.createHorizontalGlue();
		optionPanel.add(rightGlue);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);


		okButton = new JButton("OK");		
		okButton.addActionListener(new OpenExtMapOkListener(this));		

		askAgainCheckBox = new JCheckBox("\u6b21\u56de\u304b\u3089\u3053\u306e\u30ce\u30fc\u30c9\u306b\u3064\u3044\u3066\u8cea\u554f\u3057\u306a\u3044");
		// The checkbox is added to the panel but hidden, so it takes no visible space in the
		// button row.
		askAgainCheckBox.setVisible(false);
		buttonPanel.add(askAgainCheckBox);
		okButton.setActionCommand("OK");
		buttonPanel.add(okButton);
		// Making OK the root pane's default button lets Enter trigger the OK listener.
		getRootPane().setDefaultButton(okButton);

		cancelButton = new JButton(messages.localize("Cancel", "BtnCancel"));	
		cancelButton.addActionListener(new OpenExtMapCancelListener(this));		
		
		cancelButton.setActionCommand("Cancel");
		buttonPanel.add(cancelButton);
		
		// The remaining two radio buttons join the group here, after the buttons are built; until
		// then only standard was exclusive.
		buttonGroup.add(virtualMergeButton);
		buttonGroup.add(importButton);

		// Tab order follows this array, starting at the virtual merge button and then standard, OK
		// and Cancel.
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {virtualMergeButton, standardLinkButton, okButton, cancelButton, getContentPane(), optionPanel, rightGlue, buttonPanel}));
	}


	/**
	 * Returns Cancel unless the OK listener or other same-package code changed result.
	 */
	public final OpenExtMapOptionResult getResult() {
		return result;
	}

	/**
	 * Only disables: a node without a linked original path leaves the button's enabled state as it
	 * was, and the current selection is not changed.
	 */
	public final void disableVirtualMergeIfLinked(TWMNode onode) {
		String originalPathString = DataDirNode.getLinkedOriginalPath(onode);
		if( originalPathString != null){
			virtualMergeButton.setEnabled(false);
		}
	}

}
