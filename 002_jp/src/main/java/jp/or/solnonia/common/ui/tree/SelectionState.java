package jp.or.solnonia.common.ui.tree;

/**
 * 選択状態.
 */
public enum SelectionState {
    /** 前選択. */
    PreviousSelected,
    /** 選択済み. */
    Selected,
    /** 未選択. */
    None;
}
