/*
 * Holds UI message sections as TWMUIMessageShell objects read from a per-language tvm file under
 * the system config home. loadLocale tries ui/i18n/<language>.tvm first and falls back to
 * ui/i18n/en.tvm, and throws FatalException when neither exists.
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
 * 各国語ごとのメッセージに関する設定を保持するメッセージリソースです。
 * 言語ごとの定義ファイルが無い場合は英語の定義ファイルを読み込みます。
 */
public final class I18nConfig extends ShellStore {
	@Override
	public final Shell createShell() {
		// Every shell this store creates is a TWMUIMessageShell, which is what the cast in
		// findShell depends on.
		return new TWMUIMessageShell();
	}

	@Override
	public final TWMUIMessageShell findShell(final String sectionName) {
		// The cast holds only while createShell keeps returning TWMUIMessageShell.
		return (TWMUIMessageShell) super.findShell(sectionName);
	}

	/**
	 * 言語切替を行います。
	 */
	public final void loadLocale(final String language) throws IOException,
			XMLStreamException, NodeException, FatalException {
		String actualLang = language;
		// A null language means English, so the requested path and the fallback path both name
		// en.tvm.
		if (actualLang == null) {
			actualLang = "en";
		}

		// The base store is initialized on every call before any file is read, so a language
		// switch goes through the same set-up as the first load.
		super.initialize();

		String filePath = "ui/i18n" + "/" + actualLang + ".tvm";
		String fallbackPath = "ui/i18n" + "/" + "en" + ".tvm";
		// No separator is inserted, so the config home must end with one; for example, "ja" gives
		// <config home>ui/i18n/ja.tvm.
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

		// This is reached only when both the requested file and the English file are absent.
		throw new FatalException("Fatal Error: Cannot load I18N Config!");
	}
}
