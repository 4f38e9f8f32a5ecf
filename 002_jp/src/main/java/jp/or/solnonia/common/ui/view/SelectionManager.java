/*
 * Tracks which tree nodes are selected, in single-select or multi-select mode. selectedSet holds
 * the selected nodes in insertion order, selectedNode is the primary selection, and lastNode is
 * the node picked last. select updates these together with each node's selected and highlighted
 * flags. In multi-select, the first node picked becomes the primary and is marked selected, later
 * ones are only highlighted, and counts and snapshots leave the primary out. In single-select,
 * select also forwards the node to the TreeView and notifies the listener.
 */
package jp.or.solnonia.common.ui.view;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * 基本ノード選択機能を提供する.
 */
public final class SelectionManager {
    
    private java.util.Set selectedSet = null;
    
    private boolean multiSelect = false;
    
    private TreeNode lastNode = null;
    
    private TreeNode selectedNode = null;
    
    private TreeView tree = null;
    
    private NodeSelectionListener listener = null;
    
    /**
     * コンストラクタ.
     */
    public SelectionManager( ) {
        clearSelection( );
    }
    
    /**
     * TreeViewを設定する.
     * @param e TreeView
     */
    public final void setTree( final TreeView e ) {
        this.tree = e;
    }
    
    /**
     * マルチセレクションの設定.
     * 
     * @param b 有効/無効フラグ
     */
    public final void setMultiSelect( final boolean b ) {
        multiSelect = b;
    }
    
    private void clearSelection( ) {
        // The first call creates the empty set. With an existing set, every member is
        // unhighlighted before the set is emptied. Either way multi-select is switched off and
        // both node references are cleared.
        if ( selectedSet == null ) {
            selectedSet = new java.util.LinkedHashSet( );
        } else {
            for ( final Object o : selectedSet ) {
                final TreeNode n = (TreeNode) o;
                n.setHighlighted( false );
            }
            selectedSet.clear( );
        }
        multiSelect = false;
        lastNode = null;
        selectedNode = null;
    }
    
    private void deselectAll( ) {
        // Iterates a snapshot, so selectedSet can be changed inside the loop. The null check
        // covers the one-element array, which toArray leaves holding null when the snapshot is
        // empty.
        final TreeNode nodes[] = (TreeNode[]) getSelectedNodes( ).toArray( new TreeNode[ 1 ] );
        if ( nodes != null ) {
            for ( final TreeNode nn : nodes ) {
                if ( nn != null ) {
                    // The node that was just made primary is spared; every other member is
                    // unhighlighted, unselected and removed.
                    if ( !nn.equals( selectedNode ) ) {
                        nn.setHighlighted( false );
                        nn.setSelected( false );
                        selectedSet.remove( nn );
                    }
                }
            }
        }
    }
    
    /**
     * 選択されているノードのセットを返す.
     * <br><br>
     * 返すセットは内部のセットのコピーである。<br>
     * マルチセレクション時は現在の選択ノードを含まない。
     * @return 選択されているノードのセット
     */
    public final java.util.Set getSelectedNodes( ) {
        java.util.Set snapshot;
        snapshot = new java.util.LinkedHashSet( selectedSet );
        if ( multiSelect ) {
            // In multi-select the primary is taken out. For example, set {A, B, C} with primary A
            // gives {B, C}.
            snapshot.remove( selectedNode );
        }
        return snapshot;
    }
    
    /**
     * ノードを選択する.
     * @param node ノード
     * @param unexpand trueなら同じノードの再選択時に選択状態をトグルしない
     */
    public final void select( final TreeNode node, final boolean unexpand ) {
        if ( multiSelect ) {
            // A node already in the set is toggled off. If it was the primary, the primary slot is
            // emptied, so the next node added becomes primary.
            if ( selectedSet.contains( node ) ) {
                if ( node != null ) {
                    if ( selectedNode != null ) {
                        if ( node.equals( selectedNode ) ) {
                            // 存在していれば選択ノードをクリア.
                            selectedNode = null;
                        }
                    }
                    node.setSelected( false );
                    node.setHighlighted( false );
                    selectedSet.remove( node );
                }
            } else {
                // A new node becomes primary and selected if there is no primary; otherwise it is
                // only highlighted. In either case it joins the set.
                if ( selectedNode == null ) {
                    selectedNode = node;
                    node.setSelected( true );
                } else {
                    node.setHighlighted( true );
                }
                selectedSet.add( node );
                lastNode = node;
            }
            
            final NodeLinkApi b = (NodeLinkApi) node.getUserData( );
            if ( b != null ) {
                AppEnvironment.logDebugAt(
                        "Multi Selection Count=" + getSelectionCount( ) + ", New Selection:" + b.getName( ),
                        1 );
            }
        } else {
            // selectedNode is set before deselectAll, so the new node is kept while every other
            // member is removed.
            selectedNode = node;
            deselectAll( );
            if ( lastNode != null ) {
                // When lastNode is picked again, unexpand keeps it selected. Otherwise its
                // selected flag flips and its set membership follows. For example, picking an
                // already selected A again leaves A unselected and out of the set.
                if ( lastNode.equals( node ) ) {
                    // 同じノードを選択した場合の処理. 再選択で選択状態をトグルさせる.
                    if ( unexpand ) {
                        AppEnvironment.logDebugAt( "Non-toggled node selection.", 1 );
                        node.setSelected( true );
                    } else {
                        AppEnvironment.logDebugAt( "Toggled node selection.", 1 );
                        final boolean flag = node.isSelected( );
                        node.setSelected( !flag );
                        if ( flag ) {
                            // 選択項目の削除.
                            selectedSet.remove( node );
                        } else {
                            selectedSet.add( node );
                        }
                    }
                    node.setHighlighted( false );
                } else {
                    // When a different node is picked, the previous pick is unselected and
                    // unhighlighted directly, and then the new node is selected and added.
                    lastNode.setSelected( false );
                    lastNode.setHighlighted( false );
                    // 一つ前のノードをクリアする.
                    node.setSelected( true );
                    node.setHighlighted( false );
                    selectedSet.add( node );
                }
            } else {
                // 未選択時. 例: 初期状態.
                node.setSelected( true );
                node.setHighlighted( false );
                selectedSet.add( node );
            }
            
            if ( node != null ) {
                if ( tree != null ) {
                    tree.select( node );
                }
            }
            
            // Stored after the comparison above, so the next call can tell a repeat pick from a
            // new one.
            lastNode = node;
            
            AppEnvironment.logDebugAt( "Single Selection Count=" + getSelectionCount( ),
                    1 );
            if ( listener != null ) {
                listener.onNodeSelected( node );
            }
        }
    }
    
    /**
     * 現在選択ノードを取得する.
     * @return 選択されたノードを返す
     */
    public final TreeNode getSelectedNode( ) {
        return selectedNode;
    }
    
    /**
     * 選択状態のノード数を取得する.
     * @return 選択されているノード数
     */
    public final int getSelectionCount( ) {
        // Returns the same size as getSelectedNodes. In multi-select the primary is not counted,
        // so three members with a primary give 2. A missing set counts as 0.
        int spc = 0;
        if ( selectedSet != null ) {
            spc = selectedSet.size( );
            if ( multiSelect ) {
                if ( selectedNode != null ) {
                    spc--;
                }
            }
        }
        return spc;
    }
    
    /**
     * リスナーを設定する.
     * @param f リスナー
     */
    public final void setListener( final NodeSelectionListener f ) {
        this.listener = f;
    }
    
}
