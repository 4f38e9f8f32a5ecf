/*
 * Settings pane for the line wrap width of text export, with a single spinner that runs from 50 to
 * 100 and starts at 80. loadSettings hides the parent's re-page row, makes sure /General exists,
 * and queues a WordWrapLoader on the Swing event thread to fill the spinner. saveSettings writes
 * the spinner value back only when the pane is flagged modified. The same spinner serves two keys,
 * CJKWordWrap for a language starting with "ja" and WordWrap otherwise, so each kind of language
 * keeps its own width.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.io.FileNotFoundException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.error.PreferenceException;
import jp.or.solnonia.common.error.PreferenceNodeException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.TextUtils;

/**
 * テキスト出力の折り返し幅の設定ペイン
 */
public final class WordWrapPane extends AbstractPreferencePane {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 4458933085070205347L;
	
	private final MessageBundle commonNode = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Tools/Export/Common");
	private final MessageBundle textNode = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Tools/Export/Text");
	
	/** 折り返し幅Spinner */
	protected JSpinner wrapColumnSpinner;
	
	/**
	 * コンストラクタ。
	 */
	public WordWrapPane() {
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		Box outer = Box.createVerticalBox();
		this.add(outer);
		
		// 折り返し幅
		Box inner;
		(inner = Box.createHorizontalBox()).setAlignmentX(JComponent.LEFT_ALIGNMENT);
		outer.add(inner);
		JLabel lb0 = new JLabel(textNode.getText("Line Breaking Column", "Dialogs/PreferencePane/lbLineBreakingColumn"));
		inner.add(lb0);
		this.wrapColumnSpinner = new JSpinner();
		this.wrapColumnSpinner.addChangeListener(
				new WrapColumnChangeListener(this));
		// Bounds run from 50 to 100 with step 1 and start at 80; the loader's fallback of 80 lies
		// inside them.
		this.wrapColumnSpinner.setModel(new SpinnerNumberModel(80, 50, 100, 1));
		inner.add(this.wrapColumnSpinner);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void init() {
		if (this.getDocument() == null) {
			this.setDocument(new WrappedTextExporter());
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
		// Unlike the other panes, the parent cast and row hiding run even when config is null, so
		// this pane must already sit inside an ExportPreferencePane.
		ExportPreferencePane pane = (ExportPreferencePane) this.getParent();
		
		// 親ペインの不要な行は非表示にする
		pane.rePageRow.setVisible(false);
		
		if (config != null) {
			// 指定パスノードが存在しない場合は作成する
			try {
				config.changeDirectory("/");
				
				String search = "/General";
				if (! config.exists(search)) {
					try {
						config.resolvePath(search, true);
						Logger.log("Created specific diretory on config file. [" + search + "]",
								1);
					} catch (PreferenceNodeException e) {
						;
					}
				}
			} catch (PreferenceException e) {
				e.printStackTrace();
			}
			
			// Loading is deferred to the event thread; until the loader runs, the spinner keeps
			// showing its initial 80.
			SwingUtilities.invokeLater(new WordWrapLoader(this, config));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void saveSettings(Shell config) {
		if (! this.modified)
			return;
		
		try {
			String path = "/General";
			// Converted to text because both keys are stored as strings, matching the "80"
			// defaults written by WordWrapLoader.
			String key = TextUtils.intToString(
					((Integer) this.wrapColumnSpinner.getValue()).intValue());
			config.changeDirectory(path);
			// The key is chosen by the same language test as in WordWrapLoader, so a value is
			// saved to the key it was loaded from.
			if (Logger.getLanguage().startsWith("ja")) {
				config.setString("CJKWordWrap", key);
			} else {
				config.setString("WordWrap", key);
			}
		} catch (PreferenceException e) {
			e.printStackTrace();
		}
	}

}
