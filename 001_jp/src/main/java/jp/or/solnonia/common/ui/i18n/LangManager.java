/*
 * Loads the UI language list and remembers the user's language choice, each kept as a document
 * under the Logger base path. applyEnvironment must run first. It stores the listener and calls
 * detectResources, which loads the list and notes whether a saved choice exists. It then either
 * applies that saved choice or asks the listener to prompt for one. translate and getLangItems
 * read the loaded list's "Langs" container, and saveUserSelection writes the listener's current
 * choice back to disk.
 */
package jp.or.solnonia.common.ui.i18n;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.files.PathUtil;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.nodes.MapNode;

/**
 * 言語読込マネージャ
 * 
 */
public final class LangManager {

	/**
	 * Environment for I18N set by User
	 */
	private LangListener listener = null;

	/**
	 *  User selected language path existence/inexistence
	 */
	private boolean userSelected = false;

	/**
	 * Set once lang.tvm has loaded; detectResources returns it, and nothing in this class resets
	 * it to false.
	 */
	private boolean i18nDetected = false;

	/**  I18N resource directory */
	private String langListPath = null;

	/** Save user-selected language */
	private String selectedLangPath = null;

	/**  Language list */
	private DataModelTree langList = null;

	/**
	 * ConstructOR
	 */
	public LangManager() {
		// The language list and the saved user choice are two separate files in ui/i18n under the
		// base path.
		langListPath = Logger.getBasePath() + "ui/i18n/lang.tvm";
		selectedLangPath = Logger.getBasePath() + "ui/i18n/selectedLang.tvm";
	}

	/**
	 * Callback 言語環境設定関連機能のコールバック関数を設定
	 * <p>
	 * @param environment ユーザ定義コールバック関数群の実装クラス
	 * @param option true:ユーザ選択の言語を確認ダイアログを要求する/false:確認ダイアログ省略
	 * @return ApplyEnvironment SUCCESSED
	 */
	public final boolean applyEnvironment(LangListener environment, boolean option) {
		listener = environment;
		if (listener != null) {
			// detectResources also sets userSelected, which the branch below reads.
			if (detectResources()) {
				listener.attach(this);
				// The saved choice is applied without asking only when option is false and a saved
				// file exists; with option true the listener is asked to prompt even if a choice
				// was saved.
				if (!option && userSelected) {
					String selectedLang = loadUserSelection();
					Logger.applyLanguage(selectedLang);
				} else {
					listener.requestSelection();
				}
			} else {
				Logger.log("Error: I18N Environment doesn't exist. Will skip lang setting.", 1);
				return false;
			}
		} else {
			Logger.log("Error: I18N Environment doesn't exist. Will skip lang setting.", 1);
			return false;
		}
		return true;
	}

	/**
	 * 国際化設定関連のリソース(lang.tvm)を検出
	 * <p>
	 * - 国際化リソースファイル存在確認
	 * - ユーザー設定ファイル存在確認
	 * <p>
	 * @return true:言語リソース検出 /false:言語リソース非検出
	 */
	public final boolean detectResources() {
		if (PathUtil.exists(langListPath)) {
			Logger.log("OK: Detected I18N resources.", 1);

			try {
				// A load failure returns false before i18nDetected is set, and langList keeps
				// whatever it held before.
				langList = (DataModelTree) TwmDocumentStore.loadDocument(langListPath);
			} catch (Exception e) {
				Logger.log("Error: Failed to load Lang-List", 1);
				e.printStackTrace();
				return false;

			}

			i18nDetected = true;
		}

		// The saved-choice file is checked even when the list is missing, but only the list
		// decides the return value.
		if (PathUtil.exists(selectedLangPath)) {
			userSelected = true;
			Logger.log("OK: Detected User-Lang Selection.", 1);
		}

		return i18nDetected;
	}

	/**
	 * 指定した項目名に対応する言語表記を返します。
	 * <p>
	 * @param xpath 変換対象の項目名
	 * @return 言語表記
	 */
	public final String translate(String xpath) {
		String transed = null;

		// Returns null when no list is loaded, when the root has no container named Langs, or when
		// findChild finds nothing for xpath.
		if (langList != null) {
			MapNode tempNode = langList.findChild("Langs");
			if (tempNode != null && tempNode.isContainer()) {
				tempNode = ((DataModelTree) tempNode).findChild(xpath);
				if (tempNode != null) {
					transed = tempNode.getValue();
				}
			}
		}
		return transed;
	}

	/**
	 * 言語リストを取得します。
	 * <p>
	 * @return 言語リスト
	 */
	public final MapNode[] getLangItems() {
		// Returns null, not an empty array, when the list or its Langs container is missing, so
		// callers must check for null.
		MapNode tempNode;

		if (langList != null) {
			tempNode = langList.findChild("Langs");
			if (tempNode != null && tempNode.isContainer()) {
				return ((DataModelTree) tempNode).getChildren();
			}
		}
		return null;
	}

	/**
	 * ユーザ選択言語を保存します。
	 */
	public final void saveUserSelection() {
		String path = null;

		// Does nothing when the listener reports no selection; the listener must already have been
		// set by applyEnvironment.
		if ((path = listener.getSelectedLang()) != null) {
			// The choice is applied before it is written, so a failed write still leaves Logger on
			// the new language.
			Logger.applyLanguage(path);

			String selectedLang;
			if ((selectedLang = listener.getSelectedLang()) != null && selectedLangPath != null) {
				// The document is built from the selected language string alone, and
				// loadUserSelection reads it back through getRootValue.
				DataModelTree langTree = new DataModelTree(selectedLang);
				try {
					TwmDocumentStore.saveDocument(selectedLangPath, langTree);
				} catch (Exception e) {
					Logger.log("Error: Failed to save the user-selected language by I/O error. (" +
							e.getLocalizedMessage() + ")", 1);
				}
			} else {
				Logger.log("Error: Failed to save the user-selected language." + "( save path not exists: " +
						selectedLangPath + " )", 1);
			}
		}
	}

	/**
	 * ユーザ選択言語を復元します。
	 */
	private String loadUserSelection() {
		DataModelTree langDoc;

		// Returns null if the file cannot be loaded; applyEnvironment passes that result to
		// Logger.applyLanguage as is.
		if (selectedLangPath != null) {
			try {
				langDoc = (DataModelTree) TwmDocumentStore.loadDocument(selectedLangPath);
				return langDoc.getRootValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
