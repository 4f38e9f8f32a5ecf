/*
 * Keeps a master JMenu of Swing actions plus a registry of them keyed by name, and copies that
 * menu tree into a menu bar or popup menu on demand. Subclasses fill the master menu in
 * buildActions through addAction or registerAction, and callers then use populateMenu or
 * rebuildMenu to clone it into a target. refresh lets subclasses update action state. While
 * copying, each action stores under its "ownerComponents" value a map from owner component to the
 * item made for that owner, so a repeat copy for the same owner reuses the item instead of
 * building a new one. setOwnersSelected later walks that map to set the check state of every
 * recorded item.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * 「編集」「表示」などプルダウンメニュー、及び右クリックによるポップアップメニューの項目に
 * 対するアクションを定義するための抽象基底クラスです。
 * 下位クラスは buildActions() を実装して独自のアクションを登録できます。
 */
public abstract class ActionMenuBase {

    /** メニューの操作対象となる TreeView の参照 */
    protected TreeViewPanel treeView = null;

    /** この機能を提供するメニュー */
    protected JMenu menu = null;

    /** この機能が提供するアクションの集合 (<String:actionName, Action:actionInstance>) */
    private Map actionMap = null;


    /** コンストラクタ。展開先のコンポーネントを指定します。 */
    public ActionMenuBase(TreeViewPanel treeView) {
        super();
        // reset runs before treeView is assigned, so menu and actionMap exist before any subclass
        // code can call addAction. A second reset in a subclass constructor only empties them
        // again.
        reset();
        this.treeView = treeView;
    }

    /** コンストラクタ。 */
    public ActionMenuBase() {
        super();
        reset();
    }

    /** 全てのアクションをクリアにします。 */
    public void reset() {
        // Existing containers are emptied rather than replaced, so references held elsewhere to
        // menu stay valid after a reset.
        if (menu == null)
            menu = new JMenu();
        else
            menu.removeAll();
        
        if (actionMap == null)
            actionMap = new LinkedHashMap();
        else
            actionMap.clear();
    }

    /**
     * 下位クラスで実装する、アクションの定義、及びメニュー項目の紐付けを行うメソッド。
     */
    public abstract void buildActions();

    /**
     * 下位クラスで実装する、オブジェクトの状態に従ってアクションの状態を更新するメソッド。
     */
    public abstract void refresh(JComponent sender);

    /**
     * 指定したアクションをメニューに追加し、アクションに関する情報を
     * アクションのリストに登録します。
     */
    public final void addAction(Action a) {
        // The action goes into the master menu that populateMenu copies from, and registerAction
        // also makes it reachable through findAction.
        menu.add(a);
        registerAction(a);
    }

    /**
     * アクションを呼び出しやすくするために、
     * 各アクションを actionName をキーとしてこのクラスのハッシュマップに格納します。
     */
    public final void registerAction(Action a) {
        if (a == null) return;
        // The registry key is the action's "actionName" value. An action without one is not
        // registered, and a second action with the same name replaces the first.
        String name = (String) a.getValue("actionName");
        if (name != null)
            actionMap.put(name, a);
    }

    /**
     * actionName(String)を指定して、アクションの参照を取得します。
     */
    public final Action findAction(String name) {
        // An unknown name returns null, and the caller receives that null as is.
        Action found = (Action) actionMap.get(name);
        if (found == null) {
            Logger.log("actionName=" + name
                    + " was not found!", 3);
        }
        
        Logger.log("actionName=" + name, 3);
        return found;
    }

    /**
     * 指定されたメニューパネルの内容を消去し、メニューを再構築します。
     *
     * @param pane           メニュー項目を格納するメニューパネル
     * @param menuStructure  メニュー項目の構造を表す文字列 (未使用)
     */
    public final void rebuildMenu(JComponent pane, String[] menuStructure) {
        if (pane == null) return;

        // Clearing first keeps items from an earlier build from being duplicated when the master
        // menu is copied again.
        pane.removeAll();
        populateMenu(pane);
    }

    /**
     * 指定されたメニューに、メニュー項目を詰め替えます。
     * 
     * @param target  メニュー項目を格納するパネル
     */
    public final void populateMenu(JComponent target) {
        if (target == null) return;
        
        // Any other component type is ignored, so nothing is copied into it.
        if (target instanceof JMenu || target instanceof JPopupMenu) {
            // Starting at level 0 keeps the master menu itself from becoming a submenu: its
            // children go straight into target, and target doubles as the owner key for item
            // reuse.
            copyMenuTree(menu, target, 0, target);
        }
    }

