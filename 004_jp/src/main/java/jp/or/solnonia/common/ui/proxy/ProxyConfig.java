/*
 * Carries HTTP proxy settings in public fields and moves them to and from the preference tree at
 * ./Options/Network/Proxy. saveProxySettings writes the enable flag, host and port, and
 * loadProxySettings reads the same three back into a new instance. updateFileLink shares no state
 * with the proxy fields. It hooks a dirty directory element of a tree view to a change checker for
 * the file named in its System.Link attribute, and the controller's FileMonitor holds one checker
 * per file.
 */
package jp.or.solnonia.common.ui.proxy;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileMonitor;
import jp.or.solnonia.common.ui.config.PreferenceTree;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public class ProxyConfig {
// HTTP Proxy
	/** プロキシ使用有無 */
	public boolean proxyEnabled = false;
	public String httpProxyHost = null;
	public String httpProxyPort = null;
	public String proxyUser = null;
	public String proxyPassword = null;

	/**
	 * ファイルの更新チェックを行います
	 */
	public static final synchronized void updateFileLink(TreeViewElement element, StyleSet style) {
		TWMNode node = null;
		if ((node = (TWMNode)element.getUserObject()) == null) {
			return;
		}

		if (!node.isDirectory() || !element.isDirty()) return;

		// Directory nodes are cast to DataDirNode to read the link, and a missing FileLink
		// attribute ends the call with nothing attached.
		String file = ((DataDirNode)node).getAttribute("System.Link", "FileLink");
		if (file == null) return;

		TreeOperations fileMon = element.getFileChecker();
		// An unfinished checker for the same file is kept after release(), while one watching
		// another file is finished and replaced below.
		if (fileMon != null && !fileMon.isFinished()) {
			if (file.equals(fileMon.getTitle())) {
				// ファイル名が変更されていない（いなかった）ので処理不要
				fileMon.release();
				return;
			}

			// ファイルが変更されてしまった場合、移送これまでの監視は不要
			fileMon.finishIfDone(false);
		}

		// userData of the given style must hold the TreeViewController, whose listener supplies
		// the shared FileMonitor.
		TreeViewController p = (TreeViewController)style.userData;
		FileMonitor monitor = p.viewListener.getFileMonitor();
		// Reusing the registered checker keeps a single checker per file path; both branches
		// attach it to the element and advance its counter.
		if ((fileMon = monitor.getEntry(file)) != null) {
			// 登録済みのチェッカがあればそれを利用する
			element.setFileChecker(fileMon);
			fileMon.nextCounter();
		} else {
			fileMon = new TreeOperations();
			fileMon.setTitle(file);
			monitor.register(file, fileMon);
			fileMon.nextCounter();
			AppEnvironment.logDebug("ファイル更新チェッカ登録：[" + file + "]", 1);
			element.setFileChecker(fileMon);
		}
	}

	/**
	 * プロキシ設定の保存
	 */
	static public void saveProxySettings(ProxyConfig cfg) {
		PreferenceTree pt = AppEnvironment.getTreeModel().getMainStore().findShell("/");
		String path = "./Options/Network/Proxy";
		pt.findDirectory(path);
		if (pt.exists(path)) {
			pt.setBoolean(path, "Enable", cfg.proxyEnabled);
			pt.findDirectory(path + "/HTTPProxyHost");
			pt.setValue(path + "/HTTPProxyHost", cfg.httpProxyHost);
			pt.findDirectory(path + "/HTTPProxyPort");
			pt.setValue(path + "/HTTPProxyPort", cfg.httpProxyPort);
		}else{
			AppEnvironment.showError("Failed to save Proxy Settings. :\n Error occured while processing a user preference for networking.", "Error");
		}
	}

	/**
	 * プロキシ設定の読み込み
	 */
	static public ProxyConfig loadProxySettings() {
		ProxyConfig ret = new ProxyConfig();
		PreferenceTree pt = AppEnvironment.getTreeModel().getMainStore().findShell("/");
		String path = "./Options/Network/Proxy";

		if (pt.exists(path)) {
			ret.proxyEnabled = pt.getBoolean(path, null, "Enable");
			ret.httpProxyHost = pt.getText(path + "/HTTPProxyHost");
			ret.httpProxyPort = pt.getText(path + "/HTTPProxyPort");

			return ret;
		}

		// A missing Proxy node yields null rather than a default config, so callers must check the
		// result.
		return null;
	}
}
