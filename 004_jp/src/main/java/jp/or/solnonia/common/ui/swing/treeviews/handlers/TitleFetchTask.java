/*
 * Runnable that fetches the page at url, extracts its title and renames node to it. A null page or
 * a null title ends the run silently, leaving the node's name unchanged; it runs on the thread
 * TreeDropTarget.startTitleFetch starts.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.net.HttpFetcher;
import jp.or.solnonia.common.util.treemodel.DataDirNode;

/**
 * タイトル取得Taskクラス
 * 
 */
final class TitleFetchTask implements Runnable {

	private String url = null;
	private DataDirNode node = null;

	TitleFetchTask(String urls, DataDirNode dnode) {
		url = urls;
		node = dnode;
	}

	@Override
	public final void run() {
		
		// URLから内容を取得し、タイトルを取り出す
		String msg = HttpFetcher.fetchPage(url, 5, 9);
		if (msg == null) {
			return;
		}

		String title = HttpFetcher.extractTitle(msg);
		if (title == null) {
			return;
		} else {
			AppEnvironment.logDebug("Succeeded to get title @" + url, 1);
			// setName is called from the fetch thread, not from the thread that created the node.
			node.setName(title);
		}
		AppEnvironment.logDebug("Title: " + title, 1);
	}

}
