/*
 * Visitor for NodeWalker that rewrites links in each branch node from an old root directory to a
 * new one. Leaf visits and the other callbacks do nothing, and it keeps no walk data.
 */
package jp.or.solnonia.common.util.edit.action;

import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeWalker;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ノードテキスト中の相対パスを変換します.
 */
final class RelativeLinkConverter implements NodeVisitor
{

  /** 旧ルートパス */
  private String oldRootPath;

  /** 新ルートパス */
  private String newRootPath;

  /**
   * コンストラクタ
   * @param org 旧パス
   * @param dst 新パス
   */
  RelativeLinkConverter(String org, String dst)
  {
    // Both paths are stored as given and passed unchanged to both converters on every branch
    // visit.
    this.oldRootPath = org;
    this.newRootPath = dst;
  }
  
  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor#reset()
   */
  @Override
  public final void reset() 
  {
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor#visitBranch(jp.or.solnonia.common.util.treemodel.interfaces.TWMNode, jp.or.solnonia.common.util.treemodel.NodeWalker)
   */
  @Override
  public final void visitBranch(TWMNode node, NodeWalker walker)
  {
    // File links are converted on every branch node, virtual or not.
    DataDirNode.convertFileLinks(node, this.oldRootPath, this.newRootPath);
    // Only non-virtual nodes have their text passed through HtmlLinkConverter.
    if (!DataDirNode.isVirtualNode(node)) {
      String oldText = node.getText();
      String newText = HtmlLinkConverter.convertLinks(oldText, this.oldRootPath, this.newRootPath);
      // A null result leaves the node's text unchanged.
      if (newText != null) {
        node.setText(newText);
      }
    }
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor#visitLeaf(jp.or.solnonia.common.util.treemodel.interfaces.TWMNode, jp.or.solnonia.common.util.treemodel.NodeWalker)
   */
  @Override
  public final void visitLeaf(TWMNode node, NodeWalker walker)
  {
    // nop.
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor#visit(jp.or.solnonia.common.util.treemodel.interfaces.TWMNode)
   */
  @Override
  public final void visit(TWMNode node) 
  {
    // nop.
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor#setData(java.lang.Object)
   */
  @Override
  public final void setData(Object context)
  {
    // nop.
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor#getData()
   */
  @Override
  public final Object getData()
  {
    // No data is collected, so this returns null.
    return null;
  }
}
