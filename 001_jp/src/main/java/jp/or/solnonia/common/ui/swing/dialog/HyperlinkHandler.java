/*
 * Runs the action for a link the user clicks in an InfoDialog's HTML pane. A file URL ending in
 * .html is opened as a link, and any other file URL becomes a local path. That path either clears
 * a network setting in the main window or opens the file in the system's associated program. Any
 * other URL is opened as a link.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;

/***************************************************************
 * ====クリックされたハイパーリンクのアクションを実行するクラス====
 *
 * .htmlファイルならリンクとして開く
 * それ以外のファイルなら関連アプリケーションで開く
 * http://、https://のリンクならブラウザで開く
 * ***************************************************************/
final class HyperlinkHandler implements HyperlinkListener {
  private InfoDialog dialog;

  HyperlinkHandler(InfoDialog infoDialog) {
    dialog = infoDialog;
  }

  @Override
  public final void hyperlinkUpdate(final HyperlinkEvent e) {
    // Only clicks act here; hover enter and exit events of the same listener are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      URL url = e.getURL();
      try {
        String szUrl = null;

        szUrl = url.toString();

        // Web and file links split here; each file URL stays in this branch even when it does not
        // end in .html.
        if (szUrl.startsWith("file:")) {
          // file:file location/○○○.html
          // 対象ファイルを開くアプリケーションをシステムで判定して起動
          String extName = null;

          // The extension check ignores case, so Guide.HTML also opens as a link.
          if ((extName = FileHelper.getExtension(szUrl)) != null && extName.equalsIgnoreCase("html")) {
            FileOpener.openLink(szUrl);
          } else {
            // Every occurrence of file: is removed, e.g. file:/tmp/a.txt gives /tmp/a.txt.
            String path = szUrl.replace("file:", "");

            AppEnvironment.logDebug("path=" + path, 1);
            // This prefix is a command path rather than a file, and it removes the matching item
            // from the main window's tree.
            if (path.startsWith("/TWMAppCommand/TreeViews/OpenConfig/Network")) {
              // [TWMAppCommand/TreeViews/OpenConfig/Network]で始まる場合は設定クリア
              TWMUIWindowIntf mainWindow = (TWMUIWindowIntf) AppEnvironment.getMainObject();

              mainWindow.removeItem("/OpenConfig/Network");
            } else {
              // 対象ファイルを開く
              FileOpener.openFile(path);
            }

            return;
          }
        } else {
          // http://、https://の場合
          // リンクを開くアプリケーションをシステムで判定して起動
          FileOpener.openLink(szUrl);
        }
      } catch (IOException | URISyntaxException eIo) {
        // Open failures are printed only, and the dialog stays as it is.
        eIo.printStackTrace();
      }
    }
  }
}
