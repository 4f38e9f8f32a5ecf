/*
 * Runs the inherited layout pass over a tree with filtering off, dedupOnly off and cloning on, and
 * returns the layout's pendingRoot. acceptNode and acceptChild reject every element, so the result
 * comes only from the layout pass.
 */
package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.FilterMode;
import jp.or.solnonia.common.ui.layout.TreeLayout;

public final class NoFilterHitTester extends TreeLayout {
	public final synchronized TWMUIViewTreeElemIntf findElement(TWMUIViewTreeElemIntf node)
	{
		//外部呼び出し直前に処理設定
		dedupOnly = false;
		cloning = true;
		filterMode = FilterMode.NoFilter;
		layout(node,0);
		return pendingRoot;
	}

	// accepts no element
	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf drawTarget, int level) {
		return false;
	}

	@Override
	public final boolean acceptChild(TWMUIViewTreeElemIntf drawTarget, int level) {
		return false;
	}

}
