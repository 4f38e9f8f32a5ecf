/*
 * Inserts a new or reused node into the tree shown in the Main panel, next to or under the chosen
 * node. It then selects the node, attaches it for direct editing, and records the node and parent
 * that undo needs to remove it again. The node acted on is the explicit target if one is set,
 * otherwise the editor's pop-up target, otherwise the view's popUpEditTarget. Three switches set
 * by UndoManager choose where the node goes: beside the target on its indicated side, at the
 * target's leftmost visible child slot, or just past the visible window of children. Undo removes
 * the recorded node and restores the parent's scroll offset if execute had shifted it.
 */
package jp.or.solnonia.common.util.edit.command;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeStyle;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 子ノード追加
 * 
 * 子ノードを新たに選択対象ノードの子ノードとして追加します。
 */
public final class AddChildNodeCommand extends AbstractCommand
                        implements Command {

    /** 元に戻す為の退避領域 */
    private CommandState state = new CommandState();

    /** コメント追加か */
    private boolean addComment = false;
    /** ユーザー指定位置に挿入か */
    private boolean insertUserIndicatedPos = false;
    /** ノード挿入か */
    private boolean insertNode = false;

    /**
     * 実行ができるかを調べ実行するメソッド.
     * 
     * @param ee 未使用
     * @return true:実行された false:実行されなかった
     */
    @Override
    public boolean execute(/* @unused@ */final boolean ee) {

        final GraphNode target = this.target;
        boolean success = false;

        // When the editor is not editable, nothing runs and false is returned.
        if (editor.isEditable()) {
            GraphNode tg = view.popUpEditTarget;
            final GraphNode fv = editor.getPopUpTarget();
            if (fv != null) {
                tg = fv;
            } else {
                Logger.log("No popUpEditTarget found.", 1);
            }
            if (target != null) {
                tg = target;
                final MapNode mp = (MapNode) target.getData();
                Logger.log("Explicit target[" + mp.getName()
                        + "] found.", 1);
            }
            // Only a target that exists and is visible gets a child; it is expanded first so the
            // new child sits under an open node.
            if (tg != null && TreeEditor.isVisible(tg)) {
                if (!tg.isExpanded()) {
                    tg.setExpanded(true);
                }
                // When the target lies beyond the view's maximum visible depth, the node returned
                // by childAt(maxVisibleDepth) is selected by id. For example, with a depth setting
                // of 3 it calls childAt(3). The new node is still placed relative to tg either
                // way.
                if (!tg.isVisibleAt(view.getSettings(), editor.getViewState())) {
                    final int md = view.getSettings().maxVisibleDepth;
                    Logger.log(" over visible depth." +
                                " (maxVisibleDepthOfSelectedNode = " + md + ")",
                            1);
                    final GraphNode node = tg.childAt(md);
                    if (node != null) {
                        final MapNode mapNode = (MapNode) node.getData();
                        if (mapNode != null) {
                            editor.selectById(mapNode.getId());
                        }
                    }
                }
                // ** 新しい子ノードを作成し、編集する **
                if (tg != null) {
                    final ContentNode s;
                    DataModelTree newTree = null;
                    // reusedNode decides the node to insert. Null builds a fresh DataModelTree
                    // with an empty name wrapped in a ContentNode. A leaf yields no node, so
                    // execute returns false. Any other node is reused together with its own
                    // DataModelTree.
                    ContentNode n = (ContentNode) this.reusedNode;
                    if (n == null) {
                        newTree = new DataModelTree();
                        newTree.setName("");
                        newTree.build();
                        s = new ContentNode(newTree);
                    } else if (this.reusedNode.isLeaf()) {
                        s = null;
                    } else {
                        newTree = (DataModelTree) n.getData();
                        s = n;
                    }
                    // 実行
                    if (s != null) {
                        // 元ノードのインデックスを保存
                        final int sib = view.getNodeIndex(tg);
                        // 描画範囲内のsibling数
                        final int msib = view.getSettings().maxVisibleSiblings;
                        // Offset
                        final int ofs = ((ContentNode) tg).getOffset();
                        // 子の数
                        final int cc = ((ContentNode) tg).getChildCount();
                        // 子を追加
                        final ContentNode tgtemp = (ContentNode) tg;

                        // 新しい子ノードを選択状態へ
                        view.selectNode(s);

                        // 表示位置.
                        final int insertpos = 0;
                        Logger.log("*** visibleSibs=" + sib + ", offset="
                                + ofs + ", insertPos=" + insertpos, 1);

                        if (addComment) {
                            // コメントノードとして追加する場合
                            tgtemp.setFlagged(true);
                            s.setHighlighted(true);
                        }

                        // ユーザーに指定された挿入位置(左 or 右)に子を挿入する
                        final ContentNode s2 = s;

                        // Side placement needs a parent and a position other than Body or Bottom.
                        // The node becomes a sibling in the parent: at the target's index for Left
                        // and OutLeft, or at index plus one for Right and OutRight. For example, a
                        // target at index 2 puts it at 2 or 3.
                        final NodeStyle pos = tgtemp.getPosition();
                        final GraphNode pp = tgtemp.getParentNode();
                        if (insertUserIndicatedPos && pp != null &&
                                pos != NodeStyle.Body &&
                                pos != NodeStyle.Bottom) {
                            // 左右を分けて挿入
                            switch (pos) {
                                case Left:
                                case OutLeft:
                                    // 同階層の左へ子を追加
                                    if (TreeEditor
                                            .insertChild(pp, tgtemp.getIndex(),
                                                        s2,
                                                        view
                                                                .findPanel("Main"))) {
                                        Logger.log(
                                                "* new child inserted at the left indicated by user."
                                                , 1);
                                        success = true;
                                    }
                                    break;
                                case Right:
                                case OutRight:
                                    // 同階層の右へ子を追加
                                    if (TreeEditor
                                            .insertChild(pp, tgtemp.getIndex() +
                                                    1, s2,
                                                         view
                                                                 .findPanel("Main"))) {
                                        Logger.log(
                                                "* new child inserted at the right indicated by user."
                                                , 1);
                                        success = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (insertNode) {
                        
                            // 表示左端へのノード挿入
                            if (TreeEditor
                                    .insertChild(tgtemp, ofs, s2, view
                                            .findPanel("Main"))) {
                                Logger.log("* new child inserted. pos=" + ofs +
                                        " : visible left-end.", 1);
                                success = true;
                            }
                            
                        } else {
                        
                            // 通常の新規ノード追加
                            if (ofs + msib < cc) {
                                // Normal adds go to the first slot past the visible window. With
                                // offset 4, maxVisibleSiblings 5 and 12 children, it is inserted
                                // at index 9. With only 8 children, 4 + 5 is not below 8, so
                                // addChild appends it instead.
                                final int s2pp = ofs + msib;
                                if (TreeEditor
                                        .insertChild(tgtemp, s2pp, s2, view
                                                .findPanel("Main"))) {
                                    Logger.log("* new child inserted. pos=" +
                                            s2pp, 1);
                                    success = true;
                                }
                            } else {
                                success = TreeEditor
                                        .addChild(tgtemp, s2, view
                                                .findPanel("Main"));
                                Logger.log("* new child added.", 1);
                            }
                        }
                        // A refused insert, or a side that matches no case, adds nothing: the node
                        // is not registered and execute returns false.
                        if (!success) {
                            return false;
                        }
                        // 直接編集用配置
                        editor.attachNode(s2);
                        // バッファ
                        state.setNode(s2);
                        // The node and parent are stored only after a successful insert; undo
                        // relies on both being non-null.
                        state.setParent(tgtemp);
                        // 新しい位置にシフト
                        if (s2.getIndex() >= ofs + msib) {
                            ((ContentNode) tg).advanceOffset(msib);
                            // When the node's index is at or past offset plus the window size, the
                            // parent's offset has just been advanced by the window size, and the
                            // previous offset is kept for undo. For example, offset 4, window 5
                            // and index 9 advance the offset and keep 4. A value of -1 tells undo
                            // that no shift happened.
                            state.savedOffset = ofs;
                            Logger.log("Shifted the view offset right for new inserted node. "
                                    , 1);
                        } else {
                            state.savedOffset = -1;
                        }
                        // 選択の更新
                        view.selectionNode = s2;
                        // Selection and focus both point at the new node before the first refresh;
                        // its view is then selected and the node attached again before the second
                        // refresh and repaint.
                        view.focusNode = s2;
                        editor.refresh();

                        view.selectNode(s2.getNodeView());
                        editor.attachNode(s2);
                        editor.refresh();
                        editor.repaint();

                        // 直編の準備の場合は登録しない
                        if (!fromInstant) {
                            // Unless this run itself prepares an instant edit (fromInstant), an
                            // instantEditNode command is sent through the editor's UndoManager
                            // with the new node as the source and no target.
                            editor
                                    .getUndoManager()
                                    .executeCommand("instantEditNode",
                                                    s2,
                                                    null,
                                                    false);
                        }
                        editor.setDirty(true);
                        Logger.log("/ 子追加." + "(" +
                                ((MapNode) tg.getData()).
                                        getName() +
                                ")", 3);
                        // newTree is non-null here, because both branches that give s a value also
                        // assign newTree.
                        statusText =
                                "子ノード追加[" +
                                        ((MapNode) tg.getData())
                                                .getName() + "]->[" +
                                        newTree.getName()
                                        + "]";
                        editor.flash(s2, 4000);
                        success = true;
                    }
                }
            }
        }

        // Done is set only on success; on a false return UndoManager logs the failure and does not
        // add the command to its history.
        if (success) {
            this.done = true;
        }
        return success;
    }

    /**
     * Undoを行う為のメソッド.
     * 
     * @return true:実行された false:実行されなかった
     */
    @Override
    public boolean undo() {
        // Returns false when execute never recorded a node and parent. Otherwise it restores the
        // saved offset first, if one was kept, and returns removeNode's result. An exception is
        // printed and reported as false.
        final GraphNode node = this.state.node;
        final ContentNode parent =
                (ContentNode) this.state.parent;
        final int idx = this.state.savedOffset;
        if (node != null && parent != null) {
            try {
                final ContentNode sb = parent;
                if (idx != -1) {
                    sb.setOffset(idx);
                }
                return TreeEditor
                        .removeNode(node, this.view
                                .findPanel("Main"));
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * コマンド表示名を返す為のメソッド.
     * 
     * @return コマンド表示名
     */
    @Override
    public String getDisplayName() {
        return "子の追加";
    }

    /**
     * コマンド名を返す為のメソッド.
     * 
     * @return コマンド名
     */
    @Override
    public String getCommandName() {
        // Every variant, including the comment and insert forms, reports this one name, so logs do
        // not distinguish them.
        return "addChildNode";
    }
    
    /**
     * コメント追加を有効にする(引数に関わらず有効化)
     * 
     * @param addComment 未使用
     */
    public void setAddComment(final boolean addComment) {
        this.addComment = true;
    }
    
    /**
     * ユーザー指定位置への挿入を有効にする(引数に関わらず有効化)
     * 
     * @param insertUserIndicatedPos 未使用
     */
    public void setInsertUserIndicatedPos(final boolean insertUserIndicatedPos) {
        this.insertUserIndicatedPos = true;
    }
    
    /**
     * ノード挿入を有効にする(引数に関わらず有効化)
     * 
     * @param insertNode 未使用
     */
    public void setInsertNode(final boolean insertNode) {
        this.insertNode = true;
    }
}