    /**
     * 指定された src ツリーに含まれる要素を、再帰的に target にコピーします。
     * 
     * @param src 元 (または元の元) のメニューコンポーネント
     * @param target コピー先のメニューコンポーネント
     * @param level 再帰の深さ
     * @param actionOwner アクションのオーナー ({@link JComponent})
     */
    private void copyMenuTree(Component src, Component target,
            int level, JComponent actionOwner) {
        // The copy is recursive. A JMenu source becomes a new submenu (except at level 0), a
        // JMenuItem becomes an item bound to the same action, and a JSeparator becomes a new
        // separator. Anything else is dropped.
        boolean isSrcMenu = src instanceof JMenu;
        boolean isTargetMenu = target instanceof JMenu;
        boolean isTargetPopup = target instanceof JPopupMenu;
        if (isSrcMenu) {
            JMenu srcMenu = (JMenu) src;
            Component[] ch = srcMenu.getMenuComponents();
            JMenu childMenu = new JMenu();
            childMenu.setText(srcMenu.getText());
            if (isTargetMenu) {
                JMenu targetMenu = (JMenu) target;
                // At level 0 childMenu is built but never attached, and children go directly into
                // target. Deeper down the submenu is attached and its children go into it, so a
                // master menu holding submenu X with item Y yields target > X > Y.
                if (level != 0)
                    targetMenu.add(childMenu);
            }
            else if (isTargetPopup) {
                JPopupMenu targetPopup = (JPopupMenu) target;
                if (level != 0)
                    targetPopup.add(childMenu);
            }
            
            for (Component ch_ : ch) {
                if (level == 0)
                    copyMenuTree(ch_, target, level + 1, actionOwner);
                else
                    copyMenuTree(ch_, childMenu, level + 1, actionOwner);
            }
            return;
        }

        // もしメニュー項目であれば...
        boolean isMenuItem = src instanceof JMenuItem;
        // JCheckBoxMenuItem extends JMenuItem, so isMenuItem already covers check boxes;
        // isCheckBox only selects the check-box path below.
        boolean isCheckBox = src instanceof JCheckBoxMenuItem;
        if (isMenuItem || isCheckBox) {
            JMenuItem srcItem = (JMenuItem) src;
            // An item without an action adds nothing, since both creation paths below require one.
            Action action = srcItem.getAction();
            
            JCheckBoxMenuItem copyCb = null;
            if (isCheckBox && action != null) {
                JCheckBoxMenuItem srcCb = (JCheckBoxMenuItem) src;
                // The lookup is keyed by owner component, so each owner gets at most one check-box
                // item per action, and later copies for that owner add the same instance.
                copyCb = (JCheckBoxMenuItem)
                         findOwnerItem(actionOwner, (AbstractAction) action);
                
                // 存在しない場合は新規作成し、オーナーオブジェクトと
                // この新しい項目を対応づけて登録しておく。
                // これ以降、同じアクションへのアクセスは、この項目経由で行う。
                if (copyCb == null) {
                    // Building the item from the action ties its enabled state and behavior to it.
                    // Text and icon are then copied from the source item.
                    copyCb = new JCheckBoxMenuItem(action);
                    copyCb.setText(srcCb.getText());
                    copyCb.setIcon(srcCb.getIcon());
                    
                    addOwnerItem(actionOwner, copyCb, (AbstractAction) action);
                }
            }
            
            if (action != null) {
                if (isTargetMenu) { // メニューバーに登録する場合
                    JMenu targetMenu = (JMenu) target;
                    // (チェックボックスの場合)
                    if (copyCb != null) {
                        targetMenu.add(copyCb);
                    }
                    
                    // (チェックボックスでない場合)
                    else {
                        // This uses the same owner-keyed cache as the check-box path. Swing
                        // removes a component from its old parent when it is added elsewhere, so a
                        // cached item shows in only one container at a time.
                        JMenuItem copyMi = (JMenuItem)
                                findOwnerItem(actionOwner, (AbstractAction) action);

                        if (copyMi == null) {
                            copyMi = new JMenuItem(action);
                            copyMi.setIcon(srcItem.getIcon());
                            targetMenu.add(copyMi);
                            
                            addOwnerItem(actionOwner, copyMi, (AbstractAction) action);
                        }
                        else {
                            targetMenu.add(copyMi);
                        }
                    }
                }
                
                else if (isTargetPopup) { // ポップアップメニューの場合
                    JPopupMenu targetPopup = (JPopupMenu) target;
                    // チェックボックス以外の項目の場合
                    if (copyCb == null) {
                        // ポップアップ対象について既に登録済かどうか調べる。

                        JMenuItem childPopupMenu = (JMenuItem)
                                findOwnerItem(actionOwner, (AbstractAction) action);
                        
                        // まだ登録されていなければ通常通り作成する処理
                        if (childPopupMenu == null) {
                            // 普通の項目の場合
                            JMenuItem childPopupItem =
                                new JMenuItem(action);
                            childPopupItem.setIcon(srcItem.getIcon());
                            targetPopup.add(childPopupItem);
                            
                            // ポップアップメニュー内に登録した項目への参照を
                            // アクションのオーナー対応表に格納する。
                            addOwnerItem(actionOwner, childPopupItem, (AbstractAction) action);
                        }
                        // 既に登録済みの場合はそれを呼び出す
                        else {
                            // Re-adding the cached item avoids a second item bound to the same
                            // action for this owner.
                            targetPopup.add(childPopupMenu);
                            Logger.log("### Hit Cashed object. (" +
                                action.getValue("actionName") + ")", 1);
                        }
                    }
                    // チェックボックスの項目の場合
                    else {
                        targetPopup.add(copyCb);
                    }
                }
            }
        }

        else if (src instanceof JSeparator) {
            // A fresh separator is created because a Swing component can have only one parent.
            if (target instanceof JComponent) {
                ((JComponent) target).add(new JSeparator());
            }
        }
    }

