/*
 * Tracks which tree view elements are selected, in single or multiple mode, and sets their
 * expanded and hidden flags to match. select is the entry point. In multiple mode it toggles an
 * element in the set, and the first one added becomes the focused anchor. In single mode it makes
 * the element the anchor, drops all others, toggles or opens it, and then notifies the change
 * listener and the selection listener. In multiple mode the anchor stays in the set, but
 * getSelected and getSelectedCount leave it out.
 */
package jp.or.solnonia.common.ui.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ツリービューの選択状態の記録に使用します。
 * 
 */
public final class SelectionModel {

	/**
	 * 単一または複数選択時の選択状態コレクション。
	 */
	private Set selected = null;

	/**
	 * 複数選択状態であるかの判定。
	 */
	private boolean multiSelect = false;

	/**
	 * 最後に選択されたノード。
	 */
	private TWMUIViewTreeElemIntf lastSelected = null;

	/**
	 * 現在選択状態にあり、複数選択状態の基準となっているノード。
	 */
	private TWMUIViewTreeElemIntf focused = null;

	/**
	 * Told of the newly focused element on each single-mode selection; multiple mode does not call
	 * it.
	 */
	private TWMUIViewIntf changeListener = null;
	private SelectionListener selectionListener = null;

	public final void setChangeListener(TWMUIViewIntf _changeListener) {
		changeListener = _changeListener;
	}

	/**
	 * 複数選択状態を切り替えます。
	 */
	public final void setMultiSelect(boolean newState) {
		multiSelect = newState;
	}

	/**
	 * 選択状態をリセットします。
	 */
	public void reset() {
		// The first call, from the constructor, creates an insertion-ordered set. Later calls
		// unhide every selected element before clearing it.
		if (selected == null)
			selected = new LinkedHashSet();
		else {
			for (final Iterator i = selected.iterator(); i.hasNext();) {
				final TWMUIViewTreeElemIntf elem = (TWMUIViewTreeElemIntf) i.next();
				elem.setHidden(false);
			}
			selected.clear();
		}
		multiSelect = false;
		lastSelected = null;
		focused = null;
	}

	/**
	 * 選択基準ノード以外の選択状態を解除します。
	 */
	private void clearOthers() {
		// toArray is given a one-slot array. With an empty copy it returns that array with null in
		// its only slot, which the loop below skips.
		TWMUIViewTreeElemIntf[] noop = new TWMUIViewTreeElemIntf[1];
		TWMUIViewTreeElemIntf[] currentSelection = (TWMUIViewTreeElemIntf[]) getSelected()
		.toArray(noop);
		if (currentSelection == null)
			return;

		// Iterates over a copy, so removing from selected inside the loop is allowed. The focused
		// element keeps its state.
		for (final TWMUIViewTreeElemIntf cselem : currentSelection) {
			if (cselem == null)
				continue;

			if (!cselem.equals(focused)) {
				cselem.setHidden(false);
				cselem.setExpanded(false);
				selected.remove(cselem);
			}
		}
	}

	/**
	 * 現在の選択状態のコピーを取得します。
	 */
	public final Set getSelected() {
		// Returns a new set, so callers can change it without touching the model.
		final HashSet clone = new LinkedHashSet(selected);
		if (multiSelect)
			// 複数選択状態の場合のみ、選択基準を削除します。
			clone.remove(focused);
		return (clone);
	}

	/**
	 * ノードを現在選択状態にします。
	 */
	public final void select(TWMUIViewTreeElemIntf elemToSelect,
			boolean forceSingleSelection) {

		// Multiple mode toggles membership and never notifies either listener.
		if (multiSelect) {
			// 複数選択状態の場合、現在選択状態になっているかどうかでトグルします。
			if (selected.contains(elemToSelect)) {
				if (elemToSelect != null) {

					// 選択基準ノードからクリアする場合、選択基準を解除します。
					if (focused != null && elemToSelect.equals(focused)) {
						focused = null;
					}

					elemToSelect.setExpanded(false);
					elemToSelect.setHidden(false);
					selected.remove(elemToSelect);
				}
			} else {
				// 選択基準が空の場合、このノードを選択基準にします。
				if (focused == null) {
					// The first element added while there is no anchor becomes the anchor and is
					// expanded. Each later one gets its hidden flag set.
					focused = elemToSelect;
					elemToSelect.setExpanded(true);
				} else
					elemToSelect.setHidden(true);

				selected.add(elemToSelect);
				lastSelected = elemToSelect;
			}

			// elemToSelect must not be null here, because its user object is read for the log.
			final TWMNode node = (TWMNode) elemToSelect.getUserObject();
			if (node != null)
				AppEnvironment.logDebug("Multi Selection Count="
						+ getSelectedCount() + ", New Selection:"
						+ node.getName(), 1);
		} else {
			// 現在選択基準ノードとして更新します。
			focused = elemToSelect;

			// 選択基準以外をいったん全部未選択にします。
			clearOthers();

			// 前回と同じノードが再度選択された場合
			if (lastSelected != null && lastSelected.equals(elemToSelect)) {
				// The previous element is selected again. With forceSingleSelection it stays open
				// and selected. Otherwise, if isCollapsible is true it is collapsed and removed,
				// and if false it is expanded and added.
				if (forceSingleSelection) {
					AppEnvironment.logDebug("Non-toggled node selection.", 1);
					elemToSelect.setExpanded(true);
					selected.add(elemToSelect);
				} else {
					// 通常のトグル
					AppEnvironment.logDebug("Toggled node selection.", 1);
					final boolean open = elemToSelect.isCollapsible();
					elemToSelect.setExpanded(!open);

					// 閉じた場合は解除
					if (open)
						selected.remove(elemToSelect);
					else
						selected.add(elemToSelect);
				}
				elemToSelect.setHidden(false);
			} else {
				// 選択基準が異なる場合 -> 現在のlastSelectedは選択解除し、新規に選択状態にします。
				if (lastSelected != null) {
					// clearOthers has already removed the previous element from the set, so here
					// only its flags are reset.
					lastSelected.setExpanded(false);
					lastSelected.setHidden(false);
				}

				elemToSelect.setExpanded(true);
				elemToSelect.setHidden(false);
				selected.add(elemToSelect);
			}

			if (elemToSelect != null && changeListener != null) {
				changeListener.focusElem(elemToSelect);
			}
			// Recorded after the comparison above, so the next call compares against this element.
			lastSelected = elemToSelect;

			AppEnvironment.logDebug("Single Selection Count="
					+ getSelectedCount(), 1);

			// 選択変更リスナーに通知
			if (selectionListener != null)
				selectionListener.onNodeSelected(elemToSelect);
		}
	}

	/**
	 * 現在選択基準となっているノードを返します。
	 */
	public final TWMUIViewTreeElemIntf getFocused() {
		return focused;
	}

	/**
	 * 現在選択されているノードの数を取得します。
	 */
	public final int getSelectedCount() {
		int sc = 0;
		if (selected != null) {
			sc = selected.size();
			// Example: in multiple mode with anchor A plus B and C, the set holds three elements
			// and the count is 2.
			if (multiSelect && focused != null)
				sc--;
		}

		return sc;
	}

	/**
	 * 選択変更リスナーを設定します。
	 */
	public final void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public SelectionModel() {
		super();
		reset();
	}

}
