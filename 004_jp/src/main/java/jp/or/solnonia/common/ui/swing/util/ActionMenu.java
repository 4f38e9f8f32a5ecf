/*
 * Keeps a source JMenu of Swing actions and a registry that maps each action's "actionName"
 * property to the action, and copies that tree into real JMenu or JPopupMenu containers on
 * request. Subclasses fill the source menu in populate, usually through addAction, and update
 * enabled or selected states in refresh. buildMenu and rebuildMenu walk the source tree
 * recursively and create new items in the target container. Each menu item built for an action is
 * cached on that action under "ownerComponents", keyed by the root container. Later builds into
 * the same container reuse it, and setSelectedForOwners can reach every copy of an action at once.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.Component;
import java.util.Collection;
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 * Actions を利用するメニュー。
 */
public abstract class ActionMenu {

    /** 対象コンポーネント */
    protected TWMTreeViewComponent component = null;

    /** メニュー本体 */
    protected JMenu menu = null;

    /**
     * Action レジストリ作成。
     * Key-Value pair (ID-Action) 。
     */
    private Map actions = null;

    /**
     * コンストラクタ
     * @param target 対象コンポーネント
     */
    public ActionMenu(TWMTreeViewComponent target) {

        // Creates the empty source JMenu and the insertion-ordered registry so that addAction and
        // registerAction have somewhere to write; reset does not touch component, which is
        // assigned afterwards.
        reset();

        component = target;

    }

    /**
     * Leaves component null, so a subclass whose populate or refresh dereferences component needs
     * component set before those run.
     */
    public ActionMenu() {
        super();

        reset();
    }

    /**
     * 内部のメニュー ツリーをまるごとリセットします。<br>
     * リセット対象は {@code menu} のみ。加えて、アクションレジストリも
     * クリアされます。
     */
    public void reset() {

        // Reuses the existing JMenu instance when there is one, so references already handed out
        // stay valid and only its children are dropped.
        if (menu == null) {
            menu = new JMenu();
        } else {
            menu.removeAll();
        }

        // Clearing the registry leaves alone the ownerComponents caches stored on the actions
        // themselves.
        if (actions == null) {
            actions = new LinkedHashMap();
        } else {
            actions.clear();
        }

    }

    /**
     * 表示するテキストなど、メニュー全体の表面的なところを構築します。
     */
    public abstract void populate();

    /**
     * メニューの有効／無効などを最新に更新します。
     *
     * @param target 対象コンポーネント
     */
    public abstract void refresh(JComponent target);

    /**
     * メニューアイテムの追加とアクションレジストリの登録を同時に行う便利メソッドです。
     * @param action メニューに追加し、{@code registerAction()} に適用する Action
     */
    public final void addAction(Action action) {
        // The item goes into the source menu even when the action has no actionName;
        // registerAction then skips it, and findAction cannot return it.
        menu.add(action);
        registerAction(action);
    }

    /**
     * アクションレジストリに Action を登録します。
     * @param action Action
     */
    public final void registerAction(Action action) {
        if (null == action)
            return;

        // The registry key is the action's "actionName" property, which must hold a String or the
        // cast fails. A second action with the same name replaces the first but keeps the first
        // one's position in the ordered map.
        String actionName = (String) action.getValue("actionName");
        if (actionName != null) {
            actions.put(actionName, action);
        }
    }

    /**
     * アクション ID で登録済みのアクションを検索します。
     * @param actionName 検索するアクション ID
     * @return 該当するものがあれば、その Action。なければ null。
     */
    public final Action findAction(String actionName) {

        // A null or unknown name yields null, and MenuRegistry.findAction relies on that null to
        // move on to the next menu.
        Action a = (Action) actions.get(actionName);

        if (a == null) {
            AppEnvironment.logDebug("actionName=" + actionName + " was not found!", 3);
        }

        AppEnvironment.logDebug("actionName=" + actionName, 3);
        return a;
    }

    /**
     * 渡された JComponent に、自身のメニューツリーを再実装します。既存の JComponent 内容は
     * {@code JComponent#removeAll()} を使って全削除されます。<br>
     * @param target これに、自身のメニューツリーを、独自に実装せよ。
     * @param excludeActionNames 未使用。
     */
    public final void rebuildMenu(JComponent target, String[] excludeActionNames) {
        // A null target is ignored; otherwise its current children are removed first because
        // buildMenu expects an empty container.
        if (target == null) return;

        target.removeAll();

        buildMenu(target);
    }

