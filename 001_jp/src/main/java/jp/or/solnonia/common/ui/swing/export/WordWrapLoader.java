/*
 * Reads the wrap width from the /General node and puts it into the pane's spinner; it runs on the
 * Swing event thread after WordWrapPane.loadSettings. It first writes "80" for WordWrap and
 * CJKWordWrap if either is missing. It then reads CJKWordWrap when the language starts with "ja",
 * and WordWrap otherwise.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.error.PreferenceException;
import jp.or.solnonia.common.util.TextUtils;

/**
 * 折り返し幅の設定を読み込んで画面に反映するクラス
 */
final class WordWrapLoader implements Runnable {

	private WordWrapPane pane;
	private Shell config;

	/**
	 * コンストラクタ
	 * 
	 * @param parent 親ペイン
	 * @param config 設定ファイル
	 */
	WordWrapLoader(WordWrapPane parent, Shell config) {
		this.pane = parent;
		this.config = config;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		try {
			this.config.changeDirectory("/General");
			if (! this.config.exists("WordWrap")) {
				this.config.setString("WordWrap", "80");
			}
			if (! this.config.exists("CJKWordWrap")) {
				this.config.setString("CJKWordWrap", "80");
			}
			String data;
			int wordWrap = 80;
			if (Logger.getLanguage().startsWith("ja")) {
				data = this.config.getValue("CJKWordWrap");
				// Any result of zero or less falls back to 80, so a stored "0" or "-5" shows as
				// 80.
				if ((wordWrap = TextUtils.parseIntOrMinusOne(data)) <= 0) {
					wordWrap = 80;
				}
			} else {
				data = this.config.getValue("WordWrap");
				if ((wordWrap = TextUtils.parseIntOrMinusOne(data)) <= 0) {
					wordWrap = 80;
				}
			}
			this.pane.wrapColumnSpinner.setValue(wordWrap);
		} catch (PreferenceException e) {
			e.printStackTrace();
		}
		this.pane.setModified(false);
	}

}
