package jp.or.solnonia.common.util.edit.base;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.tree.NodeStateListener;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.state.NodeSets;

/**
 * 編集コマンドの基底クラス.
 */
public class BaseCommand implements Command, NodeStateListener {

    /**
     * 編集対象となるマップビュー.
     */
    public TreeView view = null;

    /**
     * LayoutContainer to be associated with this object.
     */
    public LayoutContainer editor = null;

    /**
     * 編集対象となるノード.
     */
    public TreeNode target = null;

    /**
     * コマンド対象ノード2.
     */
    public TreeNode secondTarget = null;

    /**
     * 編集対象となるノード群.
     */
    public Set targets = null;

    /**
     * コマンド対象ノード群2.
     */
    public Set secondTargets = null;

    /**
     * 処理説明文.
     */
    public String description = "";

    /**
     * コマンド実行により変更が行われたかどうか.
     */
    public boolean changed = false;

    /**
     * <p>
     * 実行後権限状況種別.<br>
     * <li>true: コマンド実行後編集状態設定. <br>
     * <li>false: コマンド実行後は編集状態遷移を行わない.<br>
     */
    public boolean editMode = false;

    /**
     * <p>
     * コマンド実行後の編集開始を行わない.<br>
     * <li>true: コマンド実行後は編集開始なし. <br>
     * <li>false: コマンド実行後に編集を開始.<br>
     */
    public boolean suppressEdit = false;

    private boolean active = false;

    /**
     * Whether the object is locked or not.
     */
    private boolean locked = false;

    /**
     * 編集群構造体.
     */
    private NodeSets nodeSets = new NodeSets();

    /**
     * ユーザーデータ.
     */
    protected Object userData = null;

    /**
     * <p>
     * Sets the value of {@link #editor}.
     * <p>
     * 実行元オブジェクトを設定する.
     * 
     * @param editor
     *            The executor to set.<br>
     *            <code>LayoutContainer</code>.
     */
    @Override
    public final void setEditor(LayoutContainer editor) {
        this.editor = editor;
    }

    /**
     * <p>
     * Sets the value of {@link #view}.
     * <p>
     * 実行元オブジェクトを設定する.
     * 
     * @param view
     *            The viewer to set.<br>
     *            <code>TreeView</code>
     */
    @Override
    public final void setView(TreeView view) {
        this.view = view;
    }

    /**
     * <p>
     * Sets the value of {@link #secondTarget}.
     * <p>
     * 2つ目の対象ノードを設定する.
     * 
     * @param secondTarget
     *            The target node to set.<br>
     *            <code>TreeNode</code>.
     */
    @Override
    public final void setSecondTarget(TreeNode secondTarget) {
        // The single node is also kept as a one-element set. An existing set is cleared in place,
        // and setSecondTargets stores the caller's set without copying it, so a set passed there
        // earlier is emptied too.
        this.secondTarget = secondTarget;
        if (secondTargets == null) {
            secondTargets = new LinkedHashSet();
        }
        else {
            secondTargets.clear();
        }
        secondTargets.add(secondTarget);
    }

    /**
     * <p>
     * Sets the value of {@link #secondTargets}.
     * <p>
     * 2つ目の対象ノード群を設定する.
     * 
     * @param secondTargets
     *            The target node group to set.<br>
     *            <code>Set</code> of <code>TreeNode</code>.
     */
    @Override
    public final void setSecondTargets(Set secondTargets) {
        // Stores the reference as given and leaves secondTarget as it was.
        this.secondTargets = secondTargets;
    }

    /**
     * <p>
     * Sets values of {@link #targets} ,{@link #target}.
     * <p>
     * 対象ノードを設定する.
     * 
     * @param node
     *            The target node to set.<br>
     *            <code>TreeNode</code>.
     */
    @Override
    public final void setTarget(TreeNode node) {
        // target and targets stay in step here: targets becomes exactly the one node, even when
        // that node is null.
        target = node;
        if (targets == null) {
            targets = new LinkedHashSet();
        }
        else {
            targets.clear();
        }
        targets.add(node);
    }

