/*
 * Runs a keyword search over map nodes as a NodeVisitor2 and can also replace text in the nodes it
 * matches. execute either walks the tree below startNode with a NodeTraverser, or checks each node
 * in startNodes by itself. visit applies the reminder filter and tests title, body or both against
 * all keywords. applyToNode then records the hit and, in replace mode, edits the text directly or
 * through a ConfirmDialog. A false result from applyToNode makes visit throw BindException, which
 * execute catches. setReplaceMode must come before setSearchCriteria, and setSearchCriteria before
 * execute.
 */
package jp.or.solnonia.common.util.search;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.or.solnonia.common.exception.BindException;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.ConfirmDialog;
import jp.or.solnonia.common.ui.model.EditHandle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.tree.MapNode;
import jp.or.solnonia.common.util.search.tree.NodeVisitor2;

/**
 * ノード検索実行クラス。
 */
public final class Searcher implements NodeVisitor2 {
    private MapNode rootNode = null;
    private MapNode startNode = null;
    private MapNode[] startNodes = null;

    private NodeTraverser traverser = null;
    
    private Set hits = null;
    private String[] keywords = null;
    private SearchMode mode = null;

    /** 検索対象をフィルタするか否か。 */
    private boolean filterEnabled = false;
    /** 完了済みのタスクを除外するか否か。 */
    private boolean skipCompleted = false;
    /** 大文字小文字を区別しない。 */
    private boolean ignoreCase = false;
    /** 置換モード。 */
    private boolean replaceMode = false;
    /** 確認付置換処理選択フラグ。 */
    private boolean interactive = false;

    /** 置換文字列。 */
    private String replacement = null;
    /** 確認・置換ダイアログ本体。 */
    private ConfirmDialog confirmDialog = null;
    /** 置換の前後に通知するフック。 */
    private EditHandle viewHook = null;

    /**
     * コンストラクタ。
     */
    public Searcher() {
        reset();
    }

    /**
     * 検索状態を初期化する。
     */
    @Override
    public final void reset() {
        // startNodes, the option flags, replacement, the dialog and the hook survive a reset. The
        // traverser and hits are reused, so a Set returned earlier by getHits is emptied too.
        rootNode = null;
        startNode = null;
        if (traverser == null) {
            traverser = new NodeTraverser();
        } else {
            traverser.reset();
        }
        if (hits == null) {
            hits = new LinkedHashSet();
        } else {
            hits.clear();
        }
        keywords = null;
        mode = null;
    }

    /**
     * 複数の開始ノードを設定する。
     * 
     * @param startNodes 複数ルートノード。
     */
    public final void setStartNodes(MapNode[] startNodes) {
        this.startNodes = startNodes;
        // Clearing startNode makes execute take the multi-root path.
        this.startNode  = null;
    }
    
    public final void setStartNode(MapNode node) {
        // startNode takes precedence over startNodes in execute. node must not be null, since its
        // title is logged.
        this.startNode   = node;
        Logger.log("Search starting node:" + node.getTitle(), 1);
    }
    
    public final void execute() {
        if (startNode == null) {
        	if (startNodes != null) {
        		// Each start node is checked alone without descending into its children. A
        		// BindException from one node, such as a cancel, is caught and the loop goes on
        		// with the next node.
        		for (MapNode node : startNodes) {
                	try {
						visit(node);
					} catch (BindException e) {
						e.printStackTrace();
					}        			
        		}
        		finishConfirm();
        	}
        } else {
            try {
				// Here a BindException, including a user cancel, ends the whole traversal; the
				// dialog is finished either way.
				traverser.traverse(startNode, this);
			} catch (BindException e) {
				e.printStackTrace();
			}        	
            finishConfirm();
        }
    }

