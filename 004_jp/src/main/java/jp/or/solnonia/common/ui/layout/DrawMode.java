package jp.or.solnonia.common.ui.layout;

/**
 * TreeLayout の1回のパスで行う処理
 */
public enum DrawMode {
	/**
	 * 配置を計算して描画する
	 */
	Draw,
	/**
	 * 配置の計算のみ
	 */
	CalcOnly,
	/**
	 * 各ノードの大きさを事前に集計する
	 */
	PrecalcEachNodeSize
}
