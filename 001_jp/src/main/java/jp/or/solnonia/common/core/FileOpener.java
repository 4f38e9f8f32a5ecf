/*
 * Opens files, in-memory objects and links for the desktop UI. Handlers registered per file
 * extension are kept in one shared static table, and openFileWithHandler checks that table before
 * falling back to the platform's Desktop OPEN action. openLink uses Desktop BROWSE instead.
 * openFile, openFileUnlessListed and openAny all lead into openFileWithHandler and differ only in
 * whether the table is bypassed; openAny sends http or mail URLs to openLink. Null paths, missing
 * files and unparsable links are reported to the user in an error dialog built from the Open
 * message bundle.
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

import jp.or.solnonia.common.core.files.PathUtil;
import jp.or.solnonia.common.linkapi.LinkAcceptor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.html.HtmlPathRewriter;

/**
 * ファイルやリンクを開くためのメソッドを提供します。
 */
public final class FileOpener
{
    private static MessageBundle openMessages = Logger.getContext().getResources().getBundle("/Messages/File/Open");
    
    /**
     * Maps an extension string to its LinkAcceptor. Registering the same extension again replaces
     * the earlier handler, and the linked map keeps first-insertion order for callers of
     * getHandlers.
     */
    private static HashMap handlers = new LinkedHashMap();

    /**
     * 拡張子に対応したアクションクラスを登録します。
     * @param handler 登録するハンドラ
     */
    public static void registerHandler(LinkAcceptor handler)
    {
        // A null extension array means the handler is not registered at all; null entries inside
        // the array are skipped one by one.
        String[] exts = null;
        
        if ((exts = handler.extensions()) == null)
            return;
        
        for (String ext: exts)
        {
            if (ext == null)
                continue;
            handlers.put(ext, handler);
        }
    }

    /**
     * ファイルを開きます。
     * ファイルの拡張子に対応したアクションクラスが登録されていれば、このアクションを実行します。
     * 
     * @param path 開くファイルのパス
     * @throws IOException ファイルを開く際にエラーが発生した場合
     */
    public static void openFile(String path) throws IOException
    {
        openFileWithHandler(path, false);
    }

    /**
     * 指定された拡張子のファイルは、登録されたハンドラを使わずに開きます。
     * @param path 開くファイルのパス
     * @param extensionList カンマ区切りの拡張子の一覧
     * @throws IOException ファイルを開く際にエラーが発生した場合
     */
    public static void openFileUnlessListed(String path, String extensionList) throws IOException
    {
        boolean match = false;
        String ext = null;
        String[] exts = null;
        
        // Entries are not trimmed and are compared with equals, case-sensitively, so a space after
        // a comma becomes part of that entry and keeps it from matching.
        exts = extensionList.split(",");
        
        ext = PathUtil.getExtension(path);
        if (exts == null || ext==null)
            match = false;
        else
        {
            for (String t: exts)
            {
                if (t == null)
                    match = false;
                else
                    match = t.equals(ext);
                if (match)
                    break;
            }
        }
        
        // match is true only when some listed entry equals the extension, and true makes the
        // registered handler be bypassed.
        openFileWithHandler(path, match);
    }

