package jp.or.solnonia.common.util.edit.action;

import java.util.Set;

import jp.or.solnonia.common.ui.model.ConfigFile;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.layout.LayoutParams;

/**
 * EditActionインターフェース.
 */
public interface EditAction {

    /**
     * EditActionを実行する.
     * @param b フラグ。
     * @return 実行結果。
     */
    boolean execute(boolean b);


    /**
     * アクションの取り消し処理(アンドゥ）を実行する.
     * @return 実行結果。
     */
    boolean undo();


    /**
     * コマンド名を取得する.
     * @return コマンド名。
     */
    String getDisplayName();


    /**
     * アクションコマンド名を取得する.
     * @return アクションコマンド名。
     */
    String getActionName();


    /**
     * EditActionの名前を設定する.
     * @param cName EditActionの名前。
     */
    void setName(String cName);


    /**
     * EditActionの名前を取得する.
     * @return EditActionの名前。
     */
    String getName();


    /**
     * レイアウトを設定する.
     * @param layout レイアウト。
     */
    void setTarget(LayoutParams layout);


    /**
     * 編集対象のツリー木構造を設定する.
     * @param tree 編集対象のツリー木構造。
     */
    void setTree(ConfigFile tree);


    /**
     * 対象ノードを設定する.
     * @param node ノード。
     */
    void attachNode(ConfigSource node);


    /**
     * ノードの接続を解除する.
     * @param node 接続解除対象のノード。
     */
    void detachNode(ConfigSource node);


    /**
     * 対象のノードの集合を設定する.
     * @param newNodes 対象のノードの集合。
     */
    void setNodes(Set newNodes);


    /**
     * 対象のノードの集合に追加する.
     * @param newNodes 対象のノードの集合。
     */
    void addNodes(Set newNodes);


    /**
     * 有効/無効を設定する.
     * @param b 有効フラグ。
     */
    void setEnabled(boolean b);


    /**
     * 変更済みフラグを設定する.
     *
     * @param b 変更済みフラグ。
     */
    void setModified(boolean b);

    /**
     * 実行時のコンテキストを設定する.
     * @param obj コンテキスト。
     *
     */
    void setContext(Object obj);

}
