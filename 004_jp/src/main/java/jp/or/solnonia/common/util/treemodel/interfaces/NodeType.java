package jp.or.solnonia.common.util.treemodel.interfaces;

//
// データの型
//
public enum NodeType {
  /**
   * AbstractTreeNode.getNodeType returns null, not one of these, unless a subclass overrides it.
   */
  TWMString,
  TWMDataDirNode,
  TWMDataNodeArray,
  TWMObject,
  TWMTaskInfo
}
