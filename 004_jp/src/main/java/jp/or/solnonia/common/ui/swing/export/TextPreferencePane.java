/*
 * Provides the plain-text export settings pane, whose only option is the column at which lines
 * wrap. attachShell hides the parent's rePageBox row, makes sure the /General node exists and
 * queues TextSettingsLoader on the event thread. detachShell writes the spinner value back only if
 * the pane was modified. The config key depends on the UI language: CJKWordWrap when it starts
 * with "ja", WordWrap otherwise, and the loader reads the same key. initControls and save delegate
 * to a TextExportFormat.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.io.FileNotFoundException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.format.TextExportFormat;

/**
 * <p>
 * 
 * <pre>
 * 【形態】				プレーンテキスト
 * 【オプション設定】		
 * <ul>
 * <li>行の折り返し位置の指示</li>
 * </ul>
 * </pre>
 */
public final class TextPreferencePane extends ExportPaneBase {
	/* [CONSTANTS] */
	private static final long serialVersionUID = 4458933085070205347L;

	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	public TextPreferencePane() {
		AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export/Common"); //$NON-NLS-1$
		// messages is assigned here, before the label below uses it.
		this.messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export/Text");
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		final Box box = Box.createVerticalBox();
		this.add(box);
		Box layout;
		(layout = Box.createHorizontalBox()).setAlignmentX(0.0F);
		box.add(layout);
		layout.add(new JLabel(this.messages.localize("Line Breaking Column", "Dialogs/PreferencePane/lbLineBreakingColumn")));
		this.wrapColumnSpinner = new JSpinner();
		this.wrapColumnSpinner.addChangeListener(new WordWrapSpinnerListener(this));
		// Columns run from 50 to 100 in steps of 1, starting at 80, the same as the loader's
		// default.
		this.wrapColumnSpinner.setModel(new SpinnerNumberModel(80, 50, 100, 1));
		layout.add(this.wrapColumnSpinner);
	}

	/**
	 * @see jp.or.solnonia.common.ui.swing.export.ExportPaneBase#initControls()
	 */
	@Override
	public final void initControls() {
		if (this.getSettings() == null) {
			this.setSettings(new TextExportFormat());
			this.getSettings().addSynchronizer(this);
		} else
			this.getSettings().reset();
	}

	/**
	 * @see jp.or.solnonia.common.ui.swing.export.ExportPaneBase#save()
	 */
	@Override
	public final void save() throws FileNotFoundException {
		this.getSettings().save();
	}

	/**
	 * @see jp.or.solnonia.common.ui.swing.export.ExportPaneBase#attachShell(jp.or.solnonia.common.system.shell.basic.Shell)
	 */
	@Override
	public final void attachShell(Shell config) {
		// The parent is cast and its rePageBox hidden before the null check, so this happens even
		// when no config is given.
		final ExportOptionsPane pane = (ExportOptionsPane) this.getParent();
		pane.rePageBox.setVisible(false);
		if (config != null) {
			try {
				config.changeDirectory("/");
				/*
				 *	「/General」以下の各設定アイテムの設定
				 */
				if (!config.exists("/General")) { //$NON-NLS-1$
					try {
						// 存在しないノードを作成
						config.resolveDirectory("/General", true); //$NON-NLS-1$
						AppEnvironment.logDebug("Created specific diretory on config file. [/General]", 1);
					} catch (final DuplicateNodeException e) {
						// 既に存在しているので何もしない
					}
				}
			} catch (final ConfigException e) {
				e.printStackTrace();
			}
			// Runs after this method returns; a failure creating /General above does not prevent
			// it.
			SwingUtilities.invokeLater(new TextSettingsLoader(this, config));
		}
	}

	/**
	 * @see jp.or.solnonia.common.ui.swing.export.ExportPaneBase#detachShell(jp.or.solnonia.common.system.shell.basic.Shell)
	 */
	@Override
	public final void detachShell(Shell config) {
		if ((this.modified))
			try {
				config.changeDirectory("/General");
				// For example, with language "ja_JP" and the spinner at 72, "72" is stored as text
				// under CJKWordWrap; with "en" it goes under WordWrap, and the other key is left
				// as it was.
				if (AppEnvironment.getLanguage().startsWith("ja"))
					config.setString("CJKWordWrap", CharTypes.intToString(
							((Integer) this.wrapColumnSpinner.getValue()).intValue()));
				else
					config.setString("WordWrap", CharTypes.intToString(
							((Integer) this.wrapColumnSpinner.getValue()).intValue()));
			} catch (final ConfigException e) {
				e.printStackTrace();
			}
	}

	/* [INSTANCE VARIABLES] */
	private final TWMUIMessageShell messages;
	/** テキストファイルの行を折り返すコラムの位置を指示するスピナー */
	protected JSpinner wrapColumnSpinner;
}