    /**
     * 渡された JComponent に、自身のメニューツリーを再実装します。<br>
     * 渡された JComponent より下に一切コンポーネントがないことが前提です。<br>
     * @param container メニューを載せるコンテナを渡す(JMenu or JPopupMenu)こと
     */
    public final void buildMenu(JComponent container) {
        if (container == null) {
            return;
        }

        // Only JMenu and JPopupMenu targets are filled, and any other container is left unchanged.
        // The source menu is passed at level 0, and the target acts both as the first destination
        // and as the cache key for reused items.
        if (container instanceof JMenu || container instanceof JPopupMenu) {
            copyMenuTree(menu, container, 0, container);
        }
    }

    /**
     * Copies one source component into targetMenu, recursing through submenus; nLevel is the depth
     * below the source root, and self is the root container under which built items are cached.
     * Example: a source menu holding item A, a separator and submenu S with item B produces, in a
     * popup target, A, a separator, then a new JMenu S that holds a copy of B.
     */
    @SuppressWarnings("unchecked")
    private void copyMenuTree(Component parentMenuItem, Component targetMenu, int nLevel, JComponent self) {
        boolean isJMenu = (parentMenuItem instanceof JMenu);
        boolean isTargetJMenu = (targetMenu instanceof JMenu);
        boolean isTargetJPopupMenu = (targetMenu instanceof JPopupMenu);

        /** コピー元メニュー */
        JMenu _mnParent = null;

        /** コピー中間結果メニュー */
        JMenu _mnTmp = null;

        // JMenu is a JMenuItem subclass, so submenus must be caught here, before the item branch.
        if (isJMenu) {

            /** コンポーネント型から、子コンポーネントを構築 */
            _mnParent = (JMenu) parentMenuItem;

            Component[] children = _mnParent.getMenuComponents();

            _mnTmp = new JMenu();

            // New submenus take the root container's font when it has one, so nested levels match
            // the top level.
            if (self.getFont() != null) {
                _mnTmp.setFont(self.getFont());
            }
            _mnTmp.setText(_mnParent.getText());

            // At level 0 the copy of the source root is never attached: the root's children go
            // straight into the target instead of under an extra submenu.
            if (isTargetJMenu) {
                JMenu m = (JMenu) targetMenu;
                if (nLevel != 0) {
                    m.add(_mnTmp);
                }
            } else if (isTargetJPopupMenu) {
                JPopupMenu p = (JPopupMenu) targetMenu;
                if (nLevel != 0) {
                    p.add(_mnTmp);
                }
            }

            /** 子コンポーネントに対し、再帰的ループ */
            for (Component child : children) {

                // 根からの呼び出しに限り、最上位メニューのすべて項目が
                // コピーされる
                if (nLevel == 0) {
                    copyMenuTree(child, targetMenu, nLevel + 1, self);
                } else {
                    copyMenuTree(child, _mnTmp, nLevel + 1, self);
                }
            }
        } else if (parentMenuItem instanceof JMenuItem || parentMenuItem instanceof JCheckBoxMenuItem) {
            // JCheckBoxMenuItem も JMenuItem なので、
            // 実際に種別を見て処理を変えなければいけない。
            JMenuItem orgMi = (JMenuItem) parentMenuItem;
            // Items without an action are skipped entirely. Those with one must be AbstractAction
            // instances, since every cache lookup below casts to that type.
            Action action = orgMi.getAction();
            JCheckBoxMenuItem cbm = null;

            // A check box item with an action gets one JCheckBoxMenuItem per root container. That
            // is the cached one if this container built it before; otherwise it is a new one with
            // the source's text and icon and the root's font, which is then cached.
            if (parentMenuItem instanceof JCheckBoxMenuItem && action != null) {
                JCheckBoxMenuItem sobj = (JCheckBoxMenuItem) parentMenuItem;

                cbm = (JCheckBoxMenuItem) findOwnerComponent(self, (AbstractAction) action);
                if (cbm == null) {
                    cbm = new JCheckBoxMenuItem(action);
                    cbm.setText(sobj.getText());
                    if (self.getFont() != null) {
                        cbm.setFont(self.getFont());
                    }
                    cbm.setIcon(sobj.getIcon());
                    putOwnerComponent(self, cbm, (AbstractAction) action);
                }
            }

            if (action != null) {
                if (isTargetJMenu) {
                    JMenu m = (JMenu) targetMenu;
                    if (null != cbm) {
                        m.add(cbm);
                    } else {
                        // すでにあるメニューをチェック
                        JMenuItem existMenuItem = (JMenuItem) findOwnerComponent(self, (AbstractAction) action);
                        // A plain item reuses this container's cached copy when one exists;
                        // otherwise a new JMenuItem is built from the action, given the source
                        // icon and the root font, added and cached.
                        if (existMenuItem == null) {
                            JMenuItem mi = new JMenuItem(action);
                            mi.setIcon(orgMi.getIcon());
                            if (self.getFont() != null) {
                                mi.setFont(self.getFont());
                            }
                            m.add(mi);
                            /** 子要素の所有者コンポーネントを登録する */
                            putOwnerComponent(self, mi, (AbstractAction) action);
                        } else {
                            m.add(existMenuItem);
                        }
                    }
                } else if (isTargetJPopupMenu) {
                    JPopupMenu p = (JPopupMenu) targetMenu;
                    if (null == cbm) {
                        // すでにあるメニューをチェック
                        JMenuItem existMenuItem = (JMenuItem) findOwnerComponent(self, (AbstractAction) action);
                        // On a cache hit the cached item is added, and the method returns after a
                        // debug log.
                        if (existMenuItem != null) {
                            p.add(existMenuItem);
                            AppEnvironment.logDebug("### Hit Cashed object. ("
                                    + action.getValue("actionName") + ")", 1);
                            return;
                        } else {
                            JMenuItem mi = new JMenuItem(action);
                            mi.setIcon(orgMi.getIcon());
                            // Popup targets take the popup's own font; here p is always the root
                            // container itself, because nested copies are JMenus, so this matches
                            // the root font used elsewhere.
                            if (p.getFont() != null) {
                                mi.setFont(p.getFont());
                            }
                            p.add(mi);
                            putOwnerComponent(self, mi, (AbstractAction) action);
                        }
                    } else {
                        p.add(cbm);
                    }
                }
            }
        } else if (parentMenuItem instanceof JSeparator && targetMenu instanceof JComponent) {
            ((JComponent) targetMenu).add(new JSeparator());
        }

    }

