/*
 * Tree-walk callback that rewrites relative links in each node's HTML from orgBase to newBase for
 * HtmlFileProcessor.processDocument. Only onNodeEnter does any work; the other callbacks are
 * empty.
 */
package jp.or.solnonia.common.util.html;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.node.NodeWalker;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.nodeapi.NodeStream;

final class RelPathConversionCallback implements NodeStream {

	private boolean skipNeverConv;
	private String orgBase;
	private String newBase;
	
	RelPathConversionCallback(final boolean skipNeverConv, final String orgBase, String newBase) {
		this.skipNeverConv = skipNeverConv;
		this.orgBase = orgBase;
		this.newBase = newBase;
	}
	
	@Override 
	public final void onComplete() {
	}
	
	@Override 
	public final void onNodeEnter(final NodeLinkApi node, final NodeWalker walker) {
		// Protected nodes are left untouched.
		boolean protect = node.isProtected();
		if(protect) return;
		boolean neverConv = node.getBooleanProperty("System.Edit.FileLink", 
				"NeverConvRelPath");
		if(skipNeverConv && neverConv) {
			AppEnvironment.logDebugAt("Skip rel-path conversion in HTML: "
					+node.getTitle(), 1);
			return;
		}
		final String newParsedHtml = HtmlFileProcessor.rewriteLinks(node.getHtml(), 
				orgBase, newBase);
		node.setHtml(newParsedHtml);
		// The flag is set to skipNeverConv, so after a pass with skipNeverConv true, later such
		// passes skip this node, while a pass with false converts it again and clears the flag.
		node.setBooleanProperty("System.Edit.FileLink", "NeverConvRelPath", skipNeverConv);
	}
	@Override public final Object getUserObject() { return null; }
	@Override public final void onNode(final NodeLinkApi node) {}
	@Override public final void setUserObject(Object param) {}

	@Override
	public final void onNodeExit(NodeLinkApi node, NodeWalker walker) {
	}
	
}
