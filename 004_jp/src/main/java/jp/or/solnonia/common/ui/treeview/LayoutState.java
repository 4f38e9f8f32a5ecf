package jp.or.solnonia.common.ui.treeview;

/**
 * TreeLayout が1つの要素を配置する間に使うカーソル
 * 開始位置(startX,startY)から子要素をカーソル(cursorX,cursorY)分ずらして配置し、
 * 配下全体の大きさを totalWidth/totalHeight に集計します。
 */
public final class LayoutState {
	/** 要素の配置開始位置 */
	public int startX = 0;
	public int startY = 0;
	/** 兄弟を並べる基準のX位置 */
	public int baseX = 0;
	/** 開始位置からのずれ（子要素の配置位置） */
	public int cursorX = 0;
	public int cursorY = 0;
	/** 親子（レベル）間の間隔 */
	public float gap = 0;
	/** 兄弟間の間隔 */
	public float spacing = 0;
	/** 配置中の要素の大きさ */
	public int elemWidth = 0;
	public int elemHeight = 0;
	/** 配下を含めた大きさ */
	public float totalWidth = 0;
	public float totalHeight = 0;
	/** totalWidth/totalHeight を整数にした値 */
	public int intWidth = 0;
	public int intHeight = 0;

	public LayoutState() {
	}
}
