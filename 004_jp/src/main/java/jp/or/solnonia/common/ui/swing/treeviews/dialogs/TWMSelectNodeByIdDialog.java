/*
 * Small dialog that asks for a node Id and jumps to that node in a tree view. The caller supplies
 * the target with setTreeView; JumpActionListener reads textField and treeView,
 * CancelActionListener hides the dialog, and the key adapters on the text field and jump button
 * pass key presses to SwingDialogUtil.handleEscape. Labels come from two static message shells
 * looked up once per class.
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

public class TWMSelectNodeByIdDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	JTextField textField;
	/**
	 * Package-visible reference to this dialog used by the listener classes.
	 */
	TWMSelectNodeByIdDialog self = this;
	
	/**
	 * Null until setTreeView is called; it must be set before a jump can find any node.
	 */
	TWMTreeViewComponent treeView = null;
	
	/**
	 * Package-visible so JumpActionListener can localize its error texts with the same shell.
	 */
	static TWMUIMessageShell messageShell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Nodes/SelectNodeById");
	private static TWMUIMessageShell wordMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Dialogs/Words/");
	
	public final void setTreeView(TWMTreeViewComponent treeView) {
		this.treeView = treeView;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Standalone launch: DISPOSE_ON_CLOSE releases the window on close, and any exception
		// during construction is printed rather than thrown.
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
		setIconImage(Toolkit.getDefaultToolkit().getImage(TWMSelectNodeByIdDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
		setBounds(100, 100, 451, 179);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		this.setTitle(messageShell.localize("Jump to the node by Id", "."));
		
		Box vbox = Box.createVerticalBox();
		contentPanel.add(vbox);
		vbox.add(new JLabel( messageShell.localize("ジャンプ先のノードIdを入力", "lbInstruction") 
						));
				
		Box hbox = Box.createHorizontalBox();
		vbox.add(hbox);
		
		JLabel idLabel = new JLabel("Id: ");
		hbox.add(idLabel);
		
		textField = new JTextField();
		hbox.add(textField);
		textField.setColumns(10);
		// This adapter only sees key presses while the text field has focus.
		textField.addKeyListener(new SelectIdKeyAdapter(this));
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		{
			JButton okButton = new JButton(messageShell.localize("ジャンプ", "btnJump"));
			okButton.addActionListener(new JumpActionListener(this));
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			okButton.addKeyListener(new JumpButtonKeyAdapter(this));
			// As the default button it fires on Enter anywhere in the dialog, so the text field
			// needs no Enter handler of its own.
			getRootPane().setDefaultButton(okButton);
		}
		{
			// The cancel label comes from the shared word shell, not the dialog's own shell.
			JButton cancelButton = new JButton(wordMessages.localize("キャンセル", "Cancel"));
			cancelButton.addActionListener(new CancelActionListener(this));
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}
	}

}
