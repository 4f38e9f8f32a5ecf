/*
 * Settings pane for plain text export. It shows only a title row, binds a plain AbstractExporter
 * as its document on init, and hands save to that exporter's export. loadSettings only hides the
 * parent export pane's filter, TOC, section, bottom and re-page rows, and only when a
 * configuration is given; saveSettings stores nothing.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.Font;
import java.io.FileNotFoundException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.export.base.AbstractExporter;

/**
 * テキスト出力の設定ペイン
 */
public final class TextExportPane extends AbstractPreferencePane {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 4458933085070205347L;
	
	private final MessageBundle commonNode = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Tools/Export/Common");

	/**
	 * コンストラクタ
	 */
	public TextExportPane() {
		super();
		
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		this.setVisible(false);
		Box line;

		// 表題行
		line = Box.createHorizontalBox();
		this.add(line);
		JLabel lb;
		lb = new JLabel("テキスト出力の設定");
		lb.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		line.add(lb);
		this.add(line = Box.createHorizontalBox());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void init() {
		// The first call creates the exporter and registers this pane as its synchronizer; later
		// calls only reinitialize the existing exporter, so registration happens once.
		if (this.getDocument() == null) {
			this.setDocument(new AbstractExporter());
			this.getDocument().addSynchronizer(this);
		} else {
			this.getDocument().initialize();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void save() throws FileNotFoundException {
		this.getDocument().export();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void loadSettings(Shell config) {
		if (config != null) {
			// getParent is cast to ExportPreferencePane, so this pane must already be inside one
			// when loadSettings runs with a non-null config, or a ClassCastException follows.
			ExportPreferencePane pane = (ExportPreferencePane) this.getParent();
			
			// 親ペインの不要な行は非表示にする
			pane.filterRow.setVisible(false);
			pane.tocRow.setVisible(false);
			pane.sectionRow.setVisible(false);
			pane.bottomRow.setVisible(false);
			pane.rePageRow.setVisible(false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void saveSettings(Shell config) {
	}

}
