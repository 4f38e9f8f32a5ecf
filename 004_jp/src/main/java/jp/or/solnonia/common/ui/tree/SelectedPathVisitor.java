/*
 * Walks a view tree in CalcOnly mode without filtering. At each leaf or collapsible node it makes
 * the node visible and registers the style manager from drawContext as an edit listener when the
 * node cannot accept edits yet. On request it also checks locked nodes or resets the indent. Two
 * flags set before the walk choose these optional steps, and children get no handling.
 */
package jp.or.solnonia.common.ui.tree;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.DrawMode;
import jp.or.solnonia.common.ui.layout.FilterMode;
import jp.or.solnonia.common.ui.layout.TreeLayout;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 選択パス上のノードに対して、スタイルの適用と表示状態の更新を行います。
 * 
 */
public final class SelectedPathVisitor extends TreeLayout {

	/**
	 * 選択パス上のノードのインデントをリセットするかどうかを設定します。
	 */
	public final void setResetIndent(boolean resetIndent) {
		this.resetIndent = resetIndent;
	}

	/**
	 * Set by setATLinkHighlight. When true, locked nodes that are not busy are checked.
	 */
	private boolean markSelectedLink = false;

	/**
	 * 選択パス上のロックされたノードにチェックを付けるかどうかを設定します。
	 */
	public final void setATLinkHighlight(boolean markSelectedLink) {
		this.markSelectedLink = markSelectedLink;
	}

	private boolean resetIndent = false;

	public SelectedPathVisitor() {
		super();
		reset();
	}

	/**
	 * 描画モードとフィルタモードを初期化します。
	 */
	@Override
	public final void reset() {
		super.reset();
		// Each reset restores CalcOnly mode, no filter and no cloning, so acceptNode only changes
		// node state and paints nothing.
		drawMode = DrawMode.CalcOnly;
		filterMode = FilterMode.NoFilter;
		cloning = false;
	}

	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf root, int handled) {
		final TWMNode node = (TWMNode) root.getUserObject();
		AppEnvironment.logDebug("* [" + node.getName() + "]",
				3);

		// 選択パス上のノードに到達した場合の処理
		if (root.isLeaf() || root.isCollapsible()) {
			AppEnvironment.logDebug("** ["
					+ node.getName() + "]: is on selected path.", 3);

			// Without a controller or a style manager, the node is left unchanged.
			final TreeViewController controller = drawContext;
			if (controller == null)
				return false;

			final StyleManager styler = controller.getLayout();
			if (styler == null)
				return false;

			if (root.isHidden())
				root.setVisibleFlag(true);

			if (markSelectedLink) {
				if (root.isLocked() && !root.isBusy())
					root.setChecked(true);
			}

			if (!root.canAcceptEdit(styler))
				root.addEditListener(styler);

			// The cast requires each node reached here to be a TreeViewElement when resetIndent is
			// on.
			if (resetIndent) {
				((TreeViewElement) root).setIndent(0);
			}
		}

		return false;
	}

	@Override
	public final boolean acceptChild(TWMUIViewTreeElemIntf child, int handled) {
		return false;
	}
}
