/*
 * Static entry points for opening files, links and objects. registerHandler fills a shared map
 * from names to LinkHandler objects. openFile checks the path, then hands it to the handler for
 * its extension or to the platform Desktop, and openLink passes links to the Desktop browser.
 * openAnyTarget chooses between the two by testing whether the target is a valid URL. Error
 * dialogs take their text from the message bundle loaded when the class initialises.
 */
package jp.or.solnonia.common.core;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.link.handler.LinkHandler;
import jp.or.solnonia.common.ui.resource.MessageBundle;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;

public final class FileOpener {
	private static MessageBundle messageBundle = AppEnv.getUiResources().getBundle().getMessageBundle("/Messages/File/Open");
	/**
	 * Maps each name from a handler's getNames to that handler; a later registration for the same
	 * name replaces the earlier one.
	 */
	private static HashMap handlers = new LinkedHashMap();	


	public static void registerHandler(final LinkHandler _handler) {
		String _l[] = null;
		if ((_l = _handler.getNames()) == null) {
			return;
		}
		for (String ext: _l) {
			if (ext != null) {
				handlers.put(ext, _handler);
			}
		}
	}


	public static void openFileDefault(final String path) throws IOException {
		openFile(path, false);
	}


	// Bypasses the specific handler when the file extension is in the comma separated list
	public static void openFileWithExtList(final String path, final String matchList) throws IOException {
		// Example: matchList "html,htm" and a path ending in .htm set bypass to true, so the
		// Desktop opens the file. The match is exact, case included.
		boolean bypassSpecHandler = false;
		String[] matchListArray = null;
		matchListArray = matchList.split(",");

		String fileExt = FileUtils.getExtension(path);

		if(matchListArray != null && fileExt != null) {
			for(String _ct: matchListArray) {
				if(_ct != null && _ct.equals(fileExt)) {
					bypassSpecHandler = true;
					break;
				}
			}
		}

		openFile(path, bypassSpecHandler);
	}


	public static void openFile(final String path, boolean bypass) throws IOException {
		AppEnv.logAtLevel("/ Open path=(" + path + ")", 1);

		if (path == null) {
			JOptionPane.showMessageDialog(
				null,
				String.format(
				 messageBundle.getMessage("ファイルが見つかりません。"
				  + "(%s)", "Errors/FileNotFound"), "NULL"),
				 messageBundle.getMessage("エラー", "Errors/FileNotFound/Title"),
				JOptionPane.ERROR_MESSAGE,
				null
			);
			AppEnv.logAtLevel("!! attempt to open null path. ignored.", 1);
			return;
		}

		Desktop desktop = Desktop.getDesktop();

		// Existence is checked on the path with its fragment removed, and the Desktop also opens
		// that stripped path, while a handler receives the path as given.
		if(!FileUtils.exists2(FileUtils.stripFragment(path))) {
			JOptionPane.showMessageDialog(
				null,
				String.format(
				 messageBundle.getMessage("ファイルが見つかりません。"
				  + "(%s)", "Errors/FileNotFound"), path),
				 messageBundle.getMessage("エラー", "Errors/FileNotFound/Title"),
				JOptionPane.ERROR_MESSAGE,
				null
			);
			return;
		}

		final String ext = FileUtils.getExtension(path);
		LinkHandler handler = null;
		if(ext != null && !bypass && (handler = (LinkHandler)handlers.get(ext)) != null) {
			AppEnv.logAtLevel("Found specific file handler for fileext:" + ext, 1);
			handler.isSupported(path);
			return;
		} else if(!desktop.isSupported(Desktop.Action.OPEN)) {
			return;
		} else {
			final String path2 = FileUtils.stripFragment(path);
			desktop.open(new File(path2));
		}
	}


	// get handler by type String
	public static void openObjectByType(Object editedTarget, String objectType) {
		AppEnv.logAtLevel("/ Open Object ext Type=(" + objectType + ")", 1);

		Desktop desktop = Desktop.getDesktop();
		LinkHandler handler = null;
		// With no handler for objectType nothing is opened; the log line is written only when the
		// Desktop supports opening.
		if((handler = (LinkHandler)handlers.get(objectType)) != null) {
			AppEnv.logAtLevel("Found specific file handler for fileext:" + objectType, 1);
			handler.edit(null, editedTarget);
			return;
		} else if(desktop.isSupported(Desktop.Action.OPEN)) {
			AppEnv.logAtLevel("Unsupported object: ignored to start edit.", 1);
		}
	}


	public static void openLink(final String cmd) throws IOException, URISyntaxException {
		AppEnv.logAtLevel("/ Open link=(" + cmd + ")", 1);

		Desktop desktop = Desktop.getDesktop();

		// ここからは全てbrowse()に処理を包括
		if(cmd.equals("")) {
			return;
		} 
		// The form from StringUtil.toValidUri is tried first and the raw text second. A dialog is
		// shown and the exception rethrown only when both fail to parse. An IOException from
		// browse goes straight to the caller.
		if(desktop.isSupported(Desktop.Action.BROWSE)) {
			final String uri = StringUtil.toValidUri(cmd);
			try {
				desktop.browse(new URI(uri));
			} catch (URISyntaxException ex1) {
				ex1.printStackTrace();
				// Fallback to raw URI
				try {
					desktop.browse(new URI(cmd));
				} catch (URISyntaxException ex2) {
					JOptionPane.showMessageDialog(
						null,
						String.format(
						messageBundle.getMessage("リンクを開けません。"
						  + "(%s)", "Errors/UnableToOpenLink"), cmd + " [" + ex2.getLocalizedMessage() + "]"),
						messageBundle.getMessage("エラー", "Errors/UnableToOpenLink/Title"),
						JOptionPane.ERROR_MESSAGE,
						null
					);
					ex2.printStackTrace();
					throw ex2;

				}
			}
		}
	}


	/**
	 * Returns the live registry, so changes a caller makes affect later lookups.
	 */
	public static HashMap getHandlers() {
		return handlers;
	}


	public static void openAnyTarget(final String target) {
		if(target == null || target.equals(""))
			return;

		// Failures are printed rather than passed on, so callers get no signal that opening
		// failed.
		if(HtmlLinkConverter.isValidUrl(target)) {
			try {
			  openLink(target);
			} catch (IOException | URISyntaxException ex) {
			  ex.printStackTrace();
			}
		} else {
			try {
			  final String path = target;
			  openFile(path, false);
			} catch (IOException ex) {
			  ex.printStackTrace();
		  }
		}
	}


}
