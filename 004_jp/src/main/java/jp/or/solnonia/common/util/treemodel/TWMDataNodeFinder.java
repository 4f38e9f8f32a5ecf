/*
 * Searches node titles, bodies or both for keywords, collects matching nodes in an
 * insertion-ordered hit set, and can rewrite the matched text. Callers set the flags and criteria
 * and then call search. search either walks the tree below the start node through NodeWalker,
 * which calls visit for each node, or calls visit directly on each root node. visit filters task
 * nodes, tests the text chosen by findType and hands each match to processMatch. processMatch
 * records the hit and, in regex mode, replaces text itself or through a substitution routine. A
 * false result from processMatch becomes a TreeWalkException, which ends the search.
 */
package jp.or.solnonia.common.util.treemodel;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.or.solnonia.common.exception.TreeWalkException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMEditCallBackIntf;
import jp.or.solnonia.common.ui.interfaces.TWMSubstitutionIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class TWMDataNodeFinder
    implements NodeVisitor
{
    /**
     * 検索対象.
     */
    public enum FindType {
        TitleAndBody, TitleOnly, BodyOnly
    }

    /** 走査開始ノード */
    private TWMNode startNode = null;
    /** ルートノード */
    private TWMNode[] rootNodes = null;
/** ノード走査（ツリー走査）エンジン */
    private NodeWalker walker = null;
    /**
     * Insertion-ordered set filled by processMatch. Only reset clears it, so without a reset, hits
     * from consecutive searches accumulate.
     */
    private Set hits = null;
    /**
     * Set by setSearchCriteria: the whole pattern as a single key in regex mode, otherwise the
     * pattern split at each space.
     */
    private String[] keywords = null;
    /**
     * Chosen by setSearchCriteria and cleared by reset. visit switches on it, so it must be set
     * before search or the switch throws NullPointerException.
     */
    private FindType findType = null;

    //  設定プロパティ
    private boolean filterEnabled = false;
    /**
     * Consulted only while filterEnabled is true.
     */
    private boolean skipDone = false;
    private boolean caseSensitive = false;

    // 正規表現モード
    private boolean regexMode = false;

    // 置換モード
    private boolean replaceMode = false;
    // 置換後の文字列
    private String replacement = null;

    // テキスト置換ルーチンへの参照
    private TWMSubstitutionIntf substitutor = null;

    // 変更前通知コールバック
    private TWMEditCallBackIntf editCallBack = null;

    /**
     * ctor.
     *
     *
     */
    public TWMDataNodeFinder() {
        reset();
    }

    /**
     * 各種フィールドを初期化.
     *
     */
    @Override
    public final void reset() {
        // Clears startNode, so search falls back to rootNodes after a reset. rootNodes, the mode
        // flags, replacement, substitutor and callback are all kept.
        startNode = null;
        if (walker == null) {
            walker = new NodeWalker();
        } else {
            walker.reset();
        }

        if (hits == null) {
            hits = new LinkedHashSet();
        } else {
            hits.clear();
        }

        keywords = null;
        findType = null;
    }

    public final void setRootNodes(TWMNode[] nodes) {
        rootNodes = nodes;
        // Clearing startNode makes the next search use these roots instead of walking from a start
        // node.
        startNode = null;
    }

    /**
     * 検索の開始ノードを設定します.
     *
     * @param node
     */
    public final void setStartNode(final TWMNode node) {
        startNode = node;
        // node must not be null, since its name is read for the log.
        AppEnvironment.logDebug("Search starting node:" + node.getName(), 1);
    }

    /**
     * 登録されたプロパティにしたがって検索実行.
     *
     */
    public final void search() {
        // Without a start node, each root is passed to visit on its own; the roots' children are
        // not walked on this path.
        if (startNode == null) {
            if (rootNodes != null) {
                for(final TWMNode root :rootNodes) {

                    // Each root is caught separately; a cancel on one root stops the remaining
                    // roots from being evaluated.
                    try {
                        /**
                         *  ルートノードを評価
                         */
                        visit(root);
                    } catch (final TreeWalkException e) {
                        e.printStackTrace();
                        break;
                    }
                }// end "for"

                // Runs after the loop, whether the loop finished or broke on a cancel.
                notifySubstitutionDone();
            }
        } else {
            // A cancel thrown from visit propagates out of walk and is caught here, which ends the
            // walk.
            try {
                /**
                 *  ツリー走査を実行
                 */
                walker.walk(startNode, this);
            } catch (final TreeWalkException e) {
                e.printStackTrace();
            }

            // Runs after the walk, also after a cancel.
            notifySubstitutionDone();
        }
    }

    public final void setSearchCriteria(final String patternToMatch
            , final FindType ft) {
        /**
         *  引数チェック
         */
        if (patternToMatch == null) {
            // A null pattern or find type leaves the previous criteria in place.
            return;
        }

        if (ft == null) {
            return;
        }
        // set find type
        findType = ft;

        // regexMode must be set before this call, because it decides here how the pattern is
        // split. For example, "foo bar" gives the keys "foo" and "bar", but in regex mode it stays
        // one key, "foo bar". Splitting at single spaces means two spaces in a row produce an
        // empty key.
        if (regexMode) {
            keywords = new String[] {patternToMatch};
        } else {
            keywords = patternToMatch.split(" ");
        }

        for(final String key : keywords) {
            AppEnvironment.logDebug("Search keys: [" + key + "]", 1);
        }
    }

    /**
     * 置換作業終了を通知.
     *
     * <br />
     *
     */
    private void notifySubstitutionDone() {
        // The substitution routine is notified only when both regex mode and replace mode are on.
        if (regexMode && replaceMode) {
            if (substitutor != null) {
                substitutor.finishSubstitution();
            }
        }
    }

    public final Set getHits() {
        // Returns the live set rather than a copy.
        AppEnvironment.logDebug("Hit score:" + hits.size(), 1);
        return hits;
    }

    //////////////////////////////////// //
    //// I/F NodeVisitor
    /////////////////////////////////// //

    @Override
    public final void visitLeaf(final TWMNode node, final NodeWalker parent)
        throws TreeWalkException
    {
        // The walker has already called visit on this node.
    }

    @Override
    public final void visitBranch(final TWMNode node, final NodeWalker parent)
        throws TreeWalkException
    {
        // The walker has already called visit on this node.
    }

    /**
     *
     * @param node 評価対象ノード
     * @throws TreeWalkException ツリー走査例外
     *
     */
    @Override
    public final void visit(final TWMNode node) throws TreeWalkException {
        /**
         *  タスク用フィルタリング(未完了のみ表示等の絞込み)が有効時
         */
        if (filterEnabled) {
            /**
             *  タスクノードでなければ対象外
             */
            if ( !TaskInfo.isTask(node)) {
                // With the filter on, non-task nodes are never hits, and with skipDone on,
                // completed tasks are excluded as well.
                return;
            }
            final TaskInfo info = TaskInfo.fromNode(node);
            /**
             *  経過済みを除外するフィルタが有効時
             */
            if (skipDone) {
                /**
                 *  完了済みであれば対象外
                 */
                if (info.isDone()) {
                    return;
                }
            }
        }

        // Stays true when nothing matches, so only processMatch returning false cancels the walk.
        boolean doNext = true;

        String title = null;
        switch (findType) {
        /**
         *  検索対象:タイトル行のみ
         */
        case TitleOnly:
            title = node.getName();
            if (CharTypes.matchesKeywords(title, keywords, caseSensitive)) {
                doNext = processMatch(node);
            }
            break;
        /**
         *  検索対象:本文のみ
         */
        case BodyOnly:
            if (matchesText(node, keywords, caseSensitive)) {
                doNext = processMatch(node);
            }
            break;
        /**
         *  検索対象:タイトル行と本文
         */
        case TitleAndBody:
            title = node.getName();
            if (CharTypes.matchesKeywords(title, keywords, caseSensitive)) {
                doNext = processMatch(node);
            } else {
                // The body is tested only when the title does not match, so processMatch runs at
                // most once per node.
                if (matchesText(node, keywords, caseSensitive)) {
                    doNext = processMatch(node);
                }
            }
            break;
        }

        if ( !doNext) {
            // The exception unwinds NodeWalker's recursion and is caught in search, so no further
            // nodes are visited.
            throw new TreeWalkException("### substitution canceled by user.");
        }
    }// end "visit()"

    /**
     * マッチした場合の処理.
     *
     * <br />
     *
     * @param node マッチしたノード
     * @return true: 次のノードの走査に移る
     *
     */
    private boolean processMatch(final TWMNode node) {
        // Outside regex mode, a match is only recorded as a hit, at the end of this method.
        if (regexMode) {
            /**
             *  正規表現モードが有効
             */
            final String regSrc = keywords[0];
            // A null or empty first key returns false, which visit turns into a cancel of the
            // whole search.
            if (regSrc != null && !regSrc.equals("")) {
                /**
                 *  置換モードが有効
                 */
                if (replaceMode) {
                    // Without a substitutor in replace mode, the node is neither recorded nor
                    // changed, and the walk continues.
                    if (substitutor != null) {
                        // The node is added before substitution, so it stays recorded even if the
                        // routine then reports a cancel.
                        hits.add(node);
                        // 本文置換ルーチンの初期化
                        substitutor.initSubstitution();
                        substitutor.setTargetNode(node);
                        // テキスト置換ルーチンに検索タイプをセット
                        substitutor.setFindType(findType);
                        // 変更前通知用コールバックをセット
                        substitutor.setPreEditCallBack(editCallBack);
                        final boolean doNext = substitutor.doSubstitution(regSrc, replacement);
                        refreshNodeView(node);
                        if ( !doNext) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                    return true;
                } else {
                    /**
                     *  変更前通知用コールバックが有効
                     */
                    if (editCallBack != null) {
                        // The view element is passed on unchecked here, unlike in refreshNodeView.
                        editCallBack.preEdit(node.getViewElement());
                    }
                    // Without replace mode, the match is recorded and the title, the body or both
                    // are rewritten directly, between the preEdit and postEdit calls on the node's
                    // view element.
                    hits.add(node);
                    String title = null;
                    String body = null;
                    switch (findType) {
                    /**
                     *  検索対象:タイトル行のみ
                     */
                    case TitleOnly:
                        title = node.getName();
                        if (title != null) {
                            // replace takes the phrase and replacement as plain text, as the match
                            // test above does.
                            node.setName(title.replace(regSrc, replacement));
                        }
                        break;

                    /**
                     *  検索対象:本文のみ
                     */
                    case BodyOnly:
                        body = node.getText();
                        if (body != null) {
                            node.setText(body.replace(regSrc, replacement));
                        }
                        break;

                    /**
                     *  検索対象:タイトル行と本文
                     */
                    case TitleAndBody:
                        title = node.getName();
                        if (title != null) {
                            node.setName(title.replace(regSrc, replacement));
                        }
                        body = node.getText();
                        if (body != null) {
                            node.setText(body.replace(regSrc, replacement));
                        }
                        break;
                    }

                    /**
                     *  変更前通知用コールバックが有効
                     */
                    if (editCallBack != null) {
                        editCallBack.postEdit(node.getViewElement());
                    }

                    // The view is refreshed only after the text has been changed and postEdit has
                    // run.
                    refreshNodeView(node);

                    return true;
                }// end "if-else"
            } else {
                return false;
            }
        }
        // Reached only outside regex mode.
        hits.add(node);
        return true;
    }

    /**
     * ノードのUI更新.
     *
     * <br />
     *
     * @param node
     *
     */
    private static void refreshNodeView(final TWMNode node) {
        Object o = null;

        o = node.getViewElement();
        // Any other kind of view element, or none, is left as it is.
        if ((o != null) && (o instanceof TWMUIViewTreeElemIntf)) {
            final TWMUIViewTreeElemIntf ui = (TWMUIViewTreeElemIntf)o;
            ui.reset();
        }
    }// end "refreshNodeView()"

    private boolean matchesText(final TWMNode node
            , final String[] matchList, final boolean caseSensitive) {
        String body = node.getText();
        if (body == null) {
            // A null body is treated as empty text, so the builder and any appended task fields
            // can still be searched.
            body = "";
        }

        StringBuilder sb = new StringBuilder(body);

        // 正規表現モードが有効時は補助文字列（担当と備考）の検索はしない
        if (regexMode == false && TaskInfo.isTask(node)) {
            final String pic = node.getAttribute("System.Task", "PersonInCharge");
            final String memo = node.getAttribute("System.Task", "Memo");
            if (pic != null) {
                sb.append(" " + pic);
            }
            if (memo != null) {
                sb.append(" " + memo);
            }
        }

        return CharTypes.matchesKeywords(sb.toString(), matchList, caseSensitive);
    }

    @Override
    public final void setData(final Object someobj) {
    }

    @Override
    public final Object getData() {
        return null;
    }

    public final void setFilterEnabled(final boolean isEnabled) {
        this.filterEnabled = isEnabled;
    }

    public final void setCaseSensitive(final boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public final void setSkipDone(final boolean skipDone) {
        this.skipDone = skipDone;
    }

    /**
     * 正規表現モードを取得.
     *
     * <br />
     *
     * @return 正規表現モードが有効時true
     *
     */
    public final boolean isRegexMode() {
        return this.regexMode;
    }

    /**
     * 正規表現モードを設定.
     *
     * <br />
     *
     * @param regexMode 正規表現モードを使う場合true
     *
     */
    public final void setRegexMode(final boolean regexMode) {
        // Must be set before setSearchCriteria, which reads it to decide how the pattern is split.
        this.regexMode = regexMode;
    }

    /**
     * 置き換えモードを設定.
     *
     * <br />
     *
     * @param replaceMode 置き換えモードが有効時true
     *
     */
    public final void setReplaceMode(final boolean replaceMode) {
        this.replaceMode = replaceMode;
    }

    /**
     * 置換後の文字列を設定.
     *
     * <br />
     *
     * @param replacement 置換後の文字列
     *
     */
    public final void setReplacement(final String replacement) {
        // Used only in regex mode, either by the substitution routine or by the direct rewrite in
        // processMatch.
        this.replacement = replacement;
    }

    /**
     * テキスト置換ルーチンをセット.
     *
     * @param substitutor テキスト置換ルーチン
     *
     */
    public final void setSubstitutor(final TWMSubstitutionIntf substitutor) {
        this.substitutor = substitutor;
    }

    public final void setEditCallBack(final TWMEditCallBackIntf cbIntf) {
        this.editCallBack = cbIntf;
    }
}
