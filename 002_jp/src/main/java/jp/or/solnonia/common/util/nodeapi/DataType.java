package jp.or.solnonia.common.util.nodeapi;

//
// データの型
//
public enum DataType {
  /**
   * AbstractNode.getDataType returns null, not one of these, unless a subclass overrides it.
   */
  TWMString,
  TWMDataDirNode,
  TWMDataNodeArray,
  TWMObject,
  TWMTaskInfo
}
