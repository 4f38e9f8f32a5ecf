package jp.or.solnonia.common.util.serializers;

/**
 * Size of the exported tree, measured before any cell is written: depth is the deepest level,
 * endChildSum the number of leaves.
 */
final class TreeDimensions {
	int depth = 0;
	int endChildSum = 0;
}
