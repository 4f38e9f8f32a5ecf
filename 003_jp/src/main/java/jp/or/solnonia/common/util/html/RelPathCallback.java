/*
 * Walker callback that rewrites relative links in the HTML text of each non-leaf node from
 * originalBase to newBase using HtmlLinkConverter.convertLinks. It then stores keepRelPath in the
 * node's System.Edit.FileLink / NeverConvRelPath attribute. When keepRelPath is set, nodes already
 * flagged true are skipped, so repeated runs do not convert the same text twice. Leaves are
 * ignored and the remaining callbacks do nothing.
 */
package jp.or.solnonia.common.util.html;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.treemodel.NodeWalker;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;

final class RelPathCallback implements NodeVisitor {

		private boolean keepRelPath;
		/** Source-Base destination base  */
		private String originalBase,newBase;

		RelPathCallback(boolean keepRelPath, String originalBase, String newBase) {
			this.keepRelPath = keepRelPath;
			this.originalBase = originalBase;
			this.newBase = newBase;
		}

		@Override
		public final void reset() {
		}
		
		@Override
		public final void visitBranch(TWMNode node, NodeWalker walker) { 
			boolean isLeaf = node.isLeaf();
			if (isLeaf) {
				return;
			}
			boolean ver = node.getBoolAttribute("System.Edit.FileLink", "NeverConvRelPath");
			if ( (this.keepRelPath) && (ver) ) {
				AppEnvironment.logDebug("Skip rel-path conversion in HTML: " + node.getName(), 1);
				return;
			}
			String liteVal = HtmlLinkConverter.convertLinks(node.getText(), this.originalBase, this.newBase);
			node.setText(liteVal);
			node.setBoolAttribute("System.Edit.FileLink", "NeverConvRelPath", this.keepRelPath );
		}

		@Override
		public final void visitLeaf(TWMNode node, NodeWalker walker) {
		}
		
		@Override
		public final void visit(TWMNode node) {

		}

		@Override
		public final void setData(Object nobj) {
		}
		
		@Override
		public final Object getData() {
			return(null);
		}
}