    /**
     * 登録されたハンドラ、または関連付けられたアプリによって開きます
     * 
     * @param path 開くファイルのパス
     * @param ignoreRegisteredHandler 登録されたハンドラを使わない場合はtrue
     * @throws IOException ファイルを開く際にエラーが発生した場合
     */
    public static void openFileWithHandler(String path, boolean ignoreRegisteredHandler) throws IOException
    {
        String p0 = null;
        String p1 = null;
        Desktop dt = null;
        LinkAcceptor handler = null;
        File file = null;
        
        Logger.log("/ Open path=(" + path + ")", 1);
        
        // A null path shows the not-found dialog with "NULL" in place of the path and returns
        // without throwing.
        if (path == null)
        {
            JOptionPane.showMessageDialog(null, 
            		String.format(openMessages.getText("ファイルが見つかりません。(%s)","Errors/FileNotFound"), "NULL"), 
            		openMessages.getText("エラー", "Errors/FileNotFound/Title"), 
            		JOptionPane.ERROR_MESSAGE);
            Logger.log("!! attempt to open null path. ignored.", 1);
            return;
        }
        
        dt = Desktop.getDesktop();
        
        // Existence is checked, and the Desktop fallback is opened, on the local form of the path,
        // while the extension lookup and any handler receive the path as given.
        p0 = PathUtil.toLocalPath(path);
        if (!PathUtil.exists(p0))
        {
            JOptionPane.showMessageDialog(null, 
            		String.format(openMessages.getText("ファイルが見つかりません。(%s)","Errors/FileNotFound"), path),
            		openMessages.getText("エラー", "Errors/FileNotFound/Title"), 
            		JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        p1 = PathUtil.getExtension(path);
        // A handler is used only if the path has an extension, bypassing is off and the table
        // holds that exact key. After a handler call the method returns, so Desktop is not also
        // invoked.
        if (p1!=null && ignoreRegisteredHandler == false)
        {
            handler = (LinkAcceptor) handlers.get(p1);
            if (handler != null)
            {
                Logger.log("Found specific file handler for fileext:" + p1, 1);
                handler.accepts(path);
                return;
            }
        }

        // When the platform does not support OPEN, nothing is opened and no error is raised.
        if (dt.isSupported(Desktop.Action.OPEN))
        {
            file = new File(p0);
            dt.open(file);
        }
    }

    /**
     * Hands obj to the handler registered for fileExtension through bind, with a null first
     * argument. With no handler it only logs, and nothing is opened through Desktop.
     */
    public static void openObject(Object obj, String fileExtension)
    {
        Desktop dt = null;
        LinkAcceptor handler = null;
        
        Logger.log("/ Open Object ext Type=(" + fileExtension + ")", 1);

        dt = Desktop.getDesktop();
        
        handler = (LinkAcceptor) handlers.get(fileExtension);
        if (handler != null)
        {
            Logger.log("Found specific file handler for fileext:" + fileExtension, 1);
            handler.bind(null, obj);
            return;
        }
        
        if (dt.isSupported(Desktop.Action.OPEN))
        {
            Logger.log("Unsupported object: ignored to start edit.", 1);
        }
    }

    /**
     * 外部ブラウザでリンクを開きます。
     * @param link 開くリンクの参照(URL)
     * @throws IOException ブラウザを起動できない場合
     * @throws URISyntaxException 不正なURLが指定された場合
     */
    public static void openLink(String link) throws IOException, URISyntaxException
    {
        Desktop dt = null;
        String uriString = null;
        URI uri = null;
        
        Logger.log("/ Open link=(" + link + ")", 1);
        
        dt = Desktop.getDesktop();
        if (link.equals(""))
            return;
            
        if (dt.isSupported(Desktop.Action.BROWSE))
        {
            // The link is URL-decoded first. If the decoded form is not a valid URI, the raw link
            // is tried; only if that fails too is the dialog shown and the exception rethrown. An
            // IOException from browse propagates in either case.
            uriString = TextUtils.urlDecode(link);
            
            try
            {
                uri = new URI(uriString);
                dt.browse(uri);
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
                try
                {
                    uri = new URI(link);
                    dt.browse(uri);
                }
                catch (URISyntaxException ex)
                {
                    JOptionPane.showMessageDialog(null, 
                    		String.format(openMessages.getText("リンクを開けません。(%s)", "Errors/UnableToOpenLink"), link + " [" + ex.getLocalizedMessage() + "]"),
                    		openMessages.getText("エラー", "Errors/UnableToOpenLink/Title"), 
                    		JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                    throw ex;
                }
            }
        }
    }
    
    /**
     * 
     * @return 登録されたファイルハンドラのテーブル
     */
    public static HashMap getHandlers()
    {
        // Returns the table itself, so changes made through it affect later lookups.
        return handlers;
    }
    
    /**
     * Null or empty input is ignored, and exceptions are printed rather than thrown. http or mail
     * URLs go to the browser; anything else is opened as a file path with registered handlers
     * enabled.
     */
    public static void openAny(String path)
    {
        String copy = null;
        
        if (path == null || path.equals(""))
            return;
        
        copy = path;
        
        if (HtmlPathRewriter.isHttpOrMailUrl(copy))
        {
            try
            {
                FileOpener.openLink(copy);
            }
            catch (IOException | URISyntaxException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                FileOpener.openFileWithHandler(path, false);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