    public final void setSearchCriteria(String keywords, SearchMode mode) {
        // Null arguments leave the previous keywords and mode in place. The splitting depends on
        // replaceMode: "foo bar" becomes ["foo", "bar"] for a search but stays one phrase for a
        // replace.
        if (keywords == null)   { return; }
        if (mode == null)       { return; }

        this.mode = mode;
        
        if (this.replaceMode) {
            // 置換モードなら分割せずに単一のキーワードとして設定
            this.keywords = new String[]{keywords}; 
        } else {
            // 検索モードなら空白区切りのキーワードを分解
            this.keywords = keywords.split(" ");
        }
        
        for (String key : this.keywords) {
            Logger.log("Search keys: [" + key + "]", 1);
        }
    }

    private void finishConfirm() {
        // The dialog is used only for interactive replacement, so only then does it get its finish
        // call.
        if (replaceMode && interactive) {
        	if (confirmDialog != null) {
        		confirmDialog.finish();
        	}
        }
    }
    
    public final Set getHits() {
        // Hits are in visit order and each node appears once, since hits is a LinkedHashSet.
        Logger.log("Hit score:" + hits.size(), 1);
        return hits;
    }
    
    /**
     * Folded children get here after the traverser has already called visit on them, so nothing
     * more is done here.
     */
    @Override
    public final void visitSkip(MapNode mapNode, NodeTraverser traverser) throws BindException {
        // visit 済みなので何もしない
    }

    @Override
    public final void visitEnter(MapNode mapNode, NodeTraverser traverser) throws BindException {
        // visit 済みなので何もしない
    }

    @Override
    public final void visit(final MapNode mapNode) throws BindException {
        // With the filter on, only reminder nodes pass, and completed ones are also dropped when
        // skipCompleted is set.
        if (filterEnabled) {
            // フィルタ
            // タスクじゃなかったらはじく
            if (!Reminder.isReminder(mapNode)) {
                return;
            }
            Reminder reminder = Reminder.of(mapNode);
            if (skipCompleted) {
                if (reminder.isCompleted()) {
                    return;
                }
            }
        }

        // s stays true for nodes that don't match and for modes other than the three listed. mode
        // must be set before any visit, as a switch on a null enum throws NullPointerException.
        boolean s = true;
        switch (mode) {
        case TitleOnly:
            if (TextUtils.containsAll(mapNode.getTitle(), keywords, ignoreCase)) {
            	s = applyToNode(mapNode);
            } 
            break;
        case BodyOnly:
            if (matchesKeywords(mapNode, keywords, ignoreCase)) {
            	s = applyToNode(mapNode);
            }
            break;
        case TitleAndBody:
            if (TextUtils.containsAll(mapNode.getTitle(), keywords, ignoreCase)
            		|| matchesKeywords(mapNode, keywords, ignoreCase)) {
            	s = applyToNode(mapNode);
            } 
            break;
        default:
        }
        
        if (s == false) {
        	// Throwing here is how a cancel or an empty replace phrase stops a single-root
        	// traversal.
        	throw new BindException("### substitution canceled by user.");
        }
    }

