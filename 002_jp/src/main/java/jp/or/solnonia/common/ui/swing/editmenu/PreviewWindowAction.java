/*
 * Toggles the tree view's preview pane. Each run reads isPreviewShown and does the opposite,
 * ignoring the menu item's own check state. WindowMenu.updateState later brings the check marks
 * back in line.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 縮小プレビューの表示を切り替えるアクション。
 */
final class PreviewWindowAction extends AbstractAction {
  /** シリアルバージョンID */
  private static final long serialVersionUID = -260489633226723445L;

  /** アクションの所有者 */
  private WindowMenu owner = null;

  /**
   * 初期化を行う。
   * 
   * @param owner1
   *          所有者のメニュー
   * @param name
   *          対象を表す名前
   */
  PreviewWindowAction(WindowMenu owner1, String name) {
    super(name);
    this.owner = owner1;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(ActionEvent e) {
    if (owner.treeView.isPreviewShown() == true) {
      owner.treeView.hidePreview();
    } else {
      owner.treeView.showPreview();
    }
  }
}
