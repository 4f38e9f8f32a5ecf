/*
 * Builds a small dialog that asks for a node Id, with an instruction label, an Id field, and Jump
 * and Cancel buttons; Jump is the root pane's default button. The tree view to act on is stored by
 * setTreeView. That view, the field and the self reference stay package-visible for the separate
 * listener classes wired to the field and the buttons. Its text comes from two message bundles,
 * one for this command and one for shared dialog words.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

public class TWMSelectNodeByIdDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	JTextField idField;
	TWMSelectNodeByIdDialog self = this;
	/**
	 * 処理対象のツリービューコンポーネント
	 */
	TreeViewPanel treeView = null;
	public final void setTreeView(TreeViewPanel treeView) {
		this.treeView = treeView;
	}
	static MessageBundle messages = Logger.getContext().getResources().getBundle("/Main/Desktop/MenuBar/Nodes/SelectNodeById");
	private static MessageBundle dialogMessages = Logger.getContext().getResources().getBundle("/Main/Dialogs/Words/");

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// A standalone launch that shows the dialog on its own; closing disposes it, and a failure
		// during construction only prints a stack trace.
		try {
			TWMSelectNodeByIdDialog dialog = new TWMSelectNodeByIdDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public TWMSelectNodeByIdDialog() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				TWMSelectNodeByIdDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
		// A fixed pixel size, not multiplied by Logger.getScale as SearchDialog's bounds are.
		setBounds(100, 100, 451, 179);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		setTitle(messages.getText("Jump to the node by Id", "."));
		{
			Box vBox = Box.createVerticalBox();
			contentPanel.add(vBox);
			{
				JLabel instructionLabel = new JLabel(messages.getText("ジャンプ先のノードIdを入力", "lbInstruction"));
				vBox.add(instructionLabel);
			}
			{
				Box idBox = Box.createHorizontalBox();
				vBox.add(idBox);
				{
					idBox.add(new JLabel("Id: "));
				}
				{
					idField = new JTextField();
					idBox.add(idField);
					idField.setColumns(10);
					// The field has a key listener but no action listener. Swing's text field
					// therefore leaves Enter to the root pane, and unless that key listener
					// consumes the key, Enter presses the default Jump button.
					idField.addKeyListener(new IdFieldKeyListener(this));
				}
			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(messages.getText("ジャンプ", "btnJump"));
				okButton.addActionListener(new JumpButtonListener(this));
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
				okButton.addKeyListener(new JumpButtonKeyListener(this));
			}
			{
				JButton cancelButton = new JButton(dialogMessages.getText("キャンセル", "Cancel"));
				cancelButton.addActionListener(new CancelButtonListener(this));
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

}
