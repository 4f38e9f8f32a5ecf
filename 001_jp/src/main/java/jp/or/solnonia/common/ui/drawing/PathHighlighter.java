/*
 * Visits a graph tree in calc-only mode without filtering and adjusts only nodes on the selected
 * path or selected themselves: read-only nodes get their label shown, comments may be turned on,
 * the view's zoom style is applied where it differs, and offsets are zeroed when collapsed. Both
 * callbacks return false.
 */
package jp.or.solnonia.common.ui.drawing;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.node.DrawMode;
import jp.or.solnonia.common.ui.node.FilterMode;
import jp.or.solnonia.common.ui.node.TreeRenderer;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.search.tree.MapNode;

/**
 *
 * ビューワの選択パスを
 * ハイライトします。
 *
 */
public final class PathHighlighter
    extends
        TreeRenderer
{
	/**
	 * When true, fixed nodes without an enabled link get their comment shown.
	 */
	private boolean showLabels;
	/**
	 * When true, each highlighted node's offset is set to zero; such nodes must be ContentNode
	 * instances.
	 */
	private boolean collapsed;

    /**
     * collapseフラグの指定
     *
     * @param status Boolean value.
     */
    public final void setCollapsed(boolean status) {
        this.collapsed = status;
    }


    /**
     * コメント表示フラグ設定
     *
     * @param state Set True to on.
     */
    public final void setShowLabels(boolean state) {
        this.showLabels = state;
    }


    ///////////////////////////
    // Constructors
    ///////////////////////////

    public PathHighlighter() {

        this.showLabels = false;
        this.collapsed = false;

        /**
         * Internal state
         * 初期化
         */
        this.reset();
    }

    @Override
    public final void reset() {
        super.reset();
        // Set after super.reset so these values are the ones in effect for this visitor.
        this.drawMode = DrawMode.CalcOnly;
        this.filterMode = FilterMode.NoFilter;
        this.duplicateMode = false;
    }

    @Override
    public final boolean shouldVisit (
        GraphNode node,
        int depth
        ) {
        MapNode unode =
            (MapNode)node.getUserObject();
        // The user object must be a MapNode; its name is logged before the path test.
        Logger.log("* [" + unode.getName() + "]", 3);

        // ノードが選択パス上で無い場合
        // 探索しない
        if (!node.isOnPath() &&
            !node.isSelected()
            )
            return false;
        else {
            Logger.log("** [" + unode.getName() + "]: is on selected path.", 3);

            // Without a view or zoom options the node is left unchanged.
            if (view == null)
                return false;
            ZoomStyle zoom = view.getOptions();

            // ビュオプションを
            // 反映
            if (zoom == null) {
                return false;
            }

            if (node.isReadOnly() == true)
                node.setLabelVisible(true);
            if (showLabels && node.isFixed() && !node.isLinkEnabled())
                node.setShowComment(true);

            // ビューオプションに合致していない
            // ノードは、ビューオプション
            // に合致させる
            if (!node.matchesStyle(zoom)) {
                node.applyStyle(zoom);
            }

            if (collapsed) {
                // collapsedの場合: offset = 0x0
                ContentNode cNode = (ContentNode)node;
                cNode.setOffset(0x0);
            }
        }
        return false;
    }

    @Override
    public final boolean shouldExpand (
        GraphNode node,
        int depth
        ) {
        return false;
    }


}
