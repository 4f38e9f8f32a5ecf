package jp.or.solnonia.common.util.html;

import java.awt.Rectangle;
import java.util.Iterator;

import javax.xml.stream.XMLStreamWriter;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.exception.TreeWalkException;
import jp.or.solnonia.common.system.license.LicenseInfo;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.NodeWalker;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML-Specialized Link Converter
 */
public class HtmlLinkConverter {

	private TWMNode taskNode = null;
	private TaskInfo taskRecord = null;

	private Rectangle bounds = null;
	private boolean enabled = false;
	private boolean strict = false;

	/**
	 * Accepts only http, https or ftp with text after "://", and mailto addresses; file: links and
	 * plain paths are not valid URLs here.
	 */
	public static final boolean isValidUrl(String url) {
		if (url == null) {
			return(false);
		}
		if ( url.matches("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$") ) {
			return(true);
		}
		if ( url.matches("^(mailto)(:[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*)$") ) {
			return(true);
		}
		return(false);
	}
	
	/**
	 * Rewrites the relative links and image sources of the HTML
	 * from the original base to the new base.
	 * On failure the HTML is returned unchanged.
	 */
	public static final String convertLinks(String html, String orgBase, String newBase){
		if (html == null) {
			return(null);
		}
		// A missing base or equal bases leave nothing to rewrite, so the input is returned as it
		// is.
		if (orgBase == null || newBase == null ) {
			return(html);
		}
		if ( orgBase.equals(newBase) ) {
			return(html);
		}
		// Relative hrefs and image sources both resolve against the base without its prefix.
		String orgBaseDir=orgBase.replace("file:///","");

		try{
			Document doc = Jsoup.parse(html);
			Element linkElem=null;
			Elements links=doc.select("a[href]");

			String tempLink = null;
			for ( Iterator<Element> li = links.iterator(); li.hasNext(); ) {
				linkElem=li.next();
				final String orgHref=linkElem.attr("href");
				String orgLink = orgHref;
				// As with image sources, hrefs with a non-file scheme are left alone.
				String hrefScheme = FileHelper.getUrlScheme(orgHref);
				if ( ! isValidUrl(orgHref) && ! orgHref.startsWith("#") && (hrefScheme == null || hrefScheme.equals("file")) ) {
					tempLink = orgHref.replace("file:///","");
					// A relative href is resolved against the old base and then made relative to
					// the new base; if either step gives null, the href stays unchanged.
					if( !FileHelper.isAbsolutePath(tempLink) ) {
						// relative path:
						AppEnvironment.logDebug("Detect href rel-path: ["+tempLink+"]", 1);
						tempLink = FileHelper.resolvePath(orgBaseDir, tempLink);
						if(tempLink != null) {
							tempLink = FileHelper.getRelativePath(newBase, tempLink);
							if(tempLink != null) {
								tempLink = FileHelper.toFileUri(tempLink);
								linkElem.attr("href",tempLink);
							}
							AppEnvironment.logDebug("Converted href rel-path to: ["+tempLink+"]/ orgBase: ["+orgBase+"] / newBase: ["+newBase+"]", 1);
						}
						continue;
					} else {
						// Absolute paths and file URIs are rewritten relative to the new base when
						// that changes them.
						tempLink = resolveRelativeLink(orgLink, orgHref, newBase);
						if (tempLink != null) {
							linkElem.attr("href", tempLink);
						}
					}
				}
			}
			Elements imgs=doc.select("img[src]");
			Element imgElem=null;

			for ( Iterator<Element> li = imgs.iterator(); li.hasNext(); ) {
				imgElem=li.next();
				String orgHref=imgElem.attr("src");

				String path = null;

				String scheme = FileHelper.getUrlScheme(orgHref);
				// Sources with a non-file scheme such as http are left alone; a source with no
				// scheme is treated as a path.
				if ( orgHref == null || (scheme != null && !scheme.equals("file")) ) {
					AppEnvironment.logDebug("Skipped path conversion: not file protocol:"+scheme, 1);
					// has network protocol, so Convert from link
					continue;
				}
				path = orgHref.replace("file:///","");

				AppEnvironment.logDebug("Path-Conv:("+scheme+") orgHref="+orgHref, 1);

				// A file path that does not exist as written is retried URI-decoded.
				if( scheme != null && scheme.equals("file") ) {
					if( ! FileHelper.fileExists(path) ) {
						String decoded=null;
						if( (decoded = CharTypes.decodeUri(path)) != null) {
							path = decoded;
							AppEnvironment.logDebug("URI-Decoded path="+path, 1);
						}
					}
				}
				
				if ( ! isValidUrl(path) ) {
					if( !FileHelper.isAbsolutePath(path) ) {
						// relative path:
						AppEnvironment.logDebug("Detect img-src rel-path: ["+path+"]", 1);
						String absPath=FileHelper.resolvePath(orgBaseDir, path);
						if(absPath != null) {
							String relPath = FileHelper.getRelativePath(newBase, absPath);
							if(relPath != null) {
								relPath = FileHelper.toFileUri(relPath);
								imgElem.attr("src",relPath);
							}
							AppEnvironment.logDebug("Converted href rel-path to: ["+relPath+"]/ orgBase: ["+orgBase+"] / newBase: ["+newBase+"]", 1);
						}
						continue;
					} else {
						tempLink = resolveRelativeLink(orgHref, path, newBase);
						if (tempLink != null) {
							imgElem.attr("src", tempLink);
						}
					}
				}
			}
			// jsoup wraps a fragment in html, head and body, so the result is a full document.
			String uhtml=doc.outerHtml();
			return uhtml;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return(html);
	}

	private static String resolveRelativeLink(String orgLink, String tempLink, String newBase) {
		final String orgPath=tempLink;
		String strippedPath = tempLink.replace("file:///","");
		tempLink = FileHelper.getRelativePath(newBase, strippedPath);
		if(tempLink != null) {
			if( ! tempLink.equals(strippedPath) ) {
				AppEnvironment.logDebug("Convert relative link path\u3000: ["+orgPath+"] -> ["+tempLink+"] , newbaseDir="+newBase+")",1);
				return(tempLink);
			} else {
				AppEnvironment.logDebug("No Convert relative link path: ["+orgPath+"] ",1);
			}
		}
		if(orgLink != null) {
			if(orgLink.startsWith("file:///")) {
				tempLink = null;
			} else {
				tempLink = FileHelper.toFileUri(orgLink);
				if(tempLink != null) {
					return(tempLink);
				}
			}
		}
		return null;
	}

	/**
	 * Writes the HTML to the XML stream writer.
	 * @param writer
	 * @param html
	 */
	public static final void writeHtml(XMLStreamWriter writer, String html)
    {
		if (writer == null) {
			return;
		}
		if (html == null) {
			return;
		}
		// The visitor also sees the html, head and body elements that jsoup adds around a
		// fragment.
		Document doc=Jsoup.parse(html);
		doc.traverse(new XmlWriterVisitor(writer));
    }

	/**
	 * Convert Both ImageLinks and normal links.
	 * @param taskNode
	 * @param orgBase
	 * @param newBase
	 * @param insertRelative
	 */
	public static void convertTaskLinks(TWMNode taskNode, String orgBase, String newBase, boolean insertRelative) {
		NodeWalker nodeWalk = new NodeWalker();
		// A TreeWalkException is only printed; the caller is not told that the walk failed.
		try {
			nodeWalk.walk(taskNode, new RelPathCallback(insertRelative,orgBase,newBase));
		} catch (TreeWalkException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Create a converter bound to a new empty task node.
	 * @throws NodeException
	 */
	public HtmlLinkConverter() throws NodeException{
		bindNode(null);
	}

	/**
	 * Create HtmlLinkConverter for a specified task node.
	 * 
	 * @param node a task node
	 *  (node must be a record/mark-typed node)
	 * @throws NodeException 
	 */
	public HtmlLinkConverter(TWMNode node) throws NodeException
	{
		bindNode(node);
	}

	public void bindNode(TWMNode node) throws NodeException {
		// With no node, a new task under an empty data directory node is bound instead.
		if( node == null) {
			taskRecord = TaskInfo.createTask(new DataDirNode(""));
			node = taskRecord.getNode();
		}
		setNode(node);
		// Bounds are created on the first bind only and kept across later rebinds.
		if ( bounds == null) {
			bounds = new Rectangle(0,0,0,0);
		}
	}

	/**
	 * Set the node to be applied.
	 * @param node the taskNode
	 * @throws NodeException
	 */
	public void setNode(TWMNode node) throws NodeException {
		// Non-task nodes throw NodeException and leave the previous binding in place.
		if (TaskInfo.isTask(node)) {
			taskNode = node;
			taskRecord = TaskInfo.createTask(node);
		} else {
			// type-check.
			throw new NodeException("specified node is not a task node (doesn't have the attributes)"); 
		}
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public LicenseInfo getDimension() {
		long start = taskRecord.getStartDate();
		long due = taskRecord.getDueDate();
		LicenseInfo dim = new LicenseInfo(start, due);
		return(dim);
	}

	public TWMNode getNode() {
		return(taskNode);
	}

	public TaskInfo getRecord() {
		return taskRecord;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean v)
	{
		enabled = v;
	}

	public void setStrict(boolean b) {
		strict = b;
	}
}