    /**
     * オーナーコンポーネントが関連するオーナーコンポーネントを返す.
     * @param parent 親コンポーネント
     * @param action 検索対象アクション。（メニュー、ボタン等の種類）
     * @return 指定されたコンポーネントに関連するオーナーが存在すればそのコンポーネントを返す。存在しなければnull。
     */
    private static JComponent findOwnerComponent(JComponent parent, AbstractAction action) {
        // Returns the item this action cached for the given root container; null when either
        // argument is null, the action never had an item built, or this container has no entry.
        if (action == null || parent == null) return null;

        Map m = (Map) action.getValue("ownerComponents");
        if (m == null) return null;

        return (JComponent) m.get(parent);
    }

    /**
     * オーナーコンポーネントから、コンポーネントへの対応表を構築する.
     * @param parent コンポーネント
     * @param target オーナーコンポーネント
     * @param action 種別 (メニューボタンなど)
     */
    private static void putOwnerComponent(JComponent parent, JComponent target, AbstractAction action) {
        // Creates the action's ownerComponents map on first use, an insertion-ordered map from
        // root container to item; a second put for the same container replaces the earlier item.
        if (action == null) return;

        Map m = (Map) action.getValue("ownerComponents");
        if (m == null) {
            m = new LinkedHashMap();

            action.putValue("ownerComponents", m);
        }

        m.put(parent, target);
    }

    /**
     * Actionオブジェクトに関連するEditorコンポーネントを返す.
     * @param action 取得対象
     * @return オーナーコンポーネントたち
     */
    private static Set getOwnerComponents(AbstractAction action) {
        // Returns null, not an empty set, when the action has never had an item built; otherwise
        // it returns the distinct cached items in the order their containers were first recorded.
        if (action == null) return null;

        Map m = (Map) action.getValue("ownerComponents");
        if (m == null) return null;
        Collection ownerCollection = m.values();

        Set ownerSet = new LinkedHashSet();
        for (Object o : ownerCollection) {
            ownerSet.add((JComponent) o);
        }
        return ownerSet;
    }

    /**
     * {@code getOwnerComponents(AbstractAction)} と、{@code ((JMenuItem))#setSelected(boolean)} を nullチェックで包んで
     * お得に実装しているユーティリティメソッドです。型がちゃんと合っていることは前提です。
     */
    public static void setSelectedForOwners(AbstractAction ac, boolean selected) {
        // A null action does nothing, and an action with no built items only produces a debug log.
        if (ac == null)
            return;

        Set owners = getOwnerComponents(ac);

        if (owners == null) {
            AppEnvironment.logDebug("Specified action owners not found.", 1);
            return;
        }

        // Every cached item of the action, across all containers it was built into, gets the same
        // selection state; each item must be a JCheckBoxMenuItem, or the cast fails.
        JCheckBoxMenuItem cbm = null;
        for (Object o : owners) {
            cbm = (JCheckBoxMenuItem) o;

            if (cbm != null) {
                cbm.setSelected(selected);
            }
        }
    }
}