	private boolean applyToNode(final MapNode mapNode) {
		boolean s;
		if (replaceMode) {
            // keywords[0] holds the whole criteria string in replace mode. An empty phrase returns
            // false, which visit turns into a BindException.
            String searchPhrase = keywords[0];
            if (searchPhrase == null || searchPhrase.equals("")) {
                return false;
            }
            
            if (interactive) {
                // 確認付き置換
                if (confirmDialog != null) {
                	// The node is recorded as a hit before the dialog runs, whatever it returns.
                	// With no dialog set, nothing is recorded and the method returns true.
                	hits.add(mapNode);
                	
        			confirmDialog.reset();
        			confirmDialog.setNode(mapNode);
        			confirmDialog.setMode(mode);
        			confirmDialog.setEditHandle(viewHook);
        			s = confirmDialog.confirm(searchPhrase, replacement);

        			// フォーカスしているノードをハイライトする。
        			repaintNode(mapNode);
        			
					// 「キャンセル」ボタンが押された際にはそこで打ち切る。
        			if (s == false) {
        				return false;
        			}
                }
            } else {
                // 無条件置換
        		if (viewHook != null) {
        			// The hook is given the node's view before and after the text changes.
        			viewHook.beforeEdit((GraphNode) mapNode.getView());
        		}
        		
                hits.add(mapNode);
                String target;
                switch (mode) {
                case TitleOnly:
                    // Example: title "a-b-a" with phrase "a" and replacement "x" becomes "x-b-x".
                    // A null title or body is left as is.
                    target = mapNode.getTitle();
                    if (target != null) {
                        // replace treats the phrase and replacement as literal text. replacement
                        // must not be null.
                        mapNode.setTitle(target.replace(searchPhrase, replacement));
                    }
                    break;
                case BodyOnly:
                    target = mapNode.getBody();
                    if (target != null) {
                        mapNode.setBody(target.replace(searchPhrase, replacement));
                    }
                    break;
                case TitleAndBody:
                    target = mapNode.getTitle();
                    if (target != null) {
                        mapNode.setTitle(target.replace(searchPhrase, replacement));
                    }
                    target = mapNode.getBody();
                    if (target != null) {
                        mapNode.setBody(target.replace(searchPhrase, replacement));
                    }
                    break;
                }
                
        		if (viewHook != null) {
        			viewHook.afterEdit((GraphNode) mapNode.getView());
        		}
        		
        		// フォーカスしているノードをハイライトする。
    			repaintNode(mapNode);
            }
            
        } else {
            // Plain search only records the hit and leaves the text unchanged.
            hits.add(mapNode);
        }
		return true;
	}

	private static void repaintNode(final MapNode mapNode) {
		Object o = mapNode.getView();
		if (o != null && o instanceof GraphNode) {
			GraphNode graphNode = (GraphNode) o;

			graphNode.redraw();
		}
	}
	
	/**
	 * 指定されたノードの中身に、キーワードがすべて含まれているか否かを評価する。
	 * 
	 * @param mapNode
	 * @param keywords
	 * @param ignoreCase 大文字小文字の別を区別しない。
	 * @return すべてのキーワードが含まれていればtrue。
	 */
    private boolean matchesKeywords(final MapNode mapNode,
                                    final String[] keywords,
                                    final boolean ignoreCase) {
        // A null body counts as empty text.
        String body = mapNode.getBody();
        StringBuilder buff = null;
        if (body == null) {
            buff = new StringBuilder("");
        } else {
            buff = new StringBuilder(body);
        }
        
        // In search mode, reminders also match on person in charge and memo, each added after a
        // space. Body "fix" with memo "urgent" gives "fix urgent", which matches the keywords fix
        // and urgent. Replace mode skips this, since only title and body are edited.
        if (!replaceMode && Reminder.isReminder(mapNode)) {
            // レミンダの場合、担当者やメモも検索対象に含む
            String pic  = mapNode.getAttribute("System.Task",
                                                  "PersonInCharge");
            
            String memo = mapNode.getAttribute("System.Task",
                                                  "Memo");
            if (pic != null) {
                buff.append(" " + pic);
            }
            if (memo != null) {
                buff.append(" " + memo);
            }
        }

        return TextUtils.containsAll(buff.toString(), keywords, ignoreCase);
    }

	@Override
	public final void setUserData(Object arg0) {
		// NOP
	}

	@Override
	public final Object getUserData() {
		// No user data is kept, so this always returns null.
		return null;
	}

    public final void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public final void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public final void setSkipCompleted(boolean skipCompleted) {
        this.skipCompleted = skipCompleted;
    }

    public final boolean isReplaceMode() {
        return replaceMode;
    }

    public final void setReplaceMode(boolean replaceMode) {
        // Set this before setSearchCriteria, where it decides how the keywords are split.
        this.replaceMode = replaceMode;
    }

    public final void setInteractive(boolean interactive) {
        // Used only when replaceMode is on.
        this.interactive = interactive;
    }

    public final void setReplacement(String replacement) {
        this.replacement = replacement;
    }
    
    public final void setConfirmDialog(final ConfirmDialog dialog) {
    	confirmDialog = dialog;
    }
    
    public final void setViewHook(final EditHandle hook) {
    	viewHook = hook;
    }
}
