/*
 * Tracks which graph nodes are selected, in insertion order, in single or multi-select mode, and
 * keeps each node's selected and focused flags in step with the set. In multi-select mode the
 * first pick is the focusedNode and is set selected, later picks are set focused, and the focused
 * node stays in the set but is left out of getSelectedNodes and getSelectionCount. In single mode
 * each select clears the others, asks the tree view to reveal the node and notifies the listener.
 * The tree view and listener are checked for null before use.
 */
package jp.or.solnonia.common.ui.drawing;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.search.tree.MapNode;

public final class SelectionModel {

	public SelectionModel() {
		this.selectedNodes = null;
		this.multiSelect = false;
		this.lastSelected = null;
		this.focusedNode = null;
		this.treeView = null;
		this.listener = null;

        /**
         * Internal state
         * 初期化
         */
		this.reset();
    }


    /////////////////////
    // Operations
    /////////////////////

    public final void setTreeView(ClipRegion treeView) {
        this.treeView = treeView;
    }

    /**
     * マルチセレクトモード
     * の設定
     *
     * @param flag Boolean flag.
     */
    public final void setMultiSelect(boolean flag) {
        this.multiSelect = flag;
    }

    /**
     * Creates the set on first call; later calls clear each member's focused flag before emptying
     * it, and turn multi-select off.
     */
    private final void reset() {
        if (selectedNodes == null)
            selectedNodes = new LinkedHashSet();
        else {
        	Iterator it = selectedNodes.iterator();
        	while (it.hasNext()) {
        		GraphNode node = (GraphNode) it.next();
        		node.setFocused(false);
        	}
        	selectedNodes.clear();
        }
        multiSelect = false;
        lastSelected = null;
        focusedNode = null;
    }

    /**
     * フォーカスノード以外の
     * 選択をすべて解除します。
     */
    private final void deselectAll() {
        // toArray is given a one-slot array, so an empty selection comes back as a single null
        // entry, which the null check skips. The focused node keeps its flags and stays in the
        // set.
        GraphNode[] nodes =
            (GraphNode[])getSelectedNodes().toArray(
                new GraphNode[1]
            );
        if (nodes != null) {
            for (GraphNode node : nodes) {
                if (node != null &&
                    !node.equals(focusedNode)
                    ) {
                    node.setFocused(false);
                    node.setSelected(false);
                    selectedNodes.remove(node);
                }
            }
        }
    }

    /**
     * カレントの選択ノードセットを
     * 取得します。
     *
     * @return Selection set instance.
     */
    public final Set getSelectedNodes() {
        /**
         * 選択ノードセットのコピー
         */
        Set copy =
            new LinkedHashSet(selectedNodes);

        // Callers get a copy, so changing it does not change the selection; in multi-select mode
        // the focused node is dropped from the copy only.
        if (multiSelect) {
            // multi selecitonモードの場合
            // フォーカスノードは選択ノードとは別に存在するので、
            // 除外しておく
            copy.remove(focusedNode);
        }
        return copy;
    }

    /**
     * 新規ノード選択
     *
     * @param node New selection.
     * @param isOn New state.
     */
    public final void select(GraphNode node, boolean isOn) {
        if (multiSelect) {
            // Picking an already selected node in multi-select mode toggles it off, clearing both
            // flags and, if it was the focused node, the focus as well.
            if (selectedNodes.contains(node)) {
                if (node != null) {
                    if (focusedNode != null &&
                        node.equals(focusedNode)) {
                        // 主選択ノードのトグル
                        // の場合、フラグを解除
                        focusedNode = null;
                    }
                    // マルチセレクションモードの
                    // なかで、既選択のノードは選択解除
                    node.setSelected(false);
                    node.setFocused(false);
                    selectedNodes.remove(node);
                }
            }
            else {
                // The first pick becomes focusedNode and is set selected; later picks are only set
                // focused. Picking A, B, C gives the set A, B, C with A focused and a count of 2.
                if (focusedNode != null) {
                    node.setFocused(true);
                }
                else {
                    focusedNode = node;
                    node.setSelected(true);
                }
                selectedNodes.add(node);
                lastSelected = node;
            }
            // The node must not be null here, since its user object is read for the log.
            MapNode unode =
                (MapNode)node.getUserObject();
            if (unode != null)
                Logger.log(
                    "Multi Selection Count=" + getSelectionCount() + ", New Selection:" + unode.getName(),
                    1
                );
        }
        else {
            // 主選択ノードとして、強制的にセット
            focusedNode = node;

            // 既選択ノードすべて解除
            deselectAll();

            // Repeat pick of the last node: with isOn it stays selected, otherwise its selected
            // flag flips and the set follows, so a selected node picked with isOn false leaves the
            // set. Its focused flag is cleared either way.
            if (lastSelected != null && lastSelected.equals(node)) {
                if (isOn) {
                    Logger.log("Non-toggled node selection.", 1);
                    node.setSelected(true);
                    selectedNodes.add(node);
                }
                else {
                    Logger.log("Toggled node selection.", 1);
                    boolean oldState = node.isSelected();
                    node.setSelected(!oldState);
                    if (oldState)
                        selectedNodes.remove(node);
                    else
                        selectedNodes.add(node);
                }
                node.setFocused(false);
            }
            else {
                // A different node: the previous node's flags are cleared even if deselectAll
                // already removed it, and the new node becomes the only selection.
                if (lastSelected != null) {
                    lastSelected.setSelected(false);
                    lastSelected.setFocused(false);
                }
                node.setSelected(true);
                node.setFocused(false);
                selectedNodes.add(node);
            }

            // 選択ノードをビューに通知
            if (node != null && treeView != null)
                treeView.revealNode(node);

            // Updated after revealing so the next call can detect a repeat pick; the listener is
            // told even when a toggle has just unselected the node.
            lastSelected = node;
            Logger.log("Single Selection Count=" + getSelectionCount(), 1);
            if (listener != null)
                listener.onNodeSelected(node);
        }
    }

    /**
     * フォーカスされているノードを取得します。
     *
     */
    public final GraphNode getFocusedNode() {
        return focusedNode;
    }

    /**
     * 選択ノード数を取得します。
     *
     * @return Number of currently selected nodes.
     */
    public final int getSelectionCount() {
        int counter = 0;

        if (selectedNodes != null) {
            counter = selectedNodes.size();
            // The focused node is not counted in multi-select mode, matching getSelectedNodes.
            if (multiSelect && focusedNode != null)
                counter--;
        }
        return counter;
    }

    public final void setListener (SelectionListener l) {
        this.listener = l;
    }

    /////////////////////
    // members
    /////////////////////

    private Set selectedNodes = null;
    private boolean multiSelect = false;
    /**
     * The node passed to the previous single-mode select, or the last node added in multi-select
     * mode.
     */
    private GraphNode lastSelected = null;
    /**
     * In single mode the latest pick; in multi-select mode the first pick until it is toggled off.
     */
    private GraphNode focusedNode = null;
    private ClipRegion treeView = null;

    private SelectionListener listener = null;
}
