package jp.or.solnonia.common.util.edit;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.command.AcceptDropCommand;
import jp.or.solnonia.common.util.edit.command.AddChildCommand;
import jp.or.solnonia.common.util.edit.command.CommandHistory;
import jp.or.solnonia.common.util.edit.command.CopyNodeCommand;
import jp.or.solnonia.common.util.edit.command.DeleteAllChildrenCommand;
import jp.or.solnonia.common.util.edit.command.DeleteNodeCommand;
import jp.or.solnonia.common.util.edit.command.EditArrowLinkCommand;
import jp.or.solnonia.common.util.edit.command.EditNodeCommand;
import jp.or.solnonia.common.util.edit.command.InsertParentCommand;
import jp.or.solnonia.common.util.edit.command.InstantEditNodeCommand;
import jp.or.solnonia.common.util.edit.command.MoveNodeCommand;
import jp.or.solnonia.common.util.edit.command.PasteNodeCommand;
import jp.or.solnonia.common.util.edit.command.SearchReplaceCommand;
import jp.or.solnonia.common.util.edit.command.ThinOutCommand;

/**
 *
 * Class CommandManager <br>
 * 編集コマンドを名前から生成して実行し、取り消し用の履歴を管理する.
 *
 * <p>
 * - addChildNode, addComment, insertUserIndicatedPos, insertNode <br>
 * - insertParentNode, deleteNode, deleteAllChildNode, thinOutNode <br>
 * - copyNode, copyNode-wf, pasteNode, moveNode <br>
 * - nodeDropAcceptFromAnotherFrame <br>
 * - editNode, instantEditNode, editArrowLink, searchAndSubstituteNodeText <br>
 */
public final class CommandManager {

    private TreeView view = null;
    private CommandHistory history = null;

    /**
     *
     * Creates a new instance of CommandManager.
     */
    public CommandManager() {
        // This goes through setView even without a view, so the history exists before any command
        // runs.
        this.setView(null);
    }

    /**
     *
     * Creates a new instance of CommandManager.
     * 
     * @param view
     *            an <code>TreeView</code> value
     */
    public CommandManager(TreeView view) {
        this.setView(view);
    }

    /**
     *
     * Sets the view.
     * 
     * @param view
     *            an <code>TreeView</code> value
     */
    public final void setView(TreeView view) {
        this.view = view;
        // The history holds 5 entries by default, or 100 when AppEnvironment.checkLicense accepts
        // the given flag.
        int s = 5;
        if (AppEnvironment.checkLicense((byte) 'F')) {
            s = 100;
        }

        // The history is created only once. Later calls pass the same object to clearAndResize
        // instead of replacing it.
        if (history == null) {
            // create a new one.
            this.history = new CommandHistory();
            history.initialize(s);
        }
        else {
            // clear and resize.
            history.clearAndResize(s);
        }

        AppEnvironment.logDebugAt("**** UNDO COMMAND HISTORY SIZE=" + s, 1);
    }

    /**
     *
     * 個別のノードを対象とした編集コマンド実行.
     * 
     * @param act
     *            String<br>
     * @param target
     *            TreeNode<br>
     *            コマンドパラメータ/探索元ノード.
     * @param target2
     *            TreeNode<br>
     *            コマンドパラメータ/置き換え先(検索処理なし編集操作コマンドの場合の適用先ノード).
     * @param editMode
     *            <li>true: 編集モード遷移状態でのコマンド実行. <li>false: 実行後編集モードへの遷移なし.
     * @param desc
     *            String <br>
     *            コマンド説明.
     * @param suppressEdit
     *            boolean<br>
     *            コマンド実行後のコマンド混入発生を抑制.
     */
    public final synchronized void executeSingle(String act, TreeNode target,
            TreeNode target2, boolean editMode, String desc,
            boolean suppressEdit) {
        // A null target still gives a one-element set, so the command receives target null rather
        // than taking the multi-node path.
        Set k1 = new LinkedHashSet();
        k1.add(target);

        Set k2 = new LinkedHashSet();
        k2.add(target2);

        execute(act, k1, k2, editMode, desc, suppressEdit);
    }

