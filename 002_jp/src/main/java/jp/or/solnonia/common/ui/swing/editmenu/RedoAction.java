package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * やり直し操作のアクション（処理は行わない）。
 */
final class RedoAction extends AbstractAction {
  /** シリアルバージョンID */
  private static final long serialVersionUID = -968085043330444123L;

  /** 所有者 */
  private EditMenu2 owner = null;
  
  /**
   * 初期化を行う。
   * 
   * @param owner1 所有者
   * @param name 名前
   */
  RedoAction(EditMenu2 owner1, String name) {
    // This is reached only through the redo key binding in EditMenu2, and firing it changes
    // nothing.
    super(name);
    this.owner = owner1;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(ActionEvent e) {
  }
}
