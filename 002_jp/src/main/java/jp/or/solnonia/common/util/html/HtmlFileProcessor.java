/*
 * Rewrites relative file paths in HTML when content moves from one base directory to another, and
 * carries proxy settings. rewriteLinks parses the markup with jsoup, rebases each relative a href
 * and each file or scheme-less img src from orgBase onto newBase, and returns the re-serialised
 * document; processDocument applies it to the nodes of a tree through RelPathConversionCallback.
 * writeHtml copies parsed HTML into a StAX writer via XmlWriterVisitor. The public proxy fields
 * are plain data written and read by saveProxySettings and loadProxySettings through the
 * application preference store.
 */
package jp.or.solnonia.common.util.html;

import javax.xml.stream.XMLStreamWriter;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.errors.BaseException;
import jp.or.solnonia.common.ui.preferences.PreferenceNode;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.node.NodeWalker;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlFileProcessor {

	// プロキシ設定の値
	public boolean proxyEnabled = false;

	private boolean ready = true;

	public String proxyHost = null;
	public String proxyPort = null;
	
	private String baseHref = null;
	private String baseTarget = null;
	
	public String proxyUser = null;
	public String proxyPassword = null;
	
	public static final boolean isAbsoluteUrl(final String url) {
		if(url==null) return false;
		
		if(url.matches("^(https?|ftp)"
				+ "(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$")
				|| url.matches(
				"^(mailto)(:[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@"
				+ "[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*)$")) {
			return true;
		}
		return false;
	}

	public static final String rewriteLinks(final String orgHtml, 
			final String orgBase, String newBase) {
		if(orgHtml == null) return null;
		// Nothing to rebase when either base is missing or both are equal; a null document stays
		// null.
		if(orgBase == null || newBase == null) return orgHtml;
		if(orgBase.equals(newBase)) return orgHtml;
		String orgBase2 = orgBase.replace("file:///", "");

		try {
			Document doc = Jsoup.parse(orgHtml);
			Element e = null;

			for(final Element linkElem : doc.select("a[href]")) {
				e = linkElem;
				final String orgHref = e.attr("href");
				if(!isAbsoluteUrl(orgHref)) {
					String path = orgHref.replace("file:///", "");
					// Only a path that FileUtils does not see as absolute is resolved against
					// orgBase and then made relative to newBase; an absolute one goes through
					// resolveRelativeLink.
					if(!FileUtils.isAbsolutePath(path)){
						AppEnvironment.logDebugAt("Detect href rel-path: ["+path+"]", 1);
						final String absPath = FileUtils.resolvePath(orgBase, 
								path);
						if(absPath!=null) {
							final String relPath = FileUtils.getRelativePath(
									newBase, absPath);
							String furl = null;
							if(relPath!=null) {
								furl = FileUtils.toFileUrl(relPath);
								e.attr("href", furl);
							}
							AppEnvironment.logDebugAt("Converted href rel-path to: ["+furl
									+"]/ orgBase: ["+orgBase+"] / newBase: [" 
									+ newBase + "]", 1);
						}
					} else {
						String newPath = resolveRelativeLink(orgHref, orgHref, 
								newBase);
						if(newPath!=null) {
							e.attr("href",newPath);
						}
					}
				}
			}

			for(final Element imgElem : doc.select("img[src]")) {
				e = imgElem;
				final String orgHref = e.attr("src");
				String path = orgHref;
				String protocol = FileUtils.getProtocol(orgHref);
				if(path!=null && (protocol==null || protocol.equals(
								"file"))) {
					path = path.replace("file:///", "");
					AppEnvironment.logDebugAt("Path-Conv:("+protocol+") orgHref="+orgHref, 1);	
					String decoded = null;
					// A file URL whose path does not exist is URL-decoded, so 'C:/my%20pics/a.png'
					// becomes 'C:/my pics/a.png' before being rebased.
					if(protocol != null && protocol.equals("file")) {
						if(!FileUtils.exists2(path)) {
							decoded = TextUtils.urlDecode(path);
							if(decoded!=null) {
								path = decoded;
								AppEnvironment.logDebugAt("URI-Decoded path="+decoded, 1);	
							}
						}
					}
					if(!isAbsoluteUrl(path)) {
						if(!FileUtils.isAbsolutePath(path)){
							AppEnvironment.logDebugAt("Detect img-src rel-path: ["+path+"]", 1);
							final String absPath = FileUtils.resolvePath(orgBase2, 
									path);
							if(absPath!=null) {
								final String relPath = FileUtils.getRelativePath(
										newBase, absPath);
								String furl = null;
								if(relPath!=null) {
									furl = FileUtils.toFileUrl(relPath);
									e.attr("src", furl);
								}
								AppEnvironment.logDebugAt("Converted href rel-path to: ["+furl
										+"]/ orgBase: ["+orgBase+"] / newBase: [" 
										+ newBase + "]", 1);
							}
						} else {
							String newPath = resolveRelativeLink(orgHref, path, 
									newBase);
							if(newPath!=null) {
								e.attr("src",newPath);
							}
						}
					}
				}  else {
					AppEnvironment.logDebugAt("Skipped path conversion: not file protocol:"+protocol, 1);
				}
			}
			
			// jsoup wraps fragments in html, head and body, so the returned string is a full
			// document even for a fragment input.
			String finalHtml = doc.outerHtml();
			return finalHtml;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return orgHtml;
	}
	
	private static String resolveRelativeLink(final String orgHref, 
			final String path, final String newBase) {
		// Returns a path relative to newBase when that differs from the input; otherwise a href
		// with a file prefix yields null, which callers treat as leave as is, and any other href
		// is converted to a file URL.
		final String noScheme = path.replace("file:///", "");			
		final String relPath = FileUtils.getRelativePath(
				newBase, noScheme);
		if(relPath!=null) {
			if(relPath.equals(noScheme)) {
				AppEnvironment.logDebugAt("No Convert relative link path: ["+path 
						+"] ", 1);
			} else {
				AppEnvironment.logDebugAt("Convert relative link path　: ["+path
						+"] -> ["+relPath+"] , newbaseDir="
						+newBase+")", 1);
			
				return relPath;
			}
		}
		if(orgHref!=null) {
			if(orgHref.startsWith("file:///")) {
				return null;
			} else {
				String fileUrl = FileUtils.toFileUrl(orgHref);
				if(fileUrl!=null) {
					return fileUrl;
				}
			}
		}
		return null;
	}

	/**
	 * writerが指定されているときhtmlを解釈して書き込みます。
	 */
	public static final void writeHtml(final XMLStreamWriter writer,
			final String html) {
		// Does nothing if either argument is null; XML errors surface as IllegalStateException
		// from the visitor.
		if(writer!=null && html!=null) {
			Document doc = Jsoup.parse(html);
			doc.traverse(new XmlWriterVisitor(writer));
		}
	}
	
	public static void processDocument(final NodeLinkApi orgDoc, 
			final String orgBase, String newBase, boolean skipNeverConv) {
		
		NodeWalker nodeWalker= new NodeWalker();
		try {
			nodeWalker.walk(orgDoc, 
					new RelPathConversionCallback(skipNeverConv, orgBase, newBase));
		} catch (BaseException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * プロキシ設定を永続化します。
	 */
	public static void saveProxySettings(HtmlFileProcessor s) {
		PreferenceNode prefes = AppEnvironment.getFontSettings().getPreferenceStore().getNode("/");
		// The node is created before the existence check, so the error dialog appears only when it
		// still does not exist; only the enabled flag, host and port are stored.
		prefes.createNode("./Options/Network/Proxy");
		if(prefes.nodeExists("./Options/Network/Proxy")) {
			prefes.putBoolean("./Options/Network/Proxy", "Enable", s.proxyEnabled);
			prefes.createNode("./Options/Network/Proxy/HTTPProxyHost");
			prefes.setValue("./Options/Network/Proxy/HTTPProxyHost", s.proxyHost);
			prefes.createNode("./Options/Network/Proxy/HTTPProxyPort");
			prefes.setValue("./Options/Network/Proxy/HTTPProxyPort", s.proxyPort);
		} else {
			AppEnvironment.showErrorDialog("Failed to save Proxy Settings. :\n "
					+ "Error occured while processing a user preference for "
					+ "networking.", "Error");
		}
	}
	
	/**
	 * プロキシ設定をロードします。
	 */
	public static HtmlFileProcessor loadProxySettings() {
		HtmlFileProcessor s = new HtmlFileProcessor();
		PreferenceNode prefes = AppEnvironment.getFontSettings().getPreferenceStore().getNode("/");
		if(prefes.nodeExists("./Options/Network/Proxy")) {
			String path = "./Options/Network/Proxy";
			String key = "Enable";
			s.proxyEnabled = prefes.getBoolean(path, null, key);
			s.proxyHost = prefes.getValue("./Options/Network/Proxy/HTTPProxyHost");
			s.proxyPort = prefes.getValue("./Options/Network/Proxy/HTTPProxyPort");
		} else {
			// Null rather than a default instance when the proxy node is absent.
			return null;
		}
		return s;
	}
}
