package jp.or.solnonia.common.util.html;

import java.awt.Rectangle;
import java.util.Iterator;

import javax.xml.stream.XMLStreamWriter;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.exception.SeedException;
import jp.or.solnonia.common.exception.WalkException;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node.NodeWalker;
import jp.or.solnonia.common.util.node.TaskNode;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML-Specialized Link Converter
 */
public class HtmlLinkConverter {

	private Labeled taskNode = null;
	private TaskNode taskRecord = null;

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
		// Used for image sources only; relative hrefs resolve against orgBase with its prefix
		// kept.
		String orgBaseDir=orgBase.replace("file:///","");

		try{
			Document doc = Jsoup.parse(html);
			Element linkElem=null;
			Elements links=doc.select("a[href]");

			String tempLink = null;
			for ( Iterator<Element> li = links.iterator(); li.hasNext(); ) {
				linkElem=(Element)li.next();
				final String orgHref=linkElem.attr("href");
				String orgLink = orgHref;
				if ( ! isValidUrl(orgHref) ) {
					tempLink = orgHref.replace("file:///","");
					// A relative href is resolved against the old base and then made relative to
					// the new base; if either step gives null, the href stays unchanged.
					if( !FileUtils.isAbsolute(tempLink) ) {
						// relative path:
						AppEnv.logAtLevel("Detect href rel-path: ["+tempLink+"]", 1);
						tempLink = FileUtils.resolvePath(orgBase, tempLink);
						if(tempLink != null) {
							tempLink = FileUtils.relativize(newBase, tempLink);
							if(tempLink != null) {
								tempLink = FileUtils.toFileUri(tempLink);
								linkElem.attr("href",tempLink);
							}
							AppEnv.logAtLevel("Converted href rel-path to: ["+tempLink+"]/ orgBase: ["+orgBase+"] / newBase: ["+newBase+"]", 1);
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
				imgElem=(Element)li.next();
				String orgHref=imgElem.attr("src");

				String path = null;

				String scheme = FileUtils.getScheme(orgHref);
				// Sources with a non-file scheme such as http are left alone; a source with no
				// scheme is treated as a path.
				if ( orgHref == null || (scheme != null && !scheme.equals("file")) ) {
					AppEnv.logAtLevel("Skipped path conversion: not file protocol:"+scheme, 1);
					// has network protocol, so Convert from link
					continue;
				}
				path = orgHref.replace("file:///","");

				AppEnv.logAtLevel("Path-Conv:("+scheme+") orgHref="+orgHref, 1);

				// A file path that does not exist as written is retried URI-decoded.
				if( scheme != null && scheme.equals("file") ) {
					if( ! FileUtils.exists2(path) ) {
						String decoded=null;
						if( (decoded = StringUtil.decodeUri(path)) != null) {
							path = decoded;
							AppEnv.logAtLevel("URI-Decoded path="+path, 1);
						}
					}
				}
				
				if ( ! isValidUrl(path) ) {
					if( !FileUtils.isAbsolute(path) ) {
						// relative path:
						AppEnv.logAtLevel("Detect img-src rel-path: ["+path+"]", 1);
						String absPath=FileUtils.resolvePath(orgBaseDir, path);
						if(absPath != null) {
							String relPath = FileUtils.relativize(newBase, absPath);
							if(relPath != null) {
								relPath = FileUtils.toFileUri(relPath);
								imgElem.attr("src",relPath);
							}
							AppEnv.logAtLevel("Converted href rel-path to: ["+relPath+"]/ orgBase: ["+orgBase+"] / newBase: ["+newBase+"]", 1);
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
		tempLink = FileUtils.relativize(newBase, strippedPath);
		if(tempLink != null) {
			if( ! tempLink.equals(strippedPath) ) {
				AppEnv.logAtLevel("Convert relative link path\u3000: ["+orgPath+"] -> ["+tempLink+"] , newbaseDir="+newBase+")",1);
				return(tempLink);
			} else {
				AppEnv.logAtLevel("No Convert relative link path: ["+orgPath+"] ",1);
			}
		}
		if(orgLink != null) {
			if(orgLink.startsWith("file:///")) {
				tempLink = null;
			} else {
				tempLink = FileUtils.toFileUri(orgLink);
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
	public static void convertTaskLinks(Labeled taskNode, String orgBase, String newBase, boolean insertRelative) {
		NodeWalker nodeWalk = new NodeWalker();
		// A WalkException is only printed; the caller is not told that the walk failed.
		try {
			nodeWalk.walk(taskNode, new RelPathCallback(insertRelative,orgBase,newBase));
		} catch (WalkException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Create a converter bound to a new empty task node.
	 * @throws SeedException
	 */
	public HtmlLinkConverter() throws SeedException{
		bindNode(null);
	}

	/**
	 * Create HtmlLinkConverter for a specified task node.
	 * 
	 * @param node a task node
	 *  (node must be a record/mark-typed node)
	 * @throws SeedException 
	 */
	public HtmlLinkConverter(Labeled node) throws SeedException
	{
		bindNode(node);
	}

	public void bindNode(Labeled node) throws SeedException {
		// With no node, a new task under an empty data directory node is bound instead.
		if( node == null) {
			taskRecord = TaskNode.createTask(new TwmDataDirNode(""));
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
	 * @throws SeedException
	 */
	public void setNode(Labeled node) throws SeedException {
		// Non-task nodes throw SeedException and leave the previous binding in place.
		if (TaskNode.isTaskNode(node)) {
			taskNode = node;
			taskRecord = TaskNode.createTask(node);
		} else {
			// type-check.
			throw new SeedException("specified node is not a task node (doesn't have the attributes)"); 
		}
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public TreeEditor getDimension() {
		long start = taskRecord.getStartDate();
		long due = taskRecord.getDueDate();
		TreeEditor dim = new TreeEditor(start, due);
		return(dim);
	}

	public Labeled getNode() {
		return(taskNode);
	}

	public TaskNode getRecord() {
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
