package jp.or.solnonia.common.ui.swing.editmenu;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

import jp.or.solnonia.common.ui.swing.treeviews.TreeView;

/**
 * メニューアイテムの集合とアクション探索の仕組を提供する。
 * 
 * 
 * <p>
 * サブクラスは {@link #buildMenus()} より
 * {@link #registerGroup(String, BaseMenu)} を呼び出し、エントリー名 と BaseMenuオブジェクトの対応付を 行う。
 * </p>
 * 
 */
public abstract class MenuGroupRegistry {

  /** 仕組に利用するツリーオブジェクト */
  protected TreeView treeView = null;

  /** エントリー名と BaseMenuオブジェクトの対応表 */
  private Map actionsByName = null;

  /**
   * 初期化を行う。
   * 
   * @param view
   *          ツリーオブジェクト
   */
  public MenuGroupRegistry(TreeView view) {
    this.treeView = view;
    if (this.actionsByName == null) {
      this.actionsByName = new LinkedHashMap();
    } else {
      this.actionsByName.clear();
    }
    // buildMenus runs inside this constructor, before subclass field initializers, so subclass
    // fields still hold their default values there.
    buildMenus();
  }

  /**
   * エントリー名に対応する BaseMenuオブジェクトを 検索する。
   * 
   * @param groupName
   *          対象のメニュー集合の名前
   * @return 対応する BaseMenuオブジェクト。対応付が見つからない 場合は null
   */
  public final BaseMenu findGroup(String groupName) {
    BaseMenu owner = null;
    owner = (BaseMenu) this.actionsByName.get(groupName);
    return owner;
  }

  /**
   * メニュー集合の内容をテーブルに登録する。
   * 
   * @param groupName
   *          対象のエントリ名
   * @param group
   *          BaseMenuオブジェクト
   */
  public final void registerGroup(String groupName, BaseMenu group) {
    // Registering again under the same name replaces the group but keeps its original place in the
    // iteration order.
    actionsByName.put(groupName, group);
  }

  /** メニュー集合を構築して、登録する。 */
  public abstract void buildMenus();

  /**
   * アクション名からアクションオブジェクトを 検索する。アクション名は、各 アクションオブジェクトの
   * 「actionName」属性の値で指定される。登録された各BaseMenuに対して
   * {@link BaseMenu#getAction2(String)} を順に呼び出す。
   * 
   * @param actionName
   *          アクション名
   * @return 対応するアクションオブジェクト。見つからない 場合は null
   */
  public final Action findAction(String actionName) {

    BaseMenu owner = null;

    // Groups are searched in registration order and the first non-null match is returned, so a
    // name used in two groups resolves to the earlier one.
    for (Iterator localIterator = this.actionsByName.entrySet()
        .iterator(); localIterator.hasNext();) {
      Map.Entry e = (Map.Entry) localIterator.next();
      owner = (BaseMenu) e.getValue();
      Action a = owner.getAction2(actionName);
      if (a != null) {
        return a;
      }
    }
    return null;
  }
}
