/*
 * Opens a path, a link or an in-memory object, handing it to a registered handler when one matches
 * the extension and otherwise to the platform's desktop integration. Handlers are kept in one
 * static map keyed by the names each handler reports, so every open method shares whatever has
 * been registered so far. openPath checks the path, looks up a handler by extension unless told to
 * skip it, and only then falls back to Desktop.open. openLink browses a URI, trying a decoded form
 * first and the raw string second. openTarget chooses between these two by whether the string is
 * an absolute URL.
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
import jp.or.solnonia.common.validation.Validator;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.html.HtmlFileProcessor;

/**
 * ロケーション文字列からリソースを開く。
 * 利用可能な環境では、
 * ブラウザ、エディタなどを自動的に判断して開くようにする。
 *
 */
public final class FileOpener {
    /**
     * メッセージ。
     */
    private static LangEntry openMessages = AppEnvironment.getUiSettings().getLanguage().getEntry("/Messages/File/Open");

    /**
     * 拡張子ごとのファイルハンドラを保持するマップ。
     */
    private static HashMap handlers = new LinkedHashMap<>();

    /**
     * ファイル種類別のハンドラを登録する。
     *
     * @param   handler ハンドラ
     */
    public static void registerHandler(Validator handler) {
        // A handler that reports no names (a null array) is ignored and never registered.
        String[] names = handler.getNames();
        if (names == null)  return;

        for (String name : names) {
            if (name == null)   continue;
            // Null names are skipped. A later handler with the same name replaces the earlier one,
            // and the LinkedHashMap keeps the order in which names were first added.
            handlers.put(name, handler);
        }

        return;
    }

    /**
     * ファイルを開く。
     *
     * @param   path    ファイルパス
     * @throws  java.io.IOException
     */
    public static void openFile(String path) throws IOException {
        // Passing false means that a registered handler for the extension wins over the desktop
        // default.
        openPath(path, false);
    }

    /**
     * 指定した種類の場合、ファイルを開く。
     *
     * @param   path    ファイルパス
     * @param   type    適用する拡張子(カンマ区切り)
     * @throws  java.io.IOException
     */
    public static void openFileForTypes(String path, String type) throws IOException {
        // 拡張子が一致する場合はハンドラを使わずに開く
        boolean match = false; Object handler = null;

        // The list is split on commas without trimming, so "txt, html" yields " html", which never
        // equals "html". A null type throws NullPointerException here.
        String[] types = type.split(",");
        String findex = FileUtils.getExtension(path);
        if (types != null && findex != null) {
            for (String t : types) {
                // Matching is exact and case-sensitive, and the loop stops at the first equal
                // entry. For example, types "pdf,txt" and a .txt path give match=true.
                match = t != null && t.equals(findex);
                if (match) break;
            }
        }

        // A matched extension skips the handler lookup and goes straight to Desktop.open.
        openPath(path, match);
    }

    /**
     * ファイルを開く。
     *
     * @param   path    ファイルパス
     * @param   skipHandler trueの場合は、ハンドラがある場合でも未使用
     * @throws  java.io.IOException
     */
    public static void openPath(String path, boolean skipHandler) throws IOException {
        AppEnvironment.logDebugAt("/ Open path=(" + path + ")", 1);

        // A null path shows the not-found dialog with "NULL" in place of the path and returns
        // without throwing.
        if (path == null) {
            JOptionPane.showMessageDialog(null,
                    String.format(openMessages.localize("ファイルが見つかりません。(%s)", "Errors/FileNotFound"), "NULL"), openMessages.localize("エラー", "Errors/FileNotFound/Title"),
                    JOptionPane.ERROR_MESSAGE, null);
            AppEnvironment.logDebugAt("!! attempt to open null path. ignored.", 1);
            return;
        }

        // This runs before the existence check, so a platform without desktop support fails here
        // even for a missing file.
        Desktop desktop = Desktop.getDesktop();
        // Existence is tested on the fragment-stripped path, while the extension at the next step
        // and the handler both receive the path exactly as given.
        boolean fexists = FileUtils.exists2(FileUtils.stripFragment(path));
        if (fexists == false) {
            JOptionPane.showMessageDialog(null,
                    String.format(openMessages.localize("ファイルが見つかりません。(%s)", "Errors/FileNotFound"), path), openMessages.localize("エラー", "Errors/FileNotFound/Title"),
                    JOptionPane.ERROR_MESSAGE, null);
            return;
        }

        String ext = FileUtils.getExtension(path);
        if (ext != null && skipHandler == false) {
            // A handler that is found consumes the request, and the method returns without using
            // Desktop.
            Validator handler = (Validator)(handlers.get(ext));
            if (handler != null) {
                AppEnvironment.logDebugAt("Found specific file handler for fileext:" + ext, 1);
                handler.validate(path);
                return;
            }
        }

        // When OPEN is unsupported and no handler matched, nothing is opened and no message is
        // shown.
        if (desktop.isSupported(Desktop.Action.OPEN)) {
            String path2 = FileUtils.stripFragment(path);
            desktop.open(new File(path2));
        }

    }

