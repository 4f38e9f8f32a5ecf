/*
 * Edit menu whose undo and redo actions work on the tree view's history. buildActions puts only
 * the undo action into the template menu. Both actions get Z and Y shortcuts with the screen mask
 * key, set as accelerators and registered on treeView for the whole focused window. updateState
 * enables undo from the history's canUndo.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;

/**
 * 編集メニューを提供する。
 */
public final class EditMenu2 extends BaseMenu {

  /** 編集メニューノード */
  private LangEntry editMenu = AppEnvironment.getUiSettings()
      .getMessages().getEntry("/Main/Desktop/MenuBar/Edit");

  /**
   * 初期化を行う。
   * 
   * @param treeView
   *          ビューオブジェクト
   */
  public EditMenu2(TreeView treeView) {
    super(treeView);
  }

  /**
   * 初期化を行う。
   */
  public EditMenu2() {
    super();
    // reset runs again after the superclass constructor already ran it, which only empties what
    // was just created.
    reset();
  }

  /** {@inheritDoc} */
  @Override
  public final void buildActions() {
    Action undoAction = new UndoAction(this,
        editMenu.localize("元に戻す", "Undo"));
    undoAction.putValue("actionName", "undoAction");

    addAction(undoAction);

    Action redoAction = new RedoAction(this, "やり直し");
    redoAction.putValue("actionName", "redoAction");

    undoAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(
        KeyEvent.VK_Z, AppEnvironment.getScreenMaskKey()));
    redoAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(
        KeyEvent.VK_Y, AppEnvironment.getScreenMaskKey()));

    treeView.registerKeyboardAction(undoAction,KeyStroke.getKeyStroke(
        KeyEvent.VK_Z, AppEnvironment.getScreenMaskKey()),JComponent.WHEN_IN_FOCUSED_WINDOW);

    treeView.registerKeyboardAction(redoAction,KeyStroke.getKeyStroke(
        KeyEvent.VK_Y, AppEnvironment.getScreenMaskKey()),JComponent.WHEN_IN_FOCUSED_WINDOW);

  }

  /** {@inheritDoc} */
  @Override
  public final void updateState(JComponent ownerCompo) {
    
    Action action = getAction2("undoAction");
    // getAction2 returns null until buildActions has registered "undoAction", so buildActions must
    // run before updateState.
    action.setEnabled(treeView.getHistory().canUndo());
  }
}