    /**
     *
     * 個別のノードを対象とした編集コマンド実行(単純実行用).
     * 
     * @param act
     *            String<br>
     * @param target
     *            TreeNode<br>
     *            コマンドパラメータ/探索元ノード.
     * @param target2
     *            TreeNode<br>
     *            コマンドパラメータ/置き換え先(検索処理なし編集操作コマンドの場合の適用先ノード).
     * @param editMode
     *            <li>true: 編集モード遷移状態でのコマンド実行. <li>false: 実行後編集モードへの遷移なし.
     *
     */
    public final void executeSingle(String act, TreeNode target,
            TreeNode target2, boolean editMode) {
        // This overload passes no description override and does not suppress editing after the
        // command.
        this.executeSingle(act, target, target2, editMode, null, false);
    }

    /**
     *
     * 指定のコマンドを実行する.
     * 
     * @param act
     *            String<br>
     *            コマンド選定パラメータ.
     * @param c1
     *            Set<br>
     *            コマンドパラメータ/探索元ノード群.
     * @param c2
     *            Set<br>
     *            コマンドパラメータ/置き換え先(検索処理なし編集操作コマンドの場合の適用先ノード群).
     * @param editMode
     *            <li>true: 編集モード遷移状態でのコマンド実行. <li>false: 実行後編集モードへの遷移なし.
     * @param desc
     *            String <br>
     *            コマンド説明.
     * @param suppressEdit
     *            boolean<br>
     *            コマンド実行後のコマンド混入発生を抑制.
     */
    public final synchronized void execute(String act, Set c1, Set c2,
            boolean editMode, String desc, boolean suppressEdit) {
        this.executeCommand(act, c1, c2, editMode, desc, suppressEdit, null);
    }

