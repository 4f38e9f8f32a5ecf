/*
 * Swing action that, when the view reports hasFocusOrPaste, dispatches deleteAllChildNode for the
 * focused node through the view's command dispatcher; the view and its focus are read at click
 * time, not at construction.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 選択中の子供ノードを一括削除するアクション。
 * 
 *
 */
final class DeleteAllChildrenAction extends AbstractAction
{
    // Field.
    private static final long serialVersionUID = 473946146736213983L;

    /** 参照 */
    private TreeViewActions ta;

    /**
     * Constructer.
     *
     * @param owner TreeViewActions
     * @param shortcutKeyName ショートカットキー名
     */
    DeleteAllChildrenAction(final TreeViewActions owner, final String shortcutKeyName)
    {

        // AbstractAction(String) makes the shortcut key name the action's NAME, which menus and
        // buttons display.
        super(shortcutKeyName);

        ta = owner;
    }

    /**
     * Push 'Delete All Children' menu.
     */
    @Override
    public final void actionPerformed(final ActionEvent ae) {

        // 実行できない状態なら何もしない。
        if(!ta.view.hasFocusOrPaste()){return;}

        // フォーカス中ノードの子ノード削除を要求する。
        ta.view.getCommandDispatcher().dispatch("deleteAllChildNode", ta.view.focusedNode, null, true);

    }
}
