/*
 * Turns a command name into a concrete edit command, runs it against the frame's document, and
 * records each successful command in a bounded history that undo later walks back. Every
 * executeCommand overload ends in the seven-argument version. The two single-node forms wrap their
 * nodes into one-element sets, and the final version unwraps sets of size one before handing them
 * to the command. The frame must be set before execute or undo is called, because both dereference
 * it. Its editing flag makes a command that arrives while another is running get dropped instead
 * of run. The history object is created once and only resized after that.
 */
package jp.or.solnonia.common.util.edit;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.command.AddChildNodeCommand;
import jp.or.solnonia.common.util.edit.command.CommandHistory;
import jp.or.solnonia.common.util.edit.command.CopyNodeCommand;
import jp.or.solnonia.common.util.edit.command.DeleteAllChildNodeCommand;
import jp.or.solnonia.common.util.edit.command.DeleteNodeCommand;
import jp.or.solnonia.common.util.edit.command.EditArrowLinkCommand;
import jp.or.solnonia.common.util.edit.command.EditNodeCommand;
import jp.or.solnonia.common.util.edit.command.InsertParentCommand;
import jp.or.solnonia.common.util.edit.command.InstantEditCommand;
import jp.or.solnonia.common.util.edit.command.MoveNodeCommand;
import jp.or.solnonia.common.util.edit.command.NodeDropAcceptCommand;
import jp.or.solnonia.common.util.edit.command.PasteNodeCommand;
import jp.or.solnonia.common.util.edit.command.SearchAndSubstituteCommand;
import jp.or.solnonia.common.util.edit.command.ThinOutNodeCommand;

/**
 * undo control
 */
public final class UndoManager {

    /** 操作対象のフレーム・ウィンドウ */
    private ClipRegion frame = null;
    /** 編集操作の実行履歴を管理 */
    private CommandHistory history = null;

    /**
     * デフォルトコンストラクタ
     */
    public UndoManager() {
        // Calls setFrame even with no frame, so the history exists from construction; canUndo and
        // undo read it without a null check.
        this.setFrame(null);
    }

    /**
     * コンストラクタ.
     * 
     * @param frame フレーム
     */
    public UndoManager(final ClipRegion frame) {
        this.setFrame(frame);
    }

    /**
     * 操作対象のフレームを設定.
     * 
     * @param frame 操作対象のフレーム
     */
    public void setFrame(final ClipRegion frame) {
        this.frame = frame;
        // 履歴数はフラグが有効なら100 他は5
        int history = 5;
        // The flag is a raw byte passed to Logger; only the two capacities shown are ever used,
        // and the log line below reports whichever was chosen.
        if (Logger.isFlagEnabled((byte) 0x46)) {
            history = 100;
        }
        // The first call builds the CommandHistory with setCapacity; later calls, such as
        // switching to another frame, keep the same history object and call resize on it instead
        // of replacing it.
        if (this.history == null) {
            this.history = new CommandHistory();
            this.history.setCapacity(history);
        } else {
            this.history.resize(history);

        }
        Logger.log("**** UNDO COMMAND HISTORY SIZE=" + history, 1);
    }

    /**
     * コマンドの実行.
     * 
     * @param commandName コマンド名
     * @param source 操作対象ノード
     * @param target 改編対象ノード
     * @param recursive 再帰的？
     * @param label コマンドラベル
     * @param padding 前のコマンドとの結合可能？
     */
    public synchronized void executeCommand(final String commandName,
                                            final GraphNode source,
                                            final GraphNode target,
                                            final boolean recursive,
                                            final String label,
                                            final boolean padding) {
        // Wraps each node into a one-element LinkedHashSet. The set-based overload turns a
        // size-one set back into setSource or setTarget, so single-node callers reach the command
        // exactly as a single node. A null node becomes a set holding null, which still ends in
        // setSource(null).
        final Set sourceSet = new LinkedHashSet();
        sourceSet.add(source);
        final Set targetSet = new LinkedHashSet();
        targetSet.add(target);
        this.executeCommand(commandName, sourceSet, targetSet,
                                 recursive, label, padding);
    }

