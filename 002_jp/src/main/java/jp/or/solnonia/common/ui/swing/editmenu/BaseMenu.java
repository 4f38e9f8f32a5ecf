/*
 * Keeps one template JMenu of Swing actions and copies it into any JMenu or JPopupMenu on request,
 * so the same actions can appear in a menu bar and in popups. Subclasses fill the template in
 * buildActions through addAction or registerAction, which also index each action by its
 * "actionName" value for getAction2. populate walks the template recursively. Items built for a
 * target are cached in the action's own "ownerComponents" map, keyed by that target, so later
 * copies to the same target reuse them, and setOwnerSelected can reach every cached check item of
 * an action at once.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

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

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;

/**
 * 各項目のメインメニューを提供する。
 * 
 * <p>
 * {@link #populate(JComponent)} を呼び出すと、 メインメニューを指定のコンポーネント配下へ複製する。<br/>
 * <br/>
 * 一つのアクションオブジェクトを、様々なメニューコンポーネントへ貼り付けることが出来るので、
 * オーナーコンポーネントと生成したメニュー項目の対応付をアクションの属性にMapで 保持し、
 * 同じオーナーへ再度貼り付ける場合は既存のメニュー項目を再利用する。
 * </p>
 */
public abstract class BaseMenu {

  /** ツリーオブジェクト */
  protected TreeView treeView = null;

  /** AWTメインメニュー */
  protected JMenu menu = null;

  /** アクション名とアクションの組が含まれている */
  private Map actionOwners = null;

  /**
   * 初期化を行う。
   * 
   * @param treeView1
   *          ビューオブジェクト
   */
  public BaseMenu(TreeView treeView1) {
    // reset runs before treeView is set, so the template menu and the name table exist before any
    // subclass code can call addAction.
    reset();
    this.treeView = treeView1;
  }

  /**
   * 初期化を行う。
   */
  public BaseMenu() {
    // treeView stays null here, so methods that read it, such as the updateState overrides shown,
    // need a view from the other constructor.
    reset();
  }

  /**
   * 各メンバオブジェクトを リセットする。
   * <p>
   * このメソッドでは、既存のメンバオブジェクトを再構築するのではなく、内容をクリアするのみとしている。
   * </p>
   */
  public void reset() {
    // Existing objects are emptied rather than replaced, so a reference to menu already held
    // elsewhere stays the one this object fills; the per-owner item maps stored on each action are
    // not touched.
    if (this.menu == null) {
      this.menu = new JMenu();
    } else {
      this.menu.removeAll();
    }
    if (this.actionOwners == null) {
      this.actionOwners = new LinkedHashMap();
    } else {
      this.actionOwners.clear();
    }
  }

  /** サブクラスでアクションを構築する。 */
  public abstract void buildActions();

  /**
   * 選択状態に応じて、状態を更新する。
   * 
   * @param target
   *          対象のスイングコンポーネント
   */
  public abstract void updateState(JComponent target);

  /**
   * メインメニューに アクションを追加する。アクションオブジェクトには、actionName 属性に名前を
   * 設定するようにして下さい。
   * 
   * @param action
   *          対象のアクションオブジェクト
   */
  public final void addAction(Action action) {
    // The template item that JMenu.add creates here is what copyItems later reads the action from.
    // Actions without an actionName still appear in the menu but cannot be found by getAction2.
    this.menu.add(action);
    registerAction(action);
  }

  /**
   * アクションをアクションテーブルに登録する。
   * 
   * @param action
   *          対象のアクションオブジェクト
   */
  public final void registerAction(Action action) {
    if (action == null) {
      return;
    }
    // A later action with the same name replaces the earlier one in the table, keeping the key's
    // original position in the LinkedHashMap.
    String actionKey = (String) action.getValue("actionName");
    if (actionKey != null) {
      actionOwners.put(actionKey, action);
    }
  }

  /**
   * 指定のアクション名に対応する アクションオブジェクトを返す。
   * 
   * @param actionName
   *          アクション名
   * @return アクションオブジェクト。見つからない場合は null
   */
  public final Action getAction2(String actionName) {
    // Looks only in this menu's table; MenuGroupRegistry.findAction searches across menus. The
    // second debug line is written for every lookup, hit or miss.
    Action action = (Action) actionOwners.get(actionName);
    
    if (action == null) {
      AppEnvironment.logDebugAt("actionName=" + actionName + " was not found!", 3);
    }
    AppEnvironment.logDebugAt("actionName=" + actionName, 3);
    return action;
  }

