/*
 * Static helpers for HTML content: a URL test for http, https, ftp and mailto, a rewrite of a and
 * img paths when content moves from one base folder to another, output of parsed HTML to an
 * XMLStreamWriter, loading of HTML into a MapNode tree, and proxy settings in the preferences
 * store. rewriteLinks parses with jsoup and leaves external URLs and fragment links alone. It
 * resolves relative paths against the old base, joins them to the new one, and returns the
 * re-serialized document, or the input unchanged on any exception. saveProxySettings stores an
 * instance's enable flag and HTTP host and port under ./Options/Network/Proxy, and
 * loadProxySettings reads them back into a new instance.
 */
package jp.or.solnonia.common.util.html;

import javax.xml.stream.XMLStreamWriter;

import jp.or.solnonia.common.exceptions.BindException;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.prefs.PrefsNode;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.NodeTraverser;
import jp.or.solnonia.common.util.search.tree.MapNode;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// HTMLドキュメント内のパス情報一括修正ユーティリティ
public class HtmlPathRewriter {

    public boolean proxyEnabled = false;
    private boolean ready = true;

    // = == == Network Proxy == = =

    /*  使用するプロキシサーバのホスト名  */
    public String proxyHost = null;
    /*  使用するプロキシサーバのポート番号  */
    public String proxyPort = null;

    private String httpsProxyHost = null;
    private String httpsProxyPort = null;
    public String ftpProxyHost = null;
    public String ftpProxyPort = null;

    // http(s)/ftp/mailtoのURLかどうか
    public static final boolean isHttpOrMailUrl(String text) {
        if (text == null) {
            return false;
        }
        String pcol = "(https?|ftp)";
        String dname = "[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+";
        boolean httpMatches = (text.matches("^" + pcol + "(:\\/\\/" + dname + ")$"));

        // メールアドレスchkもする
        if (!httpMatches) {
            String atext = "[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+";
            String mailDomain = "@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*";
            pcol = "(mailto)";
            // mailto needs a local part, an @ and dot-separated labels with nothing after them, so
            // a mailto that carries ?subject= is rejected.
            boolean mailMatches = text.matches("^" + pcol + "(:" + atext + mailDomain + ")$");
            if (mailMatches) {
                return true;
            }
        } else {
            return httpMatches;
        }

        return false;
    }

    // HTML内のリンク・画像パスを新しいベースに合わせて補正
    public static final String rewriteLinks(String html, String orgBase, String newBase) {
        if (html == null) {
            return null;
        }
        // Missing or identical bases return the HTML untouched, without parsing it.
        if (orgBase == null || newBase == null) {
            return html;
        }

        if (orgBase.equals(newBase)) {
            // ベースURLが同じなら修正の必要なし
            return html;
        }

        String href_prefix = "file:///";
        String orgBaseDir = orgBase.replace(href_prefix, "");

        try {
            Document jd = Jsoup.parse(html);
            Elements links = jd.select("a[href]");

            for (Element a : links) {
                String orgHref = a.attr("href");
                String href = orgHref;

                // 外部URL・メールアドレスへのリンクは対象としない
                if (isHttpOrMailUrl(href) || href.startsWith("#")) {
                    // Fragment links such as #top stay as written.
                    continue;
                } else {
                    String relHref = href.replace(href_prefix, ""); // 変更前の相対(未定)パスを取り出し
                    // A relative href is resolved against the old base, joined to the new base and
                    // turned back into a URL; an absolute href only goes through
                    // rewriteRelativePath.
                    boolean absPath = PathUtil.isAbsolute(relHref);
                    if (!absPath) {
                        Logger.log("Detect href rel-path: [" + relHref + "]", 1);
                        // 絶対パス化
                        String absHref = PathUtil.resolveRelative(orgBaseDir, relHref);
                        if (absHref != null) {
                            String targetPath = PathUtil.joinPath(newBase, absHref);
                            if (targetPath != null) {
                                targetPath = PathUtil.toUrl(targetPath);
                                a.attr("href", targetPath);
                            }
                            // When joinPath gives null the href stays as written, though this line
                            // is still logged.
                            Logger.log("Converted href rel-path to: [" + targetPath + "]/ orgBase: [" + orgBase + "] / newBase: [" + newBase + "]", 1);
                        }
                        continue;
                    }

                    // リンクのフォーマット整形のみ行う
                    String href2 = rewriteRelativePath(orgHref, href, newBase);
                    // A null result leaves the attribute unchanged.
                    if (href2 != null) {
                        a.attr("href", href2);
                    }
                }
            }

            Elements imgs = jd.select("img[src]");

            for (Element img : imgs) {

                String orgHref = img.attr("src");
                String href = orgHref;

                String scheme = PathUtil.getScheme(href);
                // img sources whose scheme is not file, such as http, are skipped; sources with no
                // scheme go on.
                if (href == null || (scheme != null && !scheme.equals("file"))) {
                    Logger.log("Skipped path conversion: not file protocol:" + scheme, 1);
                    continue;
                }

                href = href.replace(href_prefix, "");

                Logger.log("Path-Conv:(" + scheme + ") orgHref=" + orgHref, 1);

                // urlデコード(日本語文字など含む場合のフォールバック)
                if (scheme != null && scheme.equals("file")) {
                    // Decoding is tried only for file: sources whose stripped path does not exist;
                    // a source with no scheme is used as written.
                    if (!PathUtil.exists(href)) {
                        String decoded = TextUtils.urlDecode(href);
                        if (decoded != null) {
                            href = decoded;
                            Logger.log("URI-Decoded path=" + decoded, 1);
                        }
                    }
                }

                // 外部URL・メールアドレスへのリンクは対象としない
                if (isHttpOrMailUrl(href)) {
                    continue;
                } else {
                    String relHref = href;
                    boolean absPath = PathUtil.isAbsolute(relHref);
                    // Relative sources follow the same resolve-and-join steps as the links above.
                    if (!absPath) {
                        Logger.log("Detect img-src rel-path: [" + relHref + "]", 1);
                        // 絶対パスへ修正
                        String absHref = PathUtil.resolveRelative(orgBaseDir, relHref);
                        if (absHref != null) {
                            String targetPath = PathUtil.joinPath(newBase, absHref);
                            if (targetPath != null) {
                                targetPath = PathUtil.toUrl(targetPath);
                                img.attr("src", targetPath);
                            }
                            Logger.log("Converted href rel-path to: [" + targetPath + "]/ orgBase: [" + orgBase + "] / newBase: [" + newBase + "]", 1);
                        }
                        continue;
                    }

                    // リンクのフォーマット整形のみ行う
                    String href2 = rewriteRelativePath(orgHref, href, newBase);
                    if (href2 != null) {
                        img.attr("src", href2);
                    }
                }
            }

            // The whole document is re-serialized, so jsoup's html, head and body wrap even a
            // fragment that had none.
            return jd.outerHtml();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception during parsing or rewriting returns the original HTML and discards all
            // edits made so far.
            return html;
        }
    }

