/*
 * Builds the text export tab, whose one setting is the line breaking column held in a spinner.
 * loadConfig hides the parent's text row, makes sure a /General section exists and queues
 * TextLoader on the event thread. saveConfig writes the spinner value back only when the pane is
 * modified, under a key chosen by the UI language. initialize and export delegate to a TxtExporter
 * that is created on first use.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import java.io.FileNotFoundException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.errors.MarkerException;
import jp.or.solnonia.common.errors.ValidationException;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.export.TxtExporter;

/**
 * ＜概要＞
 * テキストエクスポートタブのパネルです
 * 
 */
public final class TextPane extends ExportPane {
	/** シリアルＩＤ */
	private static final long serialVersionUID = 4458933085070205347L;
	
	/** ローカライズエントリ（共通） */
	private final LangEntry commonStrings = AppEnvironment.getUiSettings().getRoot().findEntry("/Main/Desktop/MenuBar/Tools/Export/Common");
	/** ローカライズエントリ（テキスト） */
	private final LangEntry textStrings = AppEnvironment.getUiSettings().getRoot().findEntry("/Main/Desktop/MenuBar/Tools/Export/Text");
	
	/* Text > Line Breaking Column */
	protected JSpinner wordWrapSpinner;
	
	/**
	 * <<コンストラクタ>>
	 * クラス TextPane のインスタンスを生成します。
	 */
	public TextPane() {
		// ユーザーインタフェースの表示部分を構成します...
		final TextPane owner = this;
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		Box subhbox;
		Box subvbox;
		
		/* Text > Line Breaking Column */
		subvbox = Box.createVerticalBox();
		add(subvbox);
		subhbox = Box.createHorizontalBox();
		subhbox.setAlignmentX(LEFT_ALIGNMENT);
		subvbox.add(subhbox);
		subhbox.add(new JLabel(
				textStrings.localize("Line Breaking Column",
				"Dialogs/PreferencePane/lbLineBreakingColumn")));
		wordWrapSpinner = new JSpinner();
		// The listener marks this pane modified on spinner changes, which saveConfig requires
		// before it writes.
		wordWrapSpinner.addChangeListener(new TextWrapChangeListener(owner));
		// Starts at 80 columns and allows 50 through 100 in steps of 1.
		wordWrapSpinner.setModel(new SpinnerNumberModel(
				80, 50, 100, 1));
		subhbox.add(wordWrapSpinner);
	}
	
	/**
	 * このペインを初期化します
	 */
	@Override
	public final void initialize() {
		// The first call creates the TxtExporter and passes this pane as its config; later calls
		// reinitialize that exporter.
		if (getExporter() == null) {
			// NOTE: クラス TxtExporter （テキストエクスポーター）のインスタンスを生成→登録
			setExporter(new TxtExporter());
			getExporter().setConfig(this);
		}
		else
			getExporter().initialize();
	}
	
	/**
	 * テキスト文書のエクスポート処理を行います
	 * @throws FileNotFoundException 
	 */
	@Override
	public final void export() throws FileNotFoundException {
		getExporter().export();
	}
	
	/**
	 * 「共有」設定ファイルを取得します
	 * @param config 「共有」設定ファイルを表す Shell オブジェクト
	 */
	@Override
	public final void loadConfig(Shell config) {
		// Runs before the null check, so even a null config hides the text row; the parent must be
		// an ExportTabs or the cast throws ClassCastException.
		ExportTabs tabs = (ExportTabs)this.getParent(); 
		tabs.textRow.setVisible(false);
		
		if (config != null) {
			try {
				config.resolveDirectoryStrict("/");
				// A missing /General section is created; a MarkerException during creation is
				// ignored.
				if (!config.exists("/General")) {
					// NOTE: セクションが存在しない場合には作成して初期値をセットする
					try {
						// NOTE: /General ノードを作成する
						config.resolvePath("/General", true);
						AppEnvironment.logDebugAt("Created specific diretory on config file. [/General]",
								1);
					}
					catch (MarkerException mex) {
					}
				}
			}
			catch (ValidationException ex) {
				// The loader is still queued after a ValidationException here.
				ex.printStackTrace();
			}
			
			// Javaスイングの描画ルーチンのスレッドに登録して描画して取得
			SwingUtilities.invokeLater(new TextLoader(this, config));
		}
	}
	
	/**
	 * 「共有」設定ファイルへ保存します
	 * @param config 「共有」設定ファイルを表す Shell オブジェクト
	 */
	@Override
	public final void saveConfig(Shell config) {
		// Skipped entirely unless a change listener has set modified.
		if (modified) {
			try {
				config.resolveDirectoryStrict("/General");
				// The language picks the key: a language string starting with "ja" stores under
				// CJKWordWrap and "en" under WordWrap, with the value, 80 by default, turned into
				// text by TextUtils.intToString.
				if (AppEnvironment.getLang().startsWith("ja"))
					config.setValue("CJKWordWrap", TextUtils.intToString((Integer)wordWrapSpinner.getValue()));
				else
					config.setValue("WordWrap", TextUtils.intToString((Integer)wordWrapSpinner.getValue()));
			}
			catch (ValidationException ex) {
				// If /General cannot be resolved, nothing is written.
				ex.printStackTrace();
			}
		}
	}
}
