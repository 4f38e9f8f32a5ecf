/*
 * Shows a dialog for editing an arrow link's attributes, with an ArrowLinkEditPanel above a
 * right-aligned OK and Cancel row. Button labels and the title come from messageShell.localize,
 * which is given a Japanese text and a key name. setNode hands the link to the panel. The OK and
 * Cancel listeners receive this dialog, so any closing or applying is done by them.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.util.treemodel.NodeLink;

/**
 * 矢印リンクの属性編集ダイアログ。
 */
public final class ArrowLinkEditDialog extends JDialog {

	/**
	 * A field initializer, so the shell is looked up before the constructor body calls localize on
	 * it.
	 */
	private final TWMUIMessageShell messageShell =
			AppEnvironment.getSettings().getAlphaStore().findShell("/Main/ContextMenu/OverArrowLink/EditArrowLink/Dialogs/ArrowLinkEditDialog");

	private final JPanel contentPanel = new JPanel();
	
	Component self = this; 
	
	/**
	 * 編集対象のリンクを指定する。
	 * @param target ノードリンク。
	 */
	public final void setNode (NodeLink target) {
		// arrowPanel is assigned by its field initializer, so it is non-null as soon as
		// construction has finished.
		arrowPanel.loadLink(target);
	}

	ArrowLinkEditPanel arrowPanel = new ArrowLinkEditPanel();
	
	/**
	 * Create the dialog.
	 */
	public ArrowLinkEditDialog() {

		setTitle(messageShell.localize("矢印リンクのプロパティ", "Title"));
		setIconImage(AppIconProvider.getAppIcon());

		setBounds(100, 100, 312, 202);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(messageShell.localize("OK", "btnOk"));
				okButton.addActionListener(new ArrowLinkOkListener(this));
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// As the root pane's default button, OK fires on Enter from any focused field.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(messageShell.localize("キャンセル", "btnCancel"));
				cancelButton.addActionListener(new ArrowLinkCancelListener(this));
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}

		// The null layout uses absolute positioning, so the panel needs an explicit location and
		// size. Without setSize it would stay 0x0 and not be drawn.
		contentPanel.setLayout(null);
		arrowPanel.setLocation(12, 10);
		arrowPanel.setSize(282, 134);
		contentPanel.add(arrowPanel);
	}
}
