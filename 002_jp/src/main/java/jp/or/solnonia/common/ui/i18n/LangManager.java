/*
 * Reads the list of available languages and any saved user choice from the system config home, and
 * writes a newly chosen language back. init stores the listener and calls detectResources, which
 * loads the language table and notes whether a saved choice exists; init then either applies the
 * saved language or notifies the listener. translate and getLangs read the "Langs" container of
 * the loaded table, so both return null until detectResources has loaded it. saveUserLang asks the
 * listener for its selection, sets it in the environment and persists it as a single node named
 * after the language, which loadUserLang later reads back.
 */
package jp.or.solnonia.common.ui.i18n;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.util.freemind.LayoutState;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.link.StrongLinkNode;

public final class LangManager {

	/**
	 * Set by init; saveUserLang dereferences it, so init must have run with a non-null listener
	 * first.
	 */
	private LangListener listener = null;
	/**
	 * True once detectResources sees a saved selection file; init then loads that language instead
	 * of notifying the listener.
	 */
	@SuppressWarnings("unused")
	private boolean userSelected = false;
	private boolean resourcesFound = false;

	private String langListPath = null;
	private String selectedLangPath = null;
	/**
	 * Root of the loaded language list; stays null until detectResources loads and casts it
	 * without error.
	 */
	private DataDirNode langTable = null;

	public LangManager() {
		langListPath = AppEnvironment
				.getSystemConfigHome()
				+ "ui/i18n/lang.tvm";
		selectedLangPath = AppEnvironment
				.getSystemConfigHome()
				+ "ui/i18n/selectedLang.tvm";
	}

	@SuppressWarnings("boxing")
	public final boolean init(LangListener listener, boolean disableConfLoading) {

		this.listener = listener;
		if (this.listener == null) {
			String errmsg = "Error: I18N Environment doesn't exist. Will skip lang setting.";
			AppEnvironment.logDebugAt(errmsg, 1);
			return false;
		}

		// The listener is attached only when the language list loaded; otherwise init stops here
		// and the listener is never notified.
		boolean hasResources = detectResources();
		if (hasResources) {
			this.listener.attach(this);
		}
		else {
			String errmsg = "Error: I18N Environment doesn't exist. Will skip lang setting.";
			AppEnvironment.logDebugAt(errmsg, 1);
			return false;
		}

		// detect user conf.
		if (!disableConfLoading && userSelected) {
			// A saved choice is used unless loading is disabled; if it is disabled or nothing was
			// saved, the listener is told to apply the current language.
			String lang = loadUserLang();
			AppEnvironment.setLang(lang);
		}
		else {
			this.listener.onLangChanged();
		}
		return true;
	}

	@SuppressWarnings("boxing")
	public final boolean detectResources() {

		if (FileUtils.exists2(langListPath)) {
			final int errLevel = 1;
			String errmsg = "OK: Detected I18N resources.";
			AppEnvironment.logDebugAt(errmsg, errLevel);

			Object obj;
			try {
				// Any failure here, including a root that is not a DataDirNode, returns false and
				// leaves resourcesFound unchanged.
				obj = LayoutState.load(langListPath);
				langTable = (DataDirNode) obj;
			}
			catch (Exception e) {
				errmsg = "Error: Failed to load Lang-List";
				AppEnvironment.logDebugAt(errmsg, errLevel);
				e.printStackTrace();
				return false;
			}
			// OK
			resourcesFound = true;
		}

		// This check runs even when the list file is absent, so userSelected can become true while
		// false is returned.
		if (FileUtils.exists2(selectedLangPath)) {
			final int errLevel = 1;
			userSelected = true;
			String errmsg = "OK: Detected User-Lang Selection.";
			AppEnvironment.logDebugAt(errmsg, errLevel);
		}
		return resourcesFound;
	}

	public final String translate(String targetName) {
		if (langTable == null) {
			return null;
		}
		// translate maps a child name under "Langs" to that child's description; an unknown name,
		// or a missing or non-container "Langs", gives null.
		StrongLinkNode node = langTable.getChildByName("Langs");
		if (node == null || !node.isContainer()) {
			return null;
		}

		DataDirNode dirnode = (DataDirNode) node;
		// searching
		node = dirnode.getChildByName(targetName);
		if (node == null) {
			return null;
		}
		else {
			return node.getDescription();
		}
	}

	public final StrongLinkNode[] getLangs() {
		if (langTable == null) {
			return null;
		}
		StrongLinkNode node = langTable.getChildByName("Langs");
		if (node == null || !node.isContainer()) {
			return null;
		}

		DataDirNode dirnode = (DataDirNode) node;
		return dirnode.toChildArray();
	}

	public final void saveUserLang() {
		String targetlang = listener.getSelectedLang();
		if (targetlang == null) {
			return;
		}
		// puts target lang to memory
		AppEnvironment.setLang(targetlang);

		String lang = listener.getSelectedLang();
		if (lang != null && selectedLangPath != null) {
			// OK.
		}
		else {
			// error.
			final int errLevel = 1;
			String errmsg = "Error:";
			errmsg += " ";
			errmsg += "Failed";
			errmsg += " ";
			errmsg += "to";
			errmsg += " ";
			errmsg += "save";
			errmsg += " ";
			errmsg += "the";
			errmsg += " ";
			errmsg += "user-selected";
			errmsg += " ";
			errmsg += "language.";
			errmsg += "(";
			errmsg += " ";
			errmsg += "save";
			errmsg += " ";
			errmsg += "path";
			errmsg += " ";

			errmsg += "not";
			errmsg += " ";
			errmsg += "exists:";

			errmsg += " ";
			errmsg += selectedLangPath;
			errmsg += " ";
			errmsg += ")";
			AppEnvironment.logDebugAt(errmsg, errLevel);
			return;
		}
		// The language is stored as the name of an otherwise empty root node, which loadUserLang
		// reads back with getName.
		DataDirNode root = new DataDirNode(lang);
		try {
			LayoutState.save(selectedLangPath, root);
		}
		catch (Exception e) {
			final int errLevel = 1;
			// save failed
			String errmsg = "Error: Failed to save the user-selected language by I/O error.";
			errmsg += " ";
			errmsg += "(";
			errmsg += e.getLocalizedMessage();
			errmsg += ")";
			AppEnvironment.logDebugAt(errmsg, errLevel);
			return;
		}

		return;
	}

	private String loadUserLang() {
		if (selectedLangPath == null) {
			return null;
		}

		Object tmp;
		try {
			tmp = LayoutState.load(selectedLangPath);
			DataDirNode dirNode = (DataDirNode) tmp;
			String lang = dirNode.getName();
			return lang;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