    /**
     *
     * Executes the command with given params.
     * 
     * @param act
     *            <code>String</code> コマンド選定パラメータ.
     * @param c1
     *            <code>Set</code>&lt;<code>TreeNode</code>&gt;
     *            コマンドパラメータ/探索元ノード群.
     * @param c2
     *            <code>Set</code>&lt;<code>TreeNode</code>&gt;
     *            コマンドパラメータ/置き換え先(検索処理なし編集操作コマンドの場合の適用先ノード群).
     * @param editMode
     *            boolean <li>true: 編集モード遷移状態でのコマンド実行. <li>false: 実行後編集モードへの遷移なし.
     * @param desc
     *            <code>String</code> コマンド説明.
     * @param suppressEdit
     *            boolean コマンド実行後のコマンド混入発生を抑制.
     * @param userData
     *            Object
     */
    public final synchronized void executeCommand(String act, Set c1, Set c2,
            boolean editMode, String desc, boolean suppressEdit, Object userData) {

        // Only one command runs at a time per view. The inEdit flag is set just below and cleared
        // after the command finishes.
        if (view.isInEdit()) // edit active?
        {
            AppEnvironment.logDebugAt("User already in edit. Command was ignored.", 1);
            return;
        }

        view.setInEdit(true);

        // Input state is reset and the view is notified before the command object is built.
        view.getInputHandler().reset();
        view.beforeCommand();

        Command c = null;
        String key = act;
        // An unknown name leaves c null and ends the call below. insertNode,
        // insertUserIndicatedPos and addComment are AddChildCommand instances that differ only in
        // one mode flag. copyNode-wf likewise only sets withFocus.
        switch (key) {
        case "moveNode":
            c = new MoveNodeCommand();
            break;
        case "insertParentNode":
            c = new InsertParentCommand();
            break;
        // child node insertion with 3 functions.
        case "addChildNode":
            c = new AddChildCommand();
            break;
        case "insertNode":
            // inserts at the visible left-end.
            ((AddChildCommand) (c = new AddChildCommand())).setInsertAtLeftEnd(true);
            break;
        case "insertUserIndicatedPos":
            // position indicated by the user.
            ((AddChildCommand) (c = new AddChildCommand())).setUserIndicatedPos(true);
            break;
        // add as comment mode.
        case "addComment":
            ((AddChildCommand) (c = new AddChildCommand())).setCommentMode(true);
            break;
        // delete a node.
        case "deleteNode":
            c = new DeleteNodeCommand();
            break;
        // delete all child node.
        case "deleteAllChildNode":
            c = new DeleteAllChildrenCommand();
            break;
        case "thinOutNode":
            c = new ThinOutCommand();
            break;
        case "copyNode":
            c = new CopyNodeCommand();
            break;
        case "copyNode-wf":
            ((CopyNodeCommand) (c = new CopyNodeCommand())).setWithFocus(true);
            break;
        case "pasteNode":
            c = new PasteNodeCommand();
            break;
        case "editNode":
            c = new EditNodeCommand();
            break;
        case "instantEditNode":
            c = new InstantEditNodeCommand();
            break;
        case "editArrowLink":
            // edit the arrow link.
            c = new EditArrowLinkCommand();
            break;
        case "searchAndSubstituteNodeText":
            c = new SearchReplaceCommand();
            break;
        // accept node drop event from another outline frame.
        case "nodeDropAcceptFromAnotherFrame":
            c = new AcceptDropCommand();
            break;
        default:
            break;
        }

        // finish when the command class has not been assigned.
        if (c == null) {
            AppEnvironment.logDebugAt("Failed to create Edit-Command instance.", 1);
            view.setInEdit(false);
            return;
        }

        // parameter set.
        c.setEditor(view.getLayoutContainer());
        c.setView(view);

        // A set of exactly one node goes through setTarget, which fills both target and targets.
        // An empty or larger set goes through setTargets only, which leaves target null.
        if (c1 == null) {
            c.setTarget(null);
        }
        else if (c1.size() == 1) {
            // one node edit is selected.
            c.setTarget((TreeNode) c1.iterator().next());
        }
        else {
            // multiple node edit is selected.
            c.setTargets(c1);
        }

        // The same single-versus-set rule applies to the second targets.
        if (c2 == null) {
            c.setSecondTarget(null);
        }
        else if (c2.size() == 1) {
            // one node edit is selected.
            c.setSecondTarget((TreeNode) c2.iterator().next());
        }
        else {
            // multiple node edit is selected.
            c.setSecondTargets(c2);
        }

        c.setEditMode(editMode);
        c.setSuppressEdit(suppressEdit);
        c.setUserData(userData);

        String s_desc = null;

        // Only a successful doCommand reaches the history. A failed or cancelled command leaves
        // nothing but a log line.
        if (c.doCommand(true)) {
            // an explicitly given description overrides the command's own.
            if (desc != null) {
                c.setDescription(desc);
            }

            String logDesc;
            String cmd_desc;

            // success.
            cmd_desc = c.getDisplayName(); // heading short desc.
            s_desc = c.getDescription(); // long desc.
            logDesc = c.getName(); // short desc.

            // adds to command-log.
            if (cmd_desc != null) {
                logDesc = logDesc + ":" + cmd_desc;
            }
            if (s_desc != null) {
                logDesc = logDesc + ":" + s_desc;
            }

            AppEnvironment.logDebugAt("" + logDesc, 1);

            // - add command to command-stack.
            history.addCommand(c);
            // advanceEnd changes no state. It only logs the history with the cursor entry marked.
            history.advanceEnd();

            view.onCommandExecuted();
        }
        else {
            AppEnvironment.logDebugAt("command failed or canceled.", 1);
        }

        view.setInEdit(false);
    }

    /**
     *
     * Whether can undo the last command.
     * 
     * @return boolean return (true on success)
     */
    public final boolean canUndo() {
        // Within history.
        if (history.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     *
     * Undoes the last <code>Command</code>.
     */
    public final synchronized void undo() {

        // wait until the container lock is acquired.
        boolean c = true;
        // Retries tryLock until it succeeds. The unlock at the end releases this lock, so every
        // path through the method has to reach it.
        do {
            if (view.getLayoutContainer().tryLock()) {
                c = false;
            }
        }
        while (c);

        // peek the last command.
        Command cmd = (Command) history.peekLast();
        String cmd_desc;
        // Here the last command is read only for logging. syncCursor below peeks it again and
        // performs the undo.
        if (cmd != null) {
            cmd_desc = cmd.getDescription();
            if (cmd_desc != null) {
                AppEnvironment.logDebugAt(cmd_desc, 1);
            }
        }

        // Logs the history before the undo, so the log shows the entry about to be removed.
        history.advanceEnd();

        // Runs undoCommand on the last entry and removes that entry only when the undo succeeds.
        history.syncCursor();

        // The view is refreshed whether or not the undo succeeded.
        view.setModified(true);
        view.rebuildOrder();
        view.relayout();
        // Any edit still open is ended with false before the refresh.
        if (view.isInEdit()) {
            view.endEdit(false);
        }
        view.refreshView();
        view.repaint();

        view.getLayoutContainer().unlock();
    }
}
