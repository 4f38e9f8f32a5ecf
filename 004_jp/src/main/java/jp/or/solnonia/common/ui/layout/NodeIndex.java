package jp.or.solnonia.common.ui.layout;

/**
 * Index Based TreeCoding
 */
public final class NodeIndex {

	// Index among the counted siblings
	public int childIndex = -1;

	// Position among all siblings
	public int position = -1;	

	/**
	 * -1 in both fields means not assigned; layout sets both before pushing.
	 */
	public NodeIndex()
	{
	}
}
