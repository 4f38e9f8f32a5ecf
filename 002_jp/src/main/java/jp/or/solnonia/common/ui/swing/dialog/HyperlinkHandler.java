/*
 * Opens whatever a link in the dialog's HTML pane points to. File URLs ending in html go to the
 * link opener, other file URLs are opened as plain files after the scheme is stripped, and every
 * other URL goes to the link opener. Failures are only printed.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.tree.NodeEditor;

/**
 * ダイアログ内のハイパーリンクが選択されたときの処理。
 */
final class HyperlinkHandler implements HyperlinkListener {
	private InfoDialog owner;
	HyperlinkHandler(InfoDialog dialog) {
		owner = dialog;
	}

	/**
	 * <p>リンク先に応じてファイルまたはリンクを開く。</p>
	 */
	@Override
	public final void hyperlinkUpdate(HyperlinkEvent e) {
		HyperlinkEvent.EventType t = e.getEventType();
		// Hover enter and exit events fall through; only an activation opens anything.
		if (t == HyperlinkEvent.EventType.ACTIVATED) {
			URL url = e.getURL();
			try {
				String sUrl = url.toString();
				// file: を含む場合は拡張子による操作、そうでなければ外部リンクとして処理
				if (sUrl.startsWith("file:")) {
					String ext = FileUtils.getExtension(sUrl);
					if (ext != null && ext.equalsIgnoreCase("html")) {
						FileOpener.openLink(sUrl);
					}
					else {
						// For example, file:/opt/app/docs/a.pdf becomes /opt/app/docs/a.pdf;
						// replace removes every occurrence of file:, not only the prefix.
						String path = sUrl.replace("file:", "");
						AppEnvironment.logDebugAt("path=" + path, 1);
						// Special case
						String linkNode = "/TWMAppCommand/TreeViews/OpenConfig/Network";
						if (path.startsWith(linkNode)) {
							// Paths under this prefix expect the main object to be a NodeEditor
							// and open a tree node in it; the return skips opening the path as a
							// file.
							NodeEditor nodeEditor = (NodeEditor) AppEnvironment.getMainObject();
							nodeEditor.openNode("/OpenConfig/Network");
							return;
						}
						FileOpener.openFile(path);
					}
				}
				else {
					FileOpener.openLink(sUrl);
				}
			} catch (IOException | URISyntaxException ex) {
				ex.printStackTrace();
			}
		}
	}
}
