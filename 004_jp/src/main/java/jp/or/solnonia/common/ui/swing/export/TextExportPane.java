/*
 * Settings pane for text export, which starts hidden and shows only a title row. initControls
 * creates a CsvExportFormat the first time and resets it after that, and save writes that format.
 * attachShell hides the parent's option boxes that text output does not use. detachShell does
 * nothing, so this pane stores nothing in the shell.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.Font;
import java.io.FileNotFoundException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.util.format.CsvExportFormat;

/**
 * テキスト出力形式用 設定ペインクラス.
 */
public final class TextExportPane extends ExportPaneBase {
	/** serialVersionUID. */
	private static final long serialVersionUID = 4458933085070205347L;
	
	/**
	 * コンストラクタ.
	 */
	public TextExportPane() {
		super();
		
		AppEnvironment.getSettings().getAlphaStore()
			.findShell("/Main/Desktop/MenuBar/Tools/Export/Common");

		// このコンテナのレイアウトを定義します。
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		this.setBorder(
			new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		// The pane starts hidden; the constructor never makes it visible.
		this.setVisible(false);
		
		Box title = Box.createHorizontalBox();
		this.add(title);
		// Unlike the HTML pane, this title is a fixed string and does not go through a message
		// shell.
		JLabel titleLabel = new JLabel("テキスト出力の設定");
		titleLabel.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		title.add(titleLabel);
		
		// The empty horizontal box is added below the title and has no content.
		Box dummy = Box.createHorizontalBox();
		this.add(dummy);
	}

	/** {@inheritDoc} */
	@Override
	public final void initControls() {
		// The first call creates the CSV format and registers this pane as its synchronizer. Later calls
		// only reset it.
		if(super.getSettings() == null) {
			super.setSettings(new CsvExportFormat());
			super.getSettings().addSynchronizer(this);
		} else {
			super.getSettings().reset();
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void save() throws FileNotFoundException {
		// getSettings is null until initControls has run, so initControls must be called before
		// save.
		super.getSettings().save();
	}

	/** {@inheritDoc} */
	@Override
	public final void attachShell(final Shell mConfig) {
		// The boxes are hidden only when a shell is given; with null the parent is left unchanged.
		// Unlike the HTML pane, commentTreeBox stays as it is.
		if(mConfig != null) {
			// CSV属性のGUIは隠しておく
			ExportOptionsPane parent = (ExportOptionsPane)this.getParent();
			parent.depthFilterBox.setVisible(false);
			parent.tocBox.setVisible(false);
			// 章番号の挿入を無効にする
			parent.sectionNumberingBox.setVisible(false);
			// タスク情報の出力を無効にする
			parent.taskInfoBox.setVisible(false);
			// 改ページの挿入を無効にする
			parent.rePageBox.setVisible(false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void detachShell(final Shell config) {
		
	}
}
