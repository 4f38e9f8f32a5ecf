/*
 * Holds named ActionMenu instances in insertion order for one tree view component and answers
 * action lookups across all of them. Subclasses register their menus with putMenu inside populate,
 * which the constructor calls.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 * Action型メニュー登録・管理クラス。
 */
public abstract class MenuRegistry {
    /** メニュー・レジストリ */
    private Map menus = null;

    /** 対象コンポーネント */
    protected TWMTreeViewComponent component = null;

    public MenuRegistry(TWMTreeViewComponent target) {
        component = target;
        // The map is created before populate runs so that putMenu calls made from populate have
        // somewhere to go. populate is called from this constructor, before any subclass field
        // initializers have run, so an override cannot rely on its own instance fields yet.
        if (menus == null) {
            menus = new LinkedHashMap();
        } else {
            menus.clear();
        }

        populate();
    }

    /**
     * メニュー取得
     * @param menuName 取得したいメニューの名前。
     * @return 指定メニューを返す。ただし、指定メニュが存在しない場合はnull。
     */
    public final ActionMenu getMenu(String menuName) {
        return (ActionMenu) menus.get(menuName);
    }

    /**
     * メニュー登録
     * @param menuName メニュー名
     * @param menu 登録したいメニュー
     */
    public final void putMenu(String menuName, ActionMenu menu) {
        menus.put(menuName, menu);
    }

    /**
     * メニューの構築
     */
    public abstract void populate();

    /**
     * アクション ID で登録済みのアクションを検索します。
     * @param actionName 検索するアクション ID。
     * @return 該当するものがあれば、その Action。なければ null。
     */
    public final Action findAction(String actionName) {
        // Menus are searched in registration order, and the first match wins, so a name present in
        // two menus resolves to the earlier menu's action; the result is null when no menu has it.
        for (Iterator it = menus.entrySet().iterator(); it.hasNext();) {
            Map.Entry pairs = (Map.Entry) it.next();

            ActionMenu menu = (ActionMenu) pairs.getValue();
            Action a = menu.findAction(actionName);
            if (a != null) {
                return a;
            }
        }

        return null;
    }

}
