/*
 * Loads navigation item definitions, one TWMUIMessageShell per item section, from
 * ui/navi/<language>.tvm under the system config home, and falls back to ui/navi/en.tvm.
 * NaviItemPresenter.showItemDialog looks items up here by name and reads their dialog settings.
 */
package jp.or.solnonia.common.ui.config;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.exception.FatalException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.shell.basic.ShellStore;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;

/**
 * ナビ項目の定義を言語ごとの定義ファイルから読み込む設定です。
 * 言語ごとの定義ファイルが無い場合は英語の定義ファイルを読み込みます。
 */
public final class NaviConfig extends ShellStore {
	@Override
	public final Shell createShell() {
		// Item sections are message shells, so callers can read item values with getValue.
		return new TWMUIMessageShell();
	}

	@Override
	public final TWMUIMessageShell findShell(final String sectionName) {
		return (TWMUIMessageShell) super.findShell(sectionName);
	}

	/**
	 * 言語切替を行います。
	 */
	public final void loadLocale(final String language) throws IOException,
			XMLStreamException, NodeException, FatalException {
		String actualLang = language;
		// Without a language, English is used and the fallback check repeats the same file.
		if (actualLang == null) {
			actualLang = "en";
		}

		// Initialization comes before loading on every call, including repeated language switches.
		super.initialize();

		String filePath = "ui/navi" + "/" + actualLang + ".tvm";
		String fallbackPath = "ui/navi" + "/" + "en" + ".tvm";
		// The config home is prefixed directly; for example, "fr" becomes <config
		// home>ui/navi/fr.tvm.
		filePath = AppEnvironment.getSystemConfigHome() + filePath;
		fallbackPath = AppEnvironment.getSystemConfigHome() + fallbackPath;

		if (FileHelper.fileExists(filePath)) {
			loadFile(filePath);
			return;
		}
		if (FileHelper.fileExists(fallbackPath)) {
			loadFile(fallbackPath);
			return;
		}
		// This runs only when neither the language file nor en.tvm exists, so the caller gets no
		// navigation items.
		throw new FatalException("Fatal Error: Cannot load Navi Config!");
	}
}