  /**
   * 指定コンポーネントをクリアした後、メインメニューを 配下に加える。
   * 
   * @param compo
   *          対象のスイングコンポーネント
   * @param groupNames
   *          グループ名（使用しない）
   */
  public final void rebuild(JComponent compo, String[] groupNames) {
    if (compo == null) {
      return;
    }
    // groupNames is not read. The component is emptied first so populate appends to a blank menu
    // instead of adding a second copy of every item.
    compo.removeAll();
    populate(compo);
  }

  /**
   * メインメニューをそのまま指定のコンポーネント配下へ移す。
   * 
   * @param compo
   *          対象のスイングコンポーネント
   */
  public final void populate(JComponent compo) {
    if (compo == null) {
      return;
    }
    // Other component types are ignored. The target itself is passed as the owner, so every item
    // cached during this call is keyed by compo, even items placed in nested submenus.
    if ((compo instanceof JMenu) || (compo instanceof JPopupMenu)) {
      copyItems(this.menu, compo, 0, compo);
    }
  }

  /**
   * メニュー項目を所有者コンポーネント配下へコピーする。
   * 
   * @param src
   *          対象のスイングコンポーネント
   * @param dst
   *          対象のスイングコンポーネント
   * @param depth
   *          src配下のサブメニューの深さ
   * @param ownerCompo
   *          このアクションをメニューツリーに貼り付けるコンポーネントが指定される。
   */
  private void copyItems(Component src, Component dst, int depth,
      JComponent ownerCompo) {

    // Depth 0 is the template JMenu itself, whose children go straight into dst; at depth 1 or
    // more each JMenu becomes a new submenu appended to dst, and its children go into that
    // submenu. Example: template [Undo, Sub[A]] copied to a popup gives popup [Undo, Sub'[A']].
    boolean srcIsMenu = src instanceof JMenu ? true : false;

    boolean dstIsMenu = dst instanceof JMenu ? true : false;
    boolean dstIsPopupMenu = dst instanceof JPopupMenu ? true : false;

    if (srcIsMenu) {
      JMenu srcMenu = (JMenu) src;
      Component[] compoArr = srcMenu.getMenuComponents();
      // At depth 0 this submenu is not attached, so the template's own title never shows up inside
      // the target.
      JMenu childMenu = new JMenu();
      childMenu.setText(srcMenu.getText());
      if (dstIsMenu) {
        JMenu menu2 = (JMenu) dst;
        if (depth != 0) {
          menu2.add(childMenu);
        }
      } else if (dstIsPopupMenu) {
        JPopupMenu menu3 = (JPopupMenu) dst;
        if (depth != 0) {
          menu3.add(childMenu);
        }
      }
      for (Component compo : compoArr) {
        if (depth == 0) {
          copyItems(compo, dst, depth + 1, ownerCompo);
        } else {
          copyItems(compo, childMenu, depth + 1, ownerCompo);
        }
      }
      return;
    }

    // JCheckBoxMenuItem is a JMenuItem subclass, so the first test already covers it; template
    // items that have no action are skipped.
    if ((src instanceof JMenuItem) || (src instanceof JCheckBoxMenuItem)) {
      JMenuItem srcMenuItem = (JMenuItem) src;
      Action action = srcMenuItem.getAction();

      // JCheckBoxMenuItemはオーナーごとに生成し、
      // ownerComponentsを利用して再利用と選択状態の同期を図る。
      JCheckBoxMenuItem cbMenu = null;
      if (src instanceof JCheckBoxMenuItem) {

        if (action != null) {
          JCheckBoxMenuItem srcCbItem = (JCheckBoxMenuItem) src;
          // A check item is looked up in the action's per-owner cache first, so the same target
          // keeps the same selectable item across rebuilds. A new one copies its text and icon
          // from the template item.
          cbMenu = (JCheckBoxMenuItem) findOwnerComponent(ownerCompo, (AbstractAction) action);
          if (cbMenu == null) {
            cbMenu = new JCheckBoxMenuItem(action);
            cbMenu.setText(srcCbItem.getText());
            cbMenu.setIcon(srcCbItem.getIcon());
            putOwnerComponent(ownerCompo, cbMenu, (AbstractAction) action);
          }
        }
      }

      if (action != null) {
        if (dstIsMenu) {
          JMenu parent = (JMenu) dst;
          if (cbMenu != null) {
            parent.add(cbMenu);

          } else {

            // Plain items use the same cache; adding a cached item to a new parent moves it there,
            // because a Swing component has only one parent.
            JMenuItem newComponent = (JMenuItem) findOwnerComponent(
                ownerCompo, (AbstractAction) action);
            if (newComponent == null) {
              newComponent = new JMenuItem(action);
              newComponent.setIcon(srcMenuItem.getIcon());
              parent.add(newComponent);
              putOwnerComponent(ownerCompo, newComponent, (AbstractAction) action);

            } else {
              parent.add(newComponent);
            }
          }

        } else if (dstIsPopupMenu) {
          JPopupMenu popupMenu = (JPopupMenu) dst;
          if (cbMenu != null) {
            popupMenu.add(cbMenu);

          } else {
            JMenuItem menu = (JMenuItem) findOwnerComponent(ownerCompo, (AbstractAction) action);
            if (menu != null) {
              popupMenu.add(menu);
              AppEnvironment.logDebugAt("### Hit Cashed object."
                  + " (" + action.getValue("actionName") + ")", 1);
              
              return;
            }
            JMenuItem newComponent = new JMenuItem(action);
            newComponent.setIcon(srcMenuItem.getIcon());
            popupMenu.add(newComponent);
            putOwnerComponent(ownerCompo, newComponent, (AbstractAction) action);
          }
        }
      }

    } else {
      // Adding the template's own separator would pull it out of the template menu, so a new one
      // is always used.
      if ((src instanceof JSeparator) && (dst instanceof JComponent)) {
        JComponent dstParent = (JComponent) dst;

        // セパレータは貼り付け先ごとに新しく生成する
        dstParent.add(new JSeparator());
      }
    }
  }