    /**
     * コマンドの実行
     * 
     * @param commandName コマンド名
     * @param source 操作対象ノード
     * @param target 編集対象ノード
     * @param recursive 再帰的？
     */
    public void executeCommand(final String commandName,
                               final GraphNode source,
                               final GraphNode target,
                               final boolean recursive) {
        // Passes no label and padding false, so the command keeps its own label and receives false
        // through setFlag.
        this.executeCommand(commandName, source, target, recursive, null,
                                 false);
    }

    /**
     * コマンド実行を行うメソッド
     * 
     * @param commandName コマンド名
     * @param source 操作対象ノード
     * @param target 改編対象ノード
     * @param recursive 再帰的?
     * @param label コマンドラベル
     * @param padding 前のコマンドとの結合可能？
     */
    public synchronized void executeCommand(final String commandName,
                                        final Set source, final Set target,
                                        final boolean recursive, String label,
                                        final boolean padding) {
        // Passes a null param; a command that needs extra input must be called through the
        // seven-argument overload.
        this.executeCommand(commandName, source, target, recursive, label,
                                 padding, null);
    }

    /**
     * コマンド実行を行うメソッド
     * 
     * @param commandName コマンド名
     * @param source 操作対象ノード
     * @param target 改編対象ノード
     * @param recursive 再帰的?
     * @param label コマンドラベル
     * @param padding 前のコマンドとの結合可能？
     * @param param Object
     */
    public synchronized void executeCommand(final String commandName,
                          final Set source, final Set target,
                          final boolean recursive, String label,
                          final boolean padding, final Object param) {
        // 既に編集中なら実行しない.
        if (this.frame.isEditing()) {
            Logger.log("User already in edit. Command was ignored.",
                    1);
            return;
        }
        // The flag is set before any work and cleared in the finally block. It is therefore reset
        // on every exit, including the early return for an unknown name and any exception thrown
        // while the command runs.
        this.frame.setEditing(true);
        try {
        // The inline editor is reset and the frame prepared before the command is even built, so
        // this happens even when the name later turns out to be unknown.
        this.frame.getInlineEditor().reset();

        this.frame.prepareEdit();

        final Command command;
        // Several names share one class and differ only by a switch turned on before execution.
        // For example, addComment, insertUserIndicatedPos and insertNode each build an
        // AddChildNodeCommand with one boolean set, and copyNode-wf builds a CopyNodeCommand with
        // formatText on.
        switch (commandName) {

            ///////////////////////////////////////////////////////////
            // ■ ノード操作 ////////////////////////////////////
            ///////////////////////////////////////////////////////////
            // ノード追加系
            case "addChildNode":
                command = new AddChildNodeCommand();
                break;
            case "addComment":
                ((AddChildNodeCommand) (command = new AddChildNodeCommand()))
                        .setAddComment(true);
                break;
            case "insertUserIndicatedPos":
                ((AddChildNodeCommand) (command = new AddChildNodeCommand()))
                        .setInsertUserIndicatedPos(true);
                break;
            case "insertNode":
                ((AddChildNodeCommand) (command = new AddChildNodeCommand()))
                        .setInsertNode(true);
                break;
            case "insertParentNode":
                command = new InsertParentCommand();
                break;
            // 削除系
            case "deleteNode":
                command = new DeleteNodeCommand();
                break;
            case "deleteAllChildNode":
                command = new DeleteAllChildNodeCommand();
                break;
            case "thinOutNode":
                command = new ThinOutNodeCommand();
                break;
            // コピー＆ペースト
            case "copyNode":
                command = new CopyNodeCommand();
                break;
            case "copyNode-wf":
                ((CopyNodeCommand) (command = new CopyNodeCommand()))
                        .setFormatText(true);
                break;
            case "pasteNode":
                command = new PasteNodeCommand();
                break;
            // その他
            case "moveNode":
                command = new MoveNodeCommand();
                break;
            case "nodeDropAcceptFromAnotherFrame":
                command = new NodeDropAcceptCommand();
                break;

            ///////////////////////////////////////////////////////////
            // ■ 文字列操作 ////////////////////////////////////
            ///////////////////////////////////////////////////////////
            // 編集系
            case "editNode":
                command = new EditNodeCommand();
                break;
            case "instantEditNode":
                command = new InstantEditCommand();
                break;
            case "editArrowLink":
                command = new EditArrowLinkCommand();
                break;
            case "searchAndSubstituteNodeText":
                command = new SearchAndSubstituteCommand();
                break;

            default:
                // Any other name leaves command null; that case is logged and the call ends
                // without touching the history or firing events.
                command = null;
                break;
        }
        if (command == null) {
            Logger.log("Failed to create Edit-Command instance.", 1);
            return;
        }

        // パラメータ設定
        command.setDocument(this.frame.getDocument());
        command.setFrame(this.frame);
        // A null set becomes a null source, a set of one node goes through setSource, and any
        // other size, including an empty set, goes through setSources. A command therefore sees
        // either form depending on the count; targets follow the same rule below.
        if (source == null) {
            command.setSource(null);
        } else if (source.size() == 1) {
            command.setSource((GraphNode) source.iterator().next());
        } else {
            command.setSources(source);
        }
        if (target == null) {
            command.setTarget(null);
        } else if (target.size() == 1) {
            command.setTarget((GraphNode) target.iterator().next());
        } else {
            command.setTargets(target);
        }
        command.setRecursive(recursive);
        // The padding argument reaches the command only through setFlag, and this class does not
        // read it again.
        command.setFlag(padding);
        command.setParam(param);

        // Execute is always called with true; the caller's recursive value reaches the command
        // only through setRecursive above.
        if (command.execute(true)) {
            // A caller label replaces the command's own only after a successful run; a failed or
            // cancelled command is neither labelled nor recorded.
            if (label != null) {
                command.setLabel(label);
            }
            final String showName = command.getDisplayName();
            final String desc = command.getDescription();
            // The log line is commandName, then ":displayName" and ":description" when present.
            // For DeleteAllChildNodeCommand this gives
            // "deleteAllChildNode:全ての子を削除:指定したノードの子ノード全てを削除".
            String name = command.getCommandName();
            if (showName != null) {
                name += ":" + showName;
            }
            if (desc != null) {
                name += ":" + desc;
            }
            Logger.log("" + name, 1);

            // Only successful commands enter the history. Add is followed by update, and then the
            // frame's undo-buffer-changed event fires.
            this.history.add(command);
            this.history.update();

            // アンドゥバッファ更新イベント
            this.frame.fireUndoBufferChanged();

        } else {
            Logger.log("command failed or canceled.", 1);
        }
        } finally {
            this.frame.setEditing(false);
        }
    }