    /**
     * オブジェクト(HTMLドキュメントなど)を開く。
     *
     * @param   doc     HTMLドキュメント
     * @param   ext     拡張子
     */
    public static void openObject(Object doc, String ext) {
        AppEnvironment.logDebugAt("/ Open Object ext Type=(" + ext + ")", 1);

        Desktop desktop = Desktop.getDesktop();
        String ext2 = ext;

        // A null extension finds no handler, because registerHandler never stores a null key.
        Validator handler = (Validator)(handlers.get(ext2));
        if (handler != null) {
            AppEnvironment.logDebugAt("Found specific file handler for fileext:" + ext2, 1);
            // Handlers receive null for the path and the object itself as the second argument.
            handler.process(null, doc);
            return;
        }

        // Without a handler, the object is never opened; this branch only writes a debug log.
        if (desktop.isSupported(Desktop.Action.OPEN)) {
            AppEnvironment.logDebugAt("Unsupported object: ignored to start edit.", 1);
        }

    }

    /**
     * URLを開く。（デフォルトのアプリケーションで）
     *
     * @param	uri	開くURL
     * @throws	java.io.IOException
     * @throws	java.net.URISyntaxException
     */
    public static void openLink(String uri) throws IOException, URISyntaxException {

        AppEnvironment.logDebugAt("/ Open link=(" + uri + ")", 1);

        Desktop desktop = Desktop.getDesktop();

        // An empty URI, or a platform without BROWSE, does nothing silently. A null URI throws
        // NullPointerException at equals.
        if (uri.equals("") || desktop.isSupported(Desktop.Action.BROWSE) == false) {

        } else {
            // The decoded form is tried first. If it is not a valid URI, the untouched string is
            // tried next.
            String uri2 = TextUtils.urlDecode(uri);
            try {
                URI turi = new URI(uri2);
                desktop.browse(turi);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                try {
                    URI turi = new URI(uri);
                    desktop.browse(turi);
                } catch (URISyntaxException ex) {
                    JOptionPane.showMessageDialog(null,
                            String.format(openMessages.localize("リンクを開けません。(%s)", "Errors/UnableToOpenLink"), uri + " [" + ex.getLocalizedMessage() + "]"),
                            openMessages.localize("エラー", "Errors/UnableToOpenLink/Title"),
                            JOptionPane.ERROR_MESSAGE, null);
                    ex.printStackTrace();
                    // The error dialog has already been shown before the rethrow, which is why
                    // openTarget only prints the trace for this exception.
                    throw ex;
                }
            }
        }

    }

    /**
     * このクラスで登録されたファイルハンドラを取得する。
     *
     * @return ファイルハンドラのマップ
     */
    public static HashMap getHandlers() {
        // This is the live map rather than a copy, so changes made by callers alter the
        // registrations.
        return handlers;
    }


    /**
     * 文字列からファイルまたはURLを開く。
     * @param   path    拡張URL
     */
    public static void openTarget(String path) {
        // Null and empty strings are ignored without any message.
        if (path == null || path.equals("")) {
            return;
        }
        // 絶対URLならリンクとして、それ以外はファイルとして開く
        boolean isAbsoluteURL = HtmlFileProcessor.isAbsoluteUrl(path);

        // Both branches report failures to the user, but callers never learn that opening failed.
        if (isAbsoluteURL) {
            // Browser launch failures (IOException) get their dialog here.
            try {
                openLink(path);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null,
                        String.format(openMessages.localize("リンクを開けません。(%s)", "Errors/UnableToOpenLink"), path + " [" + e.getLocalizedMessage() + "]"),
                        openMessages.localize("エラー", "Errors/UnableToOpenLink/Title"),
                        JOptionPane.ERROR_MESSAGE, null);
                e.printStackTrace();
            } catch (URISyntaxException e) {
                 e.printStackTrace();
            }
        } else {
            try {
                String tx = path;
                // Failures from desktop.open are reported with the same unable-to-open-link
                // message.
                openPath(path, false);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null,
                        String.format(openMessages.localize("リンクを開けません。(%s)", "Errors/UnableToOpenLink"), path + " [" + e.getLocalizedMessage() + "]"),
                        openMessages.localize("エラー", "Errors/UnableToOpenLink/Title"),
                        JOptionPane.ERROR_MESSAGE, null);
                e.printStackTrace();
            }
        }
    }


}