  /**
   * ActionとOwnerコンポーネントから生成されたコンポーネントを 取得する。
   * 
   * @param ownerCompo
   *          このアクションをメニューツリーに貼り付けるコンポーネントが指定される。
   * @param action
   *          対象のアクションオブジェクト
   * @return 指定のオーナーコンポーネント上のアクションコンポーネント
   */
  private static JComponent findOwnerComponent(JComponent ownerCompo,
      AbstractAction action) {
    // Returns null when either argument is null or the action has no cache yet; otherwise it
    // returns the item stored for exactly this owner, or null if there is none.
    if ((action == null) || (ownerCompo == null)) {
      return null;
    }
    Map map = (Map) action.getValue("ownerComponents");
    if (map == null) {
      return null;
    }
    return (JComponent) map.get(ownerCompo);
  }

  /**
   * Actionと Ownerコンポーネントから生成されたコンポーネントを 保存する。
   * 
   * @param ownerCompo
   *          このアクションをメニューツリーに貼り付けるコンポーネントが指定される。
   * @param compo
   *          指定のオーナーコンポーネント上のアクションコンポーネント
   * @param action
   *          対象のアクションオブジェクト
   */
  private static void putOwnerComponent(JComponent ownerCompo,
      JComponent compo, AbstractAction action) {
    if (action == null) {
      return;
    }
    // The map is created on first use and stored as an action property, which makes AbstractAction
    // fire a property change. A second put for the same owner replaces the earlier item.
    Map map = (Map) action.getValue("ownerComponents");
    if (map == null) {
      map = new LinkedHashMap();
      action.putValue("ownerComponents", map);
    }
    map.put(ownerCompo, compo);
  }

  /**
   * AbstractAction オブジェクトのownerComponents属性に埋め込まれたコンポーネント集合をすべて 取り出す。
   * 
   * @param action
   *          対象のアクションオブジェクト
   * @return コンポーネントの集合
   */
  private static Set getOwnerComponents(AbstractAction action) {
    // Returns null when the action was never copied to any owner; otherwise it returns the cached
    // items of all owners in insertion order.
    if (action == null) {
      return null;
    }
    Map map = (Map) action.getValue("ownerComponents");
    if (map == null) {
      return null;
    }
    Collection values = map.values();
    Set compoSet = new LinkedHashSet();
    for (Iterator localIterator = values.iterator(); localIterator.hasNext();) {
      JComponent c = (JComponent) localIterator.next();
      compoSet.add(c);
    }
    return compoSet;
  }

  /**
   * アクションに関るメニュー項目の選択状態を一括して変える。
   * 
   * @param action
   *          対象のアクションオブジェクト
   * @param selected
   *          真偽値
   */
  public static void setOwnerSelected(AbstractAction action, boolean selected) {
    if (action == null) {
      return;
    }

    // Only items made by copyItems are reached; template items added directly to the menu are not
    // in the cache. Each cached item is treated as a JCheckBoxMenuItem.
    Set o = getOwnerComponents(action);

    if (o == null) {
      AppEnvironment.logDebugAt("Specified action owners not found.", 1);
      return;
    }
    for (Iterator localIterator = o.iterator(); localIterator.hasNext();) {
      Component c = (Component) localIterator.next();

      JCheckBoxMenuItem b = (JCheckBoxMenuItem) c;
      if (b != null) {
        b.setSelected(selected);
      }
    }
  }
}
