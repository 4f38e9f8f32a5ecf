/*
 * Opens file paths, web links and in-memory objects, first offering them to handlers registered by
 * file extension or by class name and otherwise handing them to the desktop. The static
 * fileHandlers registry is shared by every caller: registerHandler fills it, and openFile and
 * openObject look up keys in it. The message shell that localizes all error dialogs is found once,
 * when the class loads. openAny decides between link and file by URL validity and turns failures
 * into dialogs.
 */
package jp.or.solnonia.common.system;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUITreeDataIntf;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;

public final class FileOpener
{
	private static TWMUIMessageShell messageShell;

	/**
	 * Maps an extension or canonical class name to its handler. A later registration of the same
	 * key replaces the earlier one, and the LinkedHashMap keeps insertion order for
	 * getFileHandlers callers.
	 */
	private static HashMap fileHandlers = new LinkedHashMap<String, TWMUITreeDataIntf>();

	/**
	 * One handler may claim several keys. A null key array is ignored, and null keys inside it are
	 * skipped.
	 */
	public static void registerHandler(TWMUITreeDataIntf handler )
	{
		String[] keys = handler.getKeys();

		if( keys == null ) return;

		for( String s : keys ) {
			if( s != null )
				fileHandlers.put(s, handler);
		}
	}
	
	static {
		// Resolved once per class load from the application settings and used by every error
		// dialog here.
		messageShell = AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/File/Open");
	}

	public static void openFile(String path) throws IOException
	{
		openFile(path,false);
	}
	
	/**
	 * The keys are comma-separated and compared exactly, with case kept and spaces not trimmed, so
	 * "txt, pdf" does not match the extension pdf. A match sets ignoreObject, so listed types skip
	 * the registered handlers and go straight to the desktop.
	 */
	public static void openFileIfTypeListed(String path, String keys) throws IOException
	{
		boolean kmatch = false;
		String[] karray = null;

		karray = keys.split(",");

		String evalString = null;

		String extension = FileHelper.getExtension(path);

		if( karray != null && extension != null ) {
			for( String s : karray ) {
				if( s != null && s.equals(extension) ) {
					kmatch = true;
				}
			}
		}
		
		openFile( path, kmatch );
	}

	/**
	 * A null path or a file that does not exist only shows an error dialog. The existence check
	 * uses the path with its fragment stripped. A handler registered for the extension receives
	 * the unstripped path and ends the call. Otherwise the desktop opens the stripped file, and
	 * nothing happens if the desktop cannot open files.
	 */
	public static void openFile(String path,boolean ignoreObject) throws IOException
	{
		AppEnvironment.logDebug("/ Open path=(" + path + ")", 1);

		if (path == null){
			JOptionPane.showMessageDialog(
					null,
					String.format(messageShell.localize("ファイルが見つかりません。(%s)", "Errors/FileNotFound"), "NULL"),
					messageShell.localize("エラー", "Errors/FileNotFound/Title"),
					JOptionPane.ERROR_MESSAGE,
					null);

			AppEnvironment.logDebug("!! attempt to open null path. ignored.", 1);

			return;
		}
		Desktop desktop = Desktop.getDesktop();

		String procPath = FileHelper.stripFragment(path);

		boolean fe = FileHelper.fileExists(procPath);

		if(fe != true){
			JOptionPane.showMessageDialog(
					null,
					String.format(messageShell.localize("ファイルが見つかりません。(%s)","Errors/FileNotFound"),path),
					messageShell.localize("エラー","Errors/FileNotFound/Title"),
					JOptionPane.ERROR_MESSAGE,
					null);

			return;
		}
		
		String fileext = FileHelper.getExtension(path);

		if( fileext != null && ignoreObject == false ) {
			TWMUITreeDataIntf handler = (TWMUITreeDataIntf)fileHandlers.get( fileext );

			if( handler != null ) {
				AppEnvironment.logDebug("Found specific file handler for fileext:"
					+ fileext, 1);
				
				handler.test(path);
				return;
			}
		}

		if(desktop.isSupported(Desktop.Action.OPEN)){

			String procPath2 = FileHelper.stripFragment(path);

			File f = new File(procPath2);
			desktop.open(f);
		}
	}

	/**
	 * An object whose canonical class name has a registered handler is passed to it through
	 * setNodeValue. Otherwise it is only logged and nothing is opened.
	 */
	public static void openObject( Object o, String classCanonicalName )
	{
		AppEnvironment.logDebug("/ Open Object ext Type=(" + classCanonicalName + ")", 1);

		Desktop desktop = Desktop.getDesktop();
		
		TWMUITreeDataIntf handler = (TWMUITreeDataIntf)fileHandlers.get( classCanonicalName );

		if( handler != null ) {
			AppEnvironment.logDebug("Found specific file handler for fileext:"
				+ classCanonicalName, 1);
			
			handler.setNodeValue(null, o);
			return;
		}

		if(desktop.isSupported(Desktop.Action.OPEN)){
			AppEnvironment.logDebug("Unsupported object: ignored to start edit.", 1);
		}
	}

	/**
	 * An empty link does nothing, and so does the whole method when the desktop cannot browse. The
	 * encoded form is tried first. If both the encoded and the raw link are invalid URIs, a dialog
	 * is shown and the second URISyntaxException is rethrown.
	 */
	public static void openLink(String link) throws IOException, URISyntaxException
	{
		AppEnvironment.logDebug("/ Open link=(" + link + ")", 1);
		Desktop desktop = Desktop.getDesktop();

		if (link.equals("")) return;

		if (desktop.isSupported(Desktop.Action.BROWSE)){
			String enc = CharTypes.encodeUri(link);

			// fall back to the raw link when the encoded form is not a valid URI
			try {
				desktop.browse(new URI(enc));
			} catch (URISyntaxException e){
				e.printStackTrace();

				try {
					desktop.browse(new URI(link));
				} catch (URISyntaxException nxtException) {
					JOptionPane.showMessageDialog(
							null,
							String.format(messageShell.localize("リンクを開けません。(%s)", "Errors/UnableToOpenLink"), link + " [" + nxtException.getLocalizedMessage() + "]"),
							messageShell.localize("エラー", "Errors/UnableToOpenLink/Title"), 
							JOptionPane.ERROR_MESSAGE,
							null);
					nxtException.printStackTrace();
					throw nxtException;
				}
			}
		}
	}

	/**
	 * Returns the registry itself, so changes made by the caller affect later lookups.
	 */
	public static HashMap getFileHandlers()
	{
		return FileOpener.fileHandlers;
	}

	/**
	 * Failures are shown to the user and printed rather than thrown, so callers get no failure
	 * signal.
	 */
	public static void openAny(String pathOr)
	{
		// Null or empty input is ignored.
		if( pathOr == null || pathOr.equals("") ) return;

		try {
			if( HtmlLinkConverter.isValidUrl( pathOr ) == true ) {
				FileOpener.openLink( pathOr );
			}
			else {
				FileOpener.openFile( pathOr, false );
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(
					null,
					String.format(messageShell.localize("リンクを開けません。(%s)", "Errors/UnableToOpenLink"), pathOr + " [" + e.getLocalizedMessage() + "]"),
					messageShell.localize("エラー", "Errors/UnableToOpenLink/Title"),
					JOptionPane.ERROR_MESSAGE,
					null);
			e.printStackTrace();
		} catch (URISyntaxException e) {
			// openLink has shown its own message
			e.printStackTrace();
		}
	}
}