    /**
     * <p>
     * Sets the value of {@link #targets}.
     * <p>
     * 対象ノード群を設定する.
     * 
     * @param nodes
     *            The target node group to set.<br>
     *            <code>Set</code> of <code>TreeNode</code>.
     */
    @Override
    public final void setTargets(Set nodes) {
        // Keeps the caller's set itself and leaves target unchanged. A command given several nodes
        // therefore has target null unless it was set earlier.
        targets = nodes;
    }

    /**
     * <p>
     * Sets the value of {@link #description}.
     * <p>
     * 処理説明を設定する.
     * 
     * @param d
     *            The description to set.<br>
     *            <code>String</code>.
     */
    @Override
    public final void setDescription(String d) {
        this.description = d;
    }

    /**
     * <p>
     * Returns the value of {@link #description}.
     * <p>
     * 処理説明を取得する.
     * 
     * @return <code>String</code> The description.
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * <p>
     * 実行後権限遷移状態を設定する.
     *
     * <p>
     * <li>true: コマンド実行後編集状態設定. <li>false: コマンド実行後は編集状態遷移を行わない.
     *
     * @param b
     *            boolean 実行後権限遷移状態.
     */
    @Override
    public final void setEditMode(boolean b) {
        this.editMode = b;
    }

    /**
     * <p>
     * 実行後の編集開始を抑制するかどうかを設定する.
     *
     * <p>
     * <li>true: コマンド実行後の編集開始なし. <li>false: コマンド実行後に編集開始あり.
     *
     * @param b
     *            boolean 実行後の編集開始抑制.
     */
    @Override
    public final void setSuppressEdit(boolean b) {
        this.suppressEdit = b;
    }

    /**
     * Executes the command. When this method was called with at least the
     * command target set, then this method must keep track of the action and
     * generate command items for the undo() method.
     * <p>
     *
     * @return boolean success
     */
    @Override
    public boolean doCommand(boolean val) {
        // The default reports failure, so CommandManager never adds a command to the history
        // unless the command overrides this.
        return false;
    }

    /**
     * <p>
     * Undo processing. This method must undo the previous action depending on
     * the command items.
     * <p>
     *
     * @return boolean Whether succeeded or not. (true on success)
     */
    @Override
    public boolean undoCommand() {
        // The default failure keeps the entry in the history, because CommandHistory pops an entry
        // only after a successful undo.
        return false;
    }

    /**
     * <p>
     * Returns the display name.
     * <p>
     *
     * @return String The display name.
     */
    @Override
    public String getDisplayName() {
        // May be null. CommandManager then leaves the display name out of its log line.
        return null;
    }

    /**
     * <p>
     * Returns the name.
     * <p>
     *
     * @return String The name.
     */
    @Override
    public String getName() {
        return null;
    }

    /**
     * 画面更新処理.
     */
    public final void redrawView() {
        // Unlike repaintView, this expects view to be set.
        view.relayout();
        view.updateScrollArea();
    }

    /**
     * repaint処理.
     */
    public void repaintView() {
        // Does nothing while no view is set.
        if (view != null) {
            view.refreshView();
            view.refreshView();
            view.repaint();
        }
    }

    /**
     * Does nothing.
     *
     * @param node
     *            The node.
     */
    @Override
    public void onTargetAdded(TreeNode node) {
    }

    /**
     * Does nothing.
     *
     * @param node
     *            The node.
     */
    @Override
    public void onTargetRemoved(TreeNode node) {
    }

    /**
     * <p>
     * Sets the value of {@link #userData}.
     * <p>
     * ユーザーデータを設定する.
     * 
     * @param userData
     *            The user data object to set (can be an instance of any class).
     */
    @Override
    public final void setUserData(Object userData) {
        this.userData = userData;
    }
}
