/*
 * Undo command for EditMenu2. Each run calls undo on the owner's tree view history, reading
 * treeView at that moment, so the owner must have been given a view.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 元に戻す操作のアクション。
 */
final class UndoAction extends AbstractAction {
  /** シリアルバージョンID */
  private static final long serialVersionUID = -1919585384681252703L;

  /** 所有者 */
  private EditMenu2 owner = null;
  
  /**
   * 初期化を行う。
   * 
   * @param owner1 所有者
   * @param name 名前
   */
  UndoAction(EditMenu2 owner1, String name) {
    super(name);
    this.owner = owner1;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(ActionEvent e) {
    owner.treeView.getHistory().undo();
    
  }
}
