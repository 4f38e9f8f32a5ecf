/*
 * Pastes a branch held as the view's popup element, or failing that the clipboard text as a new
 * node, under a chosen parent, and can undo and redo the paste. The first execute goes through
 * pasteAt, which records the pasted node and its new parent in pasteTarget. undo removes that node
 * from the Main binding. A later execute sees both fields set and appends the same node again
 * instead of pasting anew. Before a branch is pasted, relative links in its nodes can be rewritten
 * with RelativeLinkConverter, from the directory of the view's element label to that of the bound
 * file.
 */
package jp.or.solnonia.common.util.edit.action;

import jp.or.solnonia.common.exception.TreeWalkException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TreeDropTarget;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeWalker;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ノード、またはクリップボードのテキストをペーストするアクション.<br>
 */
public final class PasteNodeAction extends EditCommand
{
  /** 貼り付け先情報 */
  private CommandTarget pasteTarget;

  /**
   * コンストラクタ
   */
  public PasteNodeAction()
  {
    // The holder exists from construction, so execute and undo only need to check its origin and
    // anchor.
    this.pasteTarget = new CommandTarget();
  }  
  
  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#execute(boolean)
   */
  @Override
  public final boolean execute(boolean executeMode)
  {
    // Run again after undo (redo), the pasted branch goes back under its parent: the copied node
    // itself is pasted only once.
    if (this.pasteTarget.origin != null && this.pasteTarget.anchor != null) {
      boolean done = TreeOperations.appendChild(this.pasteTarget.anchor, this.pasteTarget.origin, this.panel.getBinding("Main"));
      this.view.paintMap(null);
      return done;
    }
    // First run: paste at the given target, or where pasteAt decides when target is null.
    return this.pasteAt(this.target);
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#undo()
   */
  @Override
  public final boolean undo() 
  {
    // 貼り付けたブランチを削除
    TWMUIViewTreeElemIntf source = this.pasteTarget.origin;
    TreeViewElement anchor = (TreeViewElement)this.pasteTarget.anchor;
    // Nothing has been pasted, so there is nothing to remove.
    if (source == null || anchor == null) {
      return false;
    }
    try {
      // pasteTarget is left as is, so executing again appends the same branch back. Any exception
      // is printed and undo reports false.
      return TreeOperations.removeNode(source, this.panel.getBinding("Main"));
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#getName()
   */
  @Override
  public final String getName()
  {
    return "ペースト";
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#getId()
   */
  @Override
  public final String getId()
  {
    return "pasteNode";
  }
  
  /**
   * 指定ノードにペーストします.<br>
   *  
   * @param targetNode ペースト先ノード
   * @return 成功時はtrue.
   */
  private boolean pasteAt(TWMUIViewTreeElemIntf targetNode)
  {
    // The parent is chosen in this order: an explicit target, then the focused element, then the
    // root of the Main view. With none of them the paste fails.
    TWMUIViewTreeElemIntf parentNode = this.view.getFocusedElement();
    String orgPath = this.view.getElementLabel();
    String dstPath = this.view.getBindedFilePath();
    
    // 貼り付け先の決定
    if (targetNode != null) {  // 明示的に指定されている場合
      parentNode = targetNode;
    }
    if (parentNode == null) {
      // 貼り付け先がない場合はルートノードに貼り付け
      parentNode = this.view.getView("Main").getElem();
      if (parentNode == null) {
        return false;
      }
    }
    
    if (!TreeOperations.isAccessible(parentNode)) {
      return false;
    }

    // PasteするTreeViewElem
    TWMNode logicalParentNode = (TWMNode)parentNode.getUserObject();
    AppEnvironment.logDebug("paste target :" +  logicalParentNode.getName(), 1);
    String clipText = SwingDialogUtil.getClipboardText();
    // The directories come from the view's element label and from the bound file path. An empty
    // parent path is replaced with FileHelper.getParentDirectory().
    String orgDir = FileHelper.getParentPath(this.view.getElementLabel());
    String newDir = FileHelper.getParentPath(this.view.getBindedFilePath());
    if (orgDir != null && orgDir.equals("")) {
      orgDir = FileHelper.getParentDirectory();
    }
    if (newDir != null && newDir.equals("")) {
      newDir = FileHelper.getParentDirectory();
    }
    AppEnvironment.logDebug("org=" + orgDir + ", new=" + newDir, 1);
    // A folded parent cannot receive a paste.
    if (parentNode.isFolded()) {
      AppEnvironment.logDebug("/ リーフのペーストは未サポート.(" + logicalParentNode.getName() + ")", 1);
      return false;
      
    } else {
      // フォルダ、もしくはルートノードへの貼り付け可能
      TWMUIViewTreeElemIntf srcViewNode = this.view.getPopupElement();
      if (srcViewNode != null) {
        // ツリーのペースト
        if (orgPath != null && FileHelper.fileExists(orgDir) && FileHelper.fileExists(newDir)) {
          AppEnvironment.logDebug("Convert relative links...", 1);
          NodeWalker nw = new NodeWalker();
          try {
            nw.walk((TWMNode)srcViewNode.getUserObject(), new RelativeLinkConverter(orgDir, newDir));
          } catch (TreeWalkException e) {
            e.printStackTrace();
          }
        }
        TreeViewElement newParent = (TreeViewElement)parentNode;
        // On failure pasteTarget is not updated, so undo stays as it was.
        if (!TreeOperations.appendChild(newParent, srcViewNode, this.panel.getBinding("Main"))) {
          return false;
        }
        this.pasteTarget.setOrigin(srcViewNode);
        this.pasteTarget.setAnchor(newParent);
        // The copied node (pasted once only), pending name and any open window are cleared before
        // the tree is refreshed.
        this.resetSelection();
        AppEnvironment.logDebug("/ ノードのペースト.(" + logicalParentNode.getName() + ")", 1);
        this.view.setModified(true);
        // Paste is disabled right after pasting, in step with the cleared popup element.
        this.view.setActionEnabled("paste", false);
        this.view.paintMap(null);
        this.view.repaint();
        this.view.selectElem(srcViewNode);
        this.view.moveElem(srcViewNode, 4000);
        return true;
        
      } else if (clipText != null) {
        // クリップボードからペースト
        AppEnvironment.logDebug("paste from clipboard (text)", 1);
        TreeViewElement newParent = (TreeViewElement)parentNode;  // 新ノードのペースト先ノード(このノードにぶら下がる)
        
        // テキストからノードを生成
        DataDirNode backupNode = new DataDirNode("");
        // The clipboard text becomes the text of a new node with an empty name. Text starting with
        // http is also set as its URL link, and a title fetch is started for it.
        backupNode.setText(clipText);
        if (clipText.startsWith("http")) {
          // URLだった場合
          DataDirNode.setUrlLink(backupNode, clipText);
          TreeDropTarget.startTitleFetch(backupNode, clipText);
        }
        // A view element is built for the new node before it is attached under the parent.
        TreeViewElement cloneTop = TreeOperations.createViewTree(backupNode);
        TreeOperations.appendChild(newParent, cloneTop, this.panel.getBinding("Main"));
        this.pasteTarget.setOrigin(cloneTop);
        this.pasteTarget.setAnchor(newParent);
        this.resetSelection();
        AppEnvironment.logDebug("/ クリップボードテキストのペースト.(" + logicalParentNode.getName() + ")", 1);
        this.view.setModified(true);
        this.view.setActionEnabled("paste", false);
        this.view.paintMap(null);
        this.view.repaint();
        this.view.selectElem(cloneTop);
        this.view.moveElem(cloneTop, 4000);
        return true;
        
      } else {
        // 失敗
        return false;
      }
    }
  }
  
  /**
   * 選択状態をクリアします.
   */
  private void resetSelection()
  {
    // The element label is cleared as well, so the next pasteAt has no label and skips link
    // conversion.
    this.view.setPopupElement(null);
    this.view.setElementLabel(null);
    // An open window callback, if any, is closed.
    TWMUIWindowIntf win = this.view.getWindowCallback();
    if (win != null) {
      win.close();
    }
  }
  
}
