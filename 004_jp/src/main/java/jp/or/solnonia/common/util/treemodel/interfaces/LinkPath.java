package jp.or.solnonia.common.util.treemodel.interfaces;

import jp.or.solnonia.common.ui.location.Location;

/**
 * 矢印リンクの補完パス(始点と終点)。
 */
public interface LinkPath {

	/** 始点 */
	Location getFirst();

	/** 終点 */
	Location getSecond();

	/** 複写 */
	LinkPath copy();
}
