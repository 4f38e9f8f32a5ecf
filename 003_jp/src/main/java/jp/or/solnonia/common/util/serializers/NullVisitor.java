/*
 * Tree visitor whose callbacks do nothing and return false for every item and child list, for
 * traversals that need a listener but produce no output.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.tree.NodeSearcher;
import jp.or.solnonia.common.ui.model.ConfigSource;

/**
 *
 * <p>
 * 無処理なリスナ。
 * </p>
 */
final class NullVisitor extends NodeSearcher {

    @Override
    public final boolean visitItem(final ConfigSource source, final int depth) {
        return false;
    }

    @Override
    public final boolean visitChildren(final ConfigSource source, final int depth) {
        return false;
    }
}
