/*
 * Builds the export dialog around a supplied options pane and adds a bottom row with an
 * open-after-export check box, the default export button and a cancel button. The listeners are
 * given the dialog and read or set its package-visible fields: pane, openAfterExport,
 * openFileCheckBox and treeView. setTreeView stores the target view and forwards it to the pane,
 * and both path accessors delegate to the pane. The first time the dialog is shown, its size is
 * scaled to the display.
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * エクスポート先指定ダイアログ。
 * 
 *
 */
public final class ExportDialog extends JDialog {
	private static final long serialVersionUID = 3515833120048646400L;
	private final JPanel contentPanel = new JPanel();
	/** エクスポートオプション設定パネル */
	ExportOptionsPane pane = null;
	/** エクスポート後にファイルを開く場合はtrue */
	boolean openAfterExport = false;
	/** エクスポート後にファイルを開くかどうかの選択ボックス */
	JCheckBox openFileCheckBox = null;
	/** エクスポート動作の実行先ビュー */
	TWMTreeViewComponent treeView = null;
	/** キャプションなどに利用するメッセージ */
	TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export");

	/**
	 * エクスポートダイアログ コンストラクタ
	 * @param pane 利用するオプションペイン
	 */
	public ExportDialog(ExportOptionsPane pane) {
		setIconImage(AppIconProvider.getAppIcon());
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The content panel fills the centre of the dialog and holds only the options pane; the
		// button row goes to the south edge.
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		this.pane  = pane;
		contentPanel.add(pane);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
		// previewOutput is called while the dialog is still being built, so it runs before
		// setTreeView or setExportPath can be called.
		pane.previewOutput();
		//ダイアログ下部のボタン
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				// ExportButtonListener does all checks and the save.
				JButton okButton = new JButton(messages.localize("エクスポート実行", "Dialogs/ExportDialog/BtnExport"));
				okButton.addActionListener(new ExportButtonListener(this));
				
				// The check box starts unchecked, which matches the initial false of
				// openAfterExport; on each click its listener copies the selection into that flag.
				openFileCheckBox = new JCheckBox(
						messages.localize("エクスポート後にファイルを開く", "Dialogs/ExportDialog/CkbOpenFileAfterExport"));
				openFileCheckBox.addActionListener(new OpenFileCheckListener(this));
				buttonPane.add(openFileCheckBox);
				
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// As the root pane's default button, it is triggered by Enter anywhere in the
				// dialog.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(messages.localize("キャンセル", "Dialogs/ExportDialog/BtnCancel"));
				// CancelButtonListener only hides the dialog, so the same instance can be shown
				// again.
				cancelButton.addActionListener(new CancelButtonListener(this));
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

	/**
	 * 対象のツリービューを設定し、オプションペインにも渡す。
	 * @param treeView ツリービューの参照
	 */
	public final void setTreeView(TWMUIViewIntf treeView) {
		// The cast needs a TWMTreeViewComponent or null; any other implementation throws
		// ClassCastException. The view is stored even when there is no pane.
		this.treeView = (TWMTreeViewComponent) treeView;
		if (pane == null) {
			return;
		}
		// The pane receives the interface reference as passed, not the cast one.
		pane.setListener(treeView);
	}

	/**
	 * エクスポート先パスを設定する。
	 * @param exportPath エクスポート先パス
	 */
	public final void setExportPath(String exportPath) {
		// Relies on pane being non-null, as set by the constructor.
		pane.setExportPath(exportPath);
	}
	/**
	 * 選択中のエクスポート先パスを返す。
	 * @return ファイルパス
	 */
	public final String getExportPath() {
		return pane.getExportPath();
	}

	/**
	 * ファイルを保存した後にそのファイルを開く場合はtrueを設定する。
	 * @param open ファイルを開く場合はtrue
	 */
	public final void setOpenAfterExport(boolean open) {
		openAfterExport = open;
	}
	/**
	 * ダイアログサイズを表示スケールに応じたものにする。
	 */
	@Override
	public final void setVisible(boolean isVisible) {

		// The size is scaled from the current width and height once, on the first call that
		// shows the dialog.
		if (isVisible && !sizeScaled) {
			// dialog is this same instance, so the current width and height are passed in for
			// setScaledSize to scale.
			SwingDialogUtil.setScaledSize(dialog, dialog.getWidth(), this.getHeight());
			sizeScaled = true;
		}
		super.setVisible(isVisible);
	}
	/**
	 * Self reference used by the listeners as dialog.dialog and by setVisible; as a field
	 * initializer it is set before the constructor body runs.
	 */
	final ExportDialog dialog = this;
	/** 表示スケールに応じたサイズを設定済みの場合はtrue */
	private boolean sizeScaled = false;
}
