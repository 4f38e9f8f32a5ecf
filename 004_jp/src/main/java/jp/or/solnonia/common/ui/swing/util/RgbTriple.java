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


	/** R成分 */
	public int r = 0;
	/** G成分 */
	public int g = 0;
	/** B成分 */
	public int b = 0;

}
