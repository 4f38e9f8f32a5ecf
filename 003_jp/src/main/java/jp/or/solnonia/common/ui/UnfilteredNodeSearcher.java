/*
 * Walks a whole tree with no filter, hidden nodes included, without stopping at a match. Neither
 * match test ever succeeds, so search returns whatever foundNode the base searcher holds.
 */
package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.ui.search.NodeSearcher;
import jp.or.solnonia.common.ui.search.SearchFilter;
import jp.or.solnonia.common.ui.model.ConfigSource;

public final class UnfilteredNodeSearcher extends NodeSearcher {

	public final synchronized ConfigSource search(ConfigSource node) {
		stopOnMatch = false;
		includeHidden = true;
		filter = SearchFilter.NoFilter;
		traverse(node, 0);
		return foundNode;
	}

	@Override
	public final boolean matchesNode(ConfigSource node, int siblingIndex) {
		return false;
	}

	@Override
	public final boolean matchesLink(ConfigSource node, int siblingIndex) {
		return false;
	}
}
