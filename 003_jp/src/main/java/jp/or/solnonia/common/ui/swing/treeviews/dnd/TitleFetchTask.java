/*
 * Runs on its own thread, started by TreeViewDropHandler.fetchTitleInBackground: it downloads the
 * page at the URL, extracts its title and renames the given node to it. If the download or the
 * title extraction gives null, the node keeps its current name.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.proxy.HttpFetcher;
import jp.or.solnonia.common.util.node.DataDirNode;

// URL先のページからタイトルを取得し、ノード名に設定するタスク
final class TitleFetchTask implements Runnable {

  private String url = null;
  private DataDirNode document = null;

  TitleFetchTask(String url, DataDirNode document) {
    this.url = url;
    this.document = document;
  }

  @Override
  public final void run() {
    String data = HttpFetcher.fetch(url, 5, 9);
    if (data != null) {
      String title = HttpFetcher.extractTitle(data);
      if (title != null) {
        AppEnv.logAtLevel("Succeeded to get title @" + url, 1);
        // The rename happens on this worker thread, some time after the drop has already inserted
        // the node.
        document.setName(title);
        AppEnv.logAtLevel("Title: " + title, 1);
      }
    }
    return;
  }
}
