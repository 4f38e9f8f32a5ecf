/*
 * Defines the Edit menu's undo and redo actions for a tree view and keeps undo enabled according
 * to the tree view's edit controller. buildActions names both actions, gives them menu-shortcut
 * accelerators on Z and Y, and binds the same keystrokes on treeView for its whole window. refresh
 * then finds undo by name and updates it.
 */
package jp.or.solnonia.common.ui.swing.actions;

import javax.swing.Action;
import javax.swing.JComponent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * 「編集」メニュー(および同等の右クリックメニュー)に表示するアクションを定義するクラスです。
 */
public final class EditMenuActions extends ActionMenuBase {
    /** メニューの文字列 */
    private MessageBundle messages
        = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Edit");

    /**
     * コンストラクタ。
     * @param treeViewPanel このアクションの操作対象となるツリービュー
     */
    public EditMenuActions(TreeViewPanel treeViewPanel) {
        // treeView must be non-null before buildActions runs, because that method registers key
        // bindings on it.
        super(treeViewPanel);
    }

    public EditMenuActions() {
        // This constructor leaves treeView null, and both buildActions and refresh dereference it.
        super();
        reset();
    }

    /**
     * アクションの定義と、メニュー項目の組み立てを行います。
     */
    @Override
    public final void buildActions() {
        // 元に戻す(undo)
        Action uA = new UndoAction(this, messages.getString("元に戻す", "Undo"));
        // The name must be set before addAction, which registers the action by it, and refresh
        // looks undo up by the same name.
        uA.putValue("actionName", "undoAction");
        addAction(uA);

        // やり直し(redo)
        Action rA = new RedoAction(this, "やり直し");
        rA.putValue("actionName", "redoAction");

        // 入力の監視とアクティベーション
        uA.putValue(javax.swing.Action.ACCELERATOR_KEY,
                javax.swing.KeyStroke.getKeyStroke(
                        java.awt.event.KeyEvent.VK_Z,
                        jp.or.solnonia.common.core.Logger.getMenuShortcutKeyMask()));

        rA.putValue(javax.swing.Action.ACCELERATOR_KEY,
                javax.swing.KeyStroke.getKeyStroke(
                        java.awt.event.KeyEvent.VK_Y,
                        jp.or.solnonia.common.core.Logger.getMenuShortcutKeyMask()));

        // WHEN_IN_FOCUSED_WINDOW fires the action while any component in treeView's window has
        // focus, not only treeView itself.
        treeView.registerKeyboardAction(
                uA,
                javax.swing.KeyStroke.getKeyStroke(
                        java.awt.event.KeyEvent.VK_Z,
                        jp.or.solnonia.common.core.Logger.getMenuShortcutKeyMask()),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        treeView.registerKeyboardAction(
                rA,
                javax.swing.KeyStroke.getKeyStroke(
                        java.awt.event.KeyEvent.VK_Y,
                        jp.or.solnonia.common.core.Logger.getMenuShortcutKeyMask()),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * 既に登録されているアクションを、ツリービューの編集状態に合わせて
     * enable/disable します。
     *
     * @param sender  呼び出し元のコンポーネント(未使用)
     */
    @Override
    public final void refresh(JComponent sender) {
        Action editAction
            = findAction("undoAction");

        // Undo is enabled exactly when the edit controller reports something to undo.
        editAction.setEnabled(
                treeView.getEditController().canUndo());
    }
}
