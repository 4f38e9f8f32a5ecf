package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.node.FilterMode;
import jp.or.solnonia.common.ui.node.TreeRenderer;

/**
 * A Class that traverses the nodes without filtering.
 * <p>
 * This can be used for purely searching for a node for later use.
 */
public final class NoFilterNodeFinder extends TreeRenderer {

  /**
   * Traverses the nodes from the specified node without filtering and
   * returns the node recorded by the traversal.
   *
   * @param tree
   *          the node to start the traversal from.
   *
   * @return the node that was found.
   */
  public final synchronized GraphNode findNode(final GraphNode tree) {
    // These settings are instance fields. The method is synchronized so that concurrent calls on
    // one instance do not interleave them.
    this.skipDuplicates = false;
    this.duplicateMode = true;
    this.filterMode = FilterMode.NoFilter;
    traverse(tree, 0);
    // Returns pendingClone as the traversal left it.
    return this.pendingClone;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean shouldVisit(@SuppressWarnings("unused") final GraphNode node, @SuppressWarnings("unused") final int depth) {
    // Every node is refused, for both visiting and expanding.
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean shouldExpand(@SuppressWarnings("unused") final GraphNode node, @SuppressWarnings("unused") final int depth) {
    return false;
  }
}
