/*
 * Loads the wrap column for the text pane from /General, first seeding both WordWrap and
 * CJKWordWrap with "80" when either is absent.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.util.CharTypes;

/** 設定値を画面に読み込む処理 */
final class TextSettingsLoader implements Runnable {
	/* [CONSTRUCTOR] */
	/**
	 * コンストラクタ
	 * 
	 * @param pane 設定値の画面表現
	 * @param config 設定の読み込み先
	 */
	TextSettingsLoader(TextPreferencePane pane, Shell config) {
		this.pane = pane;
		this.config = config;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			this.config.changeDirectory("/General");

			if (!this.config.exists("WordWrap"))
				this.config.setString("WordWrap", "80");
			if (!this.config.exists("CJKWordWrap"))
				this.config.setString("CJKWordWrap", "80");

			// This value is kept whenever CharTypes.stringToInt gives 0 or less for the stored
			// text; for example, "0" leaves 80.
			int column = 80; // 既定値
			// This is the same language test that detachShell uses, so the value is read from the
			// key it was written to.
			if (AppEnvironment.getLanguage().startsWith("ja")) {
				final String desc;
				final int d;
				if ((d = CharTypes.stringToInt(desc = this.config.getValue("CJKWordWrap"))) > 0)
					column = d;
			} else {
				final String desc;
				final int d;
				if ((d = CharTypes.stringToInt(desc = this.config.getValue("WordWrap"))) > 0)
					column = d;
			}
			this.pane.wrapColumnSpinner.setValue(column);
		} catch (final ConfigException e) {
			e.printStackTrace();
		}
		// Clears the flag that WordWrapSpinnerListener set when the value above was applied.
		this.pane.setModified(false);
	}

	/* [INSTANCE VARIABLES] */
	private TextPreferencePane pane;
	private Shell config;
}
