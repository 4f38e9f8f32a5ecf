package jp.or.solnonia.common.util.html;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.util.node.NodeWalker;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.node.view.NodeCallback;

/**
 * Rewrites the html of each non-leaf node visited from originalBase to newBase; leaf nodes are
 * skipped.
 */
final class RelPathCallback implements NodeCallback {

		private boolean keepRelPath;
		/** Source-Base destination base  */
		private String originalBase,newBase;

		RelPathCallback(boolean keepRelPath, String originalBase, String newBase) {
			this.keepRelPath = keepRelPath;
			this.originalBase = originalBase;
			this.newBase = newBase;
		}

		@Override
		public final void begin() {
		}
		
		@Override
		public final void enter(Labeled node, NodeWalker walker) { 
			boolean isLeaf = node.isLeaf();
			if (isLeaf) {
				return;
			}
			boolean ver = node.getFlag("System.Edit.FileLink", "NeverConvRelPath");
			// In keepRelPath runs, nodes flagged by an earlier keepRelPath run are not converted
			// again.
			if ( (this.keepRelPath) && (ver) ) {
				AppEnv.logAtLevel("Skip rel-path conversion in HTML: " + node.getName(), 1);
				return;
			}
			String liteVal = HtmlLinkConverter.convertLinks(node.getHtml(), this.originalBase, this.newBase);
			node.setHtml(liteVal);
			// Stores keepRelPath, so only a later keepRelPath run skips this node.
			node.setFlag("System.Edit.FileLink", "NeverConvRelPath", this.keepRelPath );
		}

		@Override
		public final void leave(Labeled node, NodeWalker walker) {
		}
		
		@Override
		public final void visit(Labeled node) {

		}

		@Override
		public final void setResult(Object nobj) {
		}
		
		@Override
		public final Object getResult() {
			return(null);
		}
}