    /**
     * アンドゥを実行できるかを確認.
     * 
     * @return true:実行可能 false:実行不可
     */
    public boolean canUndo() {
        // A count of zero or less means nothing can be undone; any positive count gives true.
        if (this.history.getUndoCount() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 操作のアンドゥ.
     */
    public synchronized void undo() {
        // ドキュメントのロックを取得できるまで待機
        while (!this.frame.getDocument().tryLock());
        
        // The current entry is read only to log its description; the reversal itself is left to
        // undoLast below.
        final Command command =
                (Command) this.history.getCurrent();
        if (command != null) {
            final String label = command.getDescription();
            if (label != null) {
                Logger.log(label, 1);
            }
        }
        // Undo does not consult canUndo first, so what happens with an empty history is decided by
        // undoLast.
        this.history.update();
        this.history.undoLast();

        // Whatever undoLast did, the frame is marked dirty, the drawer and slide menu are hidden,
        // and any inline edit is ended before refresh and repaint. All of this runs while the
        // document lock is held.
        this.frame.setDirty(true);

        this.frame.hideDrawer();
        this.frame.hideSlideMenu();
        if (this.frame.isEditing()) {
            this.frame.setInEdit(false);
        }
        this.frame.refresh();
        this.frame.repaint();

        // Releases the lock that the spin loop at the top of undo acquired.
        this.frame.getDocument().unlock();
    }
}