    /**
     * 指定されたアクションに対して、新しい項目への参照が関連づけられているかどうかを取得します。
     */
    private static JComponent findOwnerItem(JComponent sender,
            AbstractAction aA) {
        if (aA == null || sender == null) return null;

        // The owner map lives in the action's own key/value store, so it is shared by every
        // ActionMenuBase that copies the same action.
        Map senderMap = (Map) aA.getValue("ownerComponents");
        if (senderMap == null) return null;

        JComponent newItem = (JComponent) senderMap.get(sender);
        return newItem;
    }

    /**
     * 指定された sender から newItem への関連を追加します。
     * またそれは sender を key とするマップの形で action に紐付けられます。
     *
     * @param sender    呼び出し元のコンポーネント。key に利用されます。
     * @param newItem   新しく追加されたメニューコンポーネント
     * @param action    発火の原因となる参照アクション
     */
    private static void addOwnerItem(JComponent sender, JComponent newItem, AbstractAction action) {
        if (action == null) return;
        
        Map senderMap = (Map) action.getValue("ownerComponents");
        if (senderMap == null) {
            senderMap = new LinkedHashMap();
            action.putValue("ownerComponents", senderMap);
        }
        
        // A later item for the same owner overwrites the earlier entry.
        senderMap.put(sender, newItem);
    }

    /**
     * アクションに関連づけられている全ての項目の参照を取得します。
     */
    private static Set getOwnerItems(AbstractAction action) {
        if (action == null) return null;

        Map senderMap = (Map) action.getValue("ownerComponents");
        if (senderMap == null) return null;

        Collection values = senderMap.values();
        // Copying into a LinkedHashSet keeps insertion order and drops an item recorded under more
        // than one owner.
        Set items = new LinkedHashSet();
        for (Iterator iter = values.iterator(); iter.hasNext();)
            items.add(iter.next());
        return items;
    }

    /**
     * 指定したアクションを呼び出す項目のうち、JCheckBoxMenuItemに対して
     * 一様に選択状態を設定します。
     */
    public static void setOwnersSelected(AbstractAction action, boolean b) {
        if (action == null) return;
        
        // An action that has never been copied into any owner has no recorded items, so the method
        // logs and returns.
        Set items = getOwnerItems(action);
        if (items == null) {
            Logger.log("Specified action owners not found.", 1);
            return;
        }
        // Every recorded item gets the same selection state, keeping the menu bar and popup copies
        // in step.
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            JComponent ch = (JComponent) iter.next();
            JCheckBoxMenuItem cmi = null;
            if ((cmi = (JCheckBoxMenuItem) ch) != null)
                cmi.setSelected(b);
        }
    }
}
