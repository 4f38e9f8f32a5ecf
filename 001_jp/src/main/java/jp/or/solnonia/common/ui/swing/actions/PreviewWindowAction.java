/*
 * Toggles the tree view's preview window: each call hides it if visible and shows it otherwise,
 * acting through the owning WindowMenuActions' treeView.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 縮小プレビューウインドウの表示・非表示を切り替えるアクションを定義するクラスです。
 *<br>
 * このクラスは jp.or.solnonia.common.ui.swing.actions 内でのみ供され、
 * 外部では利用されません。
 */
final class PreviewWindowAction extends AbstractAction {
    private static final long serialVersionUID = -260489633226723445L;

    /** このアクションの所有者(生成元) */
    private WindowMenuActions owner;

    /**
     * コンストラクタ。
     */
    PreviewWindowAction(WindowMenuActions exclusiveOwner, String label) {
        super(label);
        owner = exclusiveOwner;
    }
    
    /** アクションの実行内容 */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Visibility is read fresh from the tree view on each call, not from the menu item's check
        // mark.
        if (owner.treeView.isPreviewVisible())
            owner.treeView.hidePreviewWindow();
        else
            owner.treeView.showPreviewWindow();
    }
}
