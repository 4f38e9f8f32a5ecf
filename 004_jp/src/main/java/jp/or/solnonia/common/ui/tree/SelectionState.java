/*
 * Holds the current selection, the last non-null selection, and a level counter that start sets to
 * BLINK_START. setCurrent(null) clears only the current element, so getLast still returns the
 * previous one until reset.
 */
package jp.or.solnonia.common.ui.tree;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

/**
 * 選択状態の保持を行います。
 * 
 */
public final class SelectionState {

	/**
	 * 現在選択されているノード。
	 */
	private TWMUIViewTreeElemIntf current;

	/**
	 * 最後に選択されたnullでないノード。
	 */
	private TWMUIViewTreeElemIntf last;

	/**
	 * 階層の深さ。初期値は-1です。
	 */
	private int level;

	/**
	 * 点滅の周期の開始値（RepaintTask の5回分）
	 */
	private static final int BLINK_START = 1500;

	public SelectionState() {
		super();
		reset();
		// Set after reset, because reset does not touch level; -1 is the value before any call to
		// start.
		level = -1;
	}

	/**
	 * 選択状態をリセットします。
	 */
	public final void reset() {
		setCurrent(null);
		last = null;
	}

	/**
	 * 現在選択されているノードを返します。
	 */
	public final TWMUIViewTreeElemIntf getCurrent() {
		return current;
	}

	/**
	 * 最後に選択されたノードを返します。
	 */
	public final TWMUIViewTreeElemIntf getLast() {
		return last;
	}

	/**
	 * 現在選択されたノードへの参照を設定します。
	 */
	public final void setCurrent(TWMUIViewTreeElemIntf node) {
		current = node;
		if (node != null)
			last = node;
	}

	/**
	 * 階層を設定します。
	 */
	public final void setLevel(int l) {
		level = l;
	}

	/**
	 * 点滅の周期を始めます。RepaintTask が周期ごとに階層値を減らし、負になると描画側が再び始めます。
	 */
	public final void start() {
		level = BLINK_START;
	}

	/**
	 * 階層の深さを取得します。
	 */
	public final int getLevel() {
		return level;
	}

}