    // リンクパスを新しいベース基準に変換
    private static String rewriteRelativePath(String originalHref, String href, String newBase) {
        String orgHref = href;

        String href_prefix = "file:///";
        String _href = href.replace(href_prefix, "");
        String absHref = _href;

        String absTarget = PathUtil.joinPath(newBase, absHref);
        if (absTarget != null) {
            if (!absTarget.equals(absHref)) {
                Logger.log("Convert relative link path　: [" + orgHref + "] -> [" + absTarget + "] , newbaseDir=" + newBase + ")", 1);
                absHref = absTarget;
                return absHref;
            } else {
                Logger.log("No Convert relative link path: [" + orgHref + "] ", 1);
            }
        }

        if (originalHref != null) {
            if (originalHref.startsWith(href_prefix)) {
                return null;
            }
            // URL形式に整形して返す
            String formatted = PathUtil.toUrl(originalHref);
            if (formatted != null) {
                return formatted;
            }
        }
        return null;
    }

    // HTMLを走査してXMLStreamWriterへ出力
    public static final void writeHtml(XMLStreamWriter xmlWriter, String content) {
        // A null writer or null content writes nothing.
        if (xmlWriter == null || content == null) {
            return;
        }
        Document jd = Jsoup.parse(content);
        // jsoup calls the visitor's head and tail for every node in document order.
        jd.traverse(new XmlWriterVisitor(xmlWriter));
    }

    // HTML文字列をロードして指定したルートノードに結果をセット
    public static void loadInto(MapNode parent, String htmlData, String orgBasedir, boolean keepCsrs) {
        // Node内の構造全てを走査
        NodeTraverser nTraverser = new NodeTraverser();
        // A BindException from the traversal is only printed, so callers cannot tell that the load
        // failed.
        try {
            // トラバーサルを実行
            nTraverser.traverse(parent, new HtmlLoadVisitor(keepCsrs, htmlData, orgBasedir));
        } catch (BindException bEx) {
            bEx.printStackTrace();
        }
    }

    // プロキシの設定を永続化保存
    public static void saveProxySettings(HtmlPathRewriter param) {
        PrefsNode rootPrefs = Logger.getPreferences().getStore().getNode("/");
        // プロキシ項目の各パラメータをセット

        // ネットワークオプションノードがまだ無かった場合は自動生成
        rootPrefs.ensureNode("./Options/Network/Proxy");
        // ネットワークオプションノードがちゃんと生成されていることを確認
        if (rootPrefs.hasNode("./Options/Network/Proxy")) {
            // Only the enable flag and the HTTP host and port are stored, each host and port in
            // its own child node, which is ensured first.
            rootPrefs.setBoolean("./Options/Network/Proxy", "Enable", param.proxyEnabled);
            // ホスト名
            rootPrefs.ensureNode("./Options/Network/Proxy/HTTPProxyHost");
            rootPrefs.setValue("./Options/Network/Proxy/HTTPProxyHost", param.proxyHost);
            // ポート番号
            rootPrefs.ensureNode("./Options/Network/Proxy/HTTPProxyPort");
            rootPrefs.setValue("./Options/Network/Proxy/HTTPProxyPort", param.proxyPort);
        } else {
            // If the node is still missing after ensureNode, nothing is saved and an error message
            // is shown.
            Logger.showMessage("Failed to save Proxy Settings. :\n Error occured while processing a user preference for networking.", "Error");
        }
    }

    // プロキシの設定を永続化保存から復元
    public static HtmlPathRewriter loadProxySettings() {
        HtmlPathRewriter o = new HtmlPathRewriter();

        PrefsNode dataPrefs = Logger.getPreferences().getStore().getNode("/");
        // Returns null when the proxy node does not exist, so callers must check for null;
        // otherwise only the enable flag, host and port are filled and the other fields stay null.
        if (dataPrefs.hasNode("./Options/Network/Proxy")) {
            // プロキシ有効orNot
            o.proxyEnabled = dataPrefs.getBoolean("./Options/Network/Proxy", null, "Enable");
            // ホスト名
            o.proxyHost = dataPrefs.getValue("./Options/Network/Proxy/HTTPProxyHost");
            // ポート番号
            o.proxyPort = dataPrefs.getValue("./Options/Network/Proxy/HTTPProxyPort");
            return o;
        } else {
            return null;
        }
    }
}
