package jp.or.solnonia.common.ui.swing.util;

/**
 * RgbTriple.
 * <br /><br />
 *
 */
public final class RgbTriple {

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	public RgbTriple() {
		// A plain mutable holder; each component starts at 0 and no range is enforced.
		super();
	}


	/** X成分 */
	public int x = 0;
	/** Y成分 */
	public int y = 0;
	/** 大きさ */
	public int size = 0;

}
