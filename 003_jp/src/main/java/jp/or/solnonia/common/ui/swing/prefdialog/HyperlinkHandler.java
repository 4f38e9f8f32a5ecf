/*
 * Opens links clicked in the dialog's HTML pane. Links that do not start with file: go to the
 * browser through FileOpener.openLink, as do file: links with an html extension. Other file: links
 * have the scheme stripped and open in the default application, except paths under one fixed
 * command prefix, which run a command on the main window. Failures are printed and the dialog
 * stays open.
 */
package jp.or.solnonia.common.ui.swing.prefdialog;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.main.MainWindow;

final class HyperlinkHandler implements HyperlinkListener {
	private PrefDialog dialog;

	HyperlinkHandler(final PrefDialog ownerDialog) {
		dialog = ownerDialog;
	}

	@Override
	public final void hyperlinkUpdate(final HyperlinkEvent e) {
		// Only a click (ACTIVATED) acts; hover enter and exit events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		    URL url = e.getURL();
			
			try {
                String urlStr = url.toString();

                if (urlStr.startsWith("file:")) { // docsリンク

                    String ext = FileUtils.getExtension(urlStr);
                    // A link with no extension gives null here and falls to the else branch.
                    if (ext != null && ext.equalsIgnoreCase("html")) {
                        // 拡張子がhtml全般の場合はインターネット
                        // ブラウザーでリンク先を開く
                        FileOpener.openLink(urlStr);
                    } else {
                        // Every "file:" is removed, e.g. "file:/data/docs/readme.txt" becomes
                        // "/data/docs/readme.txt".
                        String path = urlStr.replace("file:", "");
                        AppEnv.logAtLevel("path=" + path, 1);
                        
                        String target = "/TWMAppCommand/TreeViews/OpenConfig/Network";
                        if (path.startsWith(target)) {
                            MainWindow mainObject = (MainWindow)AppEnv.getMainObject();
                            // The command is built from target, not path, so any suffix after the
                            // prefix is dropped and "/OpenConfig/Network" always runs.
                            mainObject.runCommand(target.replace("/TWMAppCommand/TreeViews", ""));
                        } else {
                            FileOpener.openFileDefault(path);                            
                        }
                    }
                } else {
                    FileOpener.openLink(urlStr);
                }
            } catch (IOException | URISyntaxException e2) {
                e2.printStackTrace();
            }
		}
	}
}
