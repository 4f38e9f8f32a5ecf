/*
 * Small dialog for jumping to a node by typing its Id: an instruction label and a ten-column Id
 * field sit above Jump and Cancel buttons. Its behaviour sits in helper classes that each receive
 * this dialog: NodeIdKeyAdapter on the field, NodeIdSearchListener and NodeIdDialogKeyAdapter on
 * Jump, and NodeIdCloseListener on Cancel. Its texts come from two LangEntry lookups made once
 * when the class loads.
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

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.treeviews.NodeTreeView;

public class TWMSelectNodeByIdDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	JTextField nodeIdField;
	
	TWMSelectNodeByIdDialog self = this;
	/**
	 * Null until setTreeView is called; the standalone main never sets it.
	 */
	NodeTreeView treeView = null;

	/**
	 * Static lookups run at class load, so AppEnvironment must be ready before this dialog class
	 * is first used.
	 */
	static LangEntry nodeIdResources = AppEnvironment.getInstance().getResources().getEntry("/Main/Desktop/MenuBar/Nodes/SelectNodeById");
	private static LangEntry wordResources = AppEnvironment.getInstance().getResources().getEntry("/Main/Dialogs/Words/");
	
	/**
	 * @param treeView the treeView to set
	 */
	public final void setTreeView(NodeTreeView treeView) {
		this.treeView = treeView;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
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
		setIconImage(
				Toolkit.getDefaultToolkit().getImage(TWMSelectNodeByIdDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
		setBounds(100, 100, 451, 179);
		getContentPane().setLayout(new BorderLayout());
		// The FlowLayout centers the vertical box in the content panel.
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		setTitle(nodeIdResources.getText("Jump to the node by Id", "."));
		
		Box verticalBox = Box.createVerticalBox();
		contentPanel.add(verticalBox);
		
		JLabel lbInstruction = new JLabel(nodeIdResources.getText("ジャンプ先のノードIdを入力", "lbInstruction"));
		verticalBox.add(lbInstruction);
		
		Box nodeIdRow = Box.createHorizontalBox();
		verticalBox.add(nodeIdRow);
		
		JLabel lbNodeId = new JLabel("Id: ");
		nodeIdRow.add(lbNodeId);
		nodeIdField = new JTextField();
		nodeIdRow.add(nodeIdField);
		// Ten columns set the field's preferred width inside the horizontal box.
		nodeIdField.setColumns(10);
		nodeIdField.addKeyListener(new NodeIdKeyAdapter(this));
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton jumpButton = new JButton(nodeIdResources.getText("ジャンプ", "btnJump"));
				jumpButton.addActionListener(new NodeIdSearchListener(this));
				jumpButton.setActionCommand("OK");
				buttonPane.add(jumpButton);
				jumpButton.addKeyListener(new NodeIdDialogKeyAdapter(this));
				// As the default button, Jump is fired by Enter inside the dialog's root pane
				// unless the focused component consumes the key.
				getRootPane().setDefaultButton(jumpButton);
			}
			{
				JButton cancelButton = new JButton(wordResources.getText("キャンセル", "Cancel"));
				cancelButton.addActionListener(new NodeIdCloseListener(this));
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

}
