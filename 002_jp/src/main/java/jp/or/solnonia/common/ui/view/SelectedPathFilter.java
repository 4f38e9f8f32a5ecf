/*
 * Visitor pass that walks with mode CalcOnly and no filter. It only changes nodes that are
 * selected or on the selected path. On such nodes, a locked node gets its link shown, a folder can
 * get a more button, a node not yet styled gets the layout's style applied, and the depth offset
 * can be set to 0. leaveNode does nothing, so all the work happens on entry, and both callbacks
 * return false.
 */
package jp.or.solnonia.common.ui.view;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.visit.DrawMode;
import jp.or.solnonia.common.ui.visit.FilterMode;
import jp.or.solnonia.common.ui.visit.NodeVisitor;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * 選択されたパス上のノードに対してスタイルを適用する.
 */
public final class SelectedPathFilter extends NodeVisitor {
    private boolean includeSelected = false;
    
    private boolean pathOnly = false;
    
    /**
     * 選択パス上のノードの深さオフセットを0にするかどうかを設定する.
     * 
     * @param t 有効/無効フラグ
     */
    public final void setPathOnly( final boolean t ) {
        // When true, each node on the selected path gets depth offset 0. Those nodes must be
        // MapNodeView instances, since enterNode casts them.
        this.pathOnly = t;
    }
    
    /**
     * フォルダノードに展開ボタンを表示するかどうかを設定する.
     * 
     * @param s 有効/無効フラグ
     */
    public final void setIncludeSelected( final boolean s ) {
        // Only nodes that are selected or on the selected path are affected, and only folders
        // without a more button get one.
        this.includeSelected = s;
    }
    
    /**
     * コンストラクタ.
     */
    public SelectedPathFilter( ) {
        reset( );
    }
    
    /**
     * 内部ステートのリセット.
     */
    @Override
    public final void reset( ) {
        super.reset( );
        this.mode = DrawMode.CalcOnly;
        this.filter = FilterMode.NoFilter;
        this.measuring = false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean enterNode( final TreeNode j, final int level ) {
        final NodeLinkApi b = (NodeLinkApi) j.getUserData( );
        AppEnvironment.logDebugAt( "* [" + b.getName( ) + "]", 3 );
        if ( j.isOnSelectedPath( ) || j.isSelected( ) ) {
            AppEnvironment.logDebugAt( "** [" + b.getName( ) + "]: is on selected path.", 3 );
            // Without a layout or a style manager, the node is left unchanged, including its link
            // visibility and more button.
            if ( layout == null ) {
                return false;
            }
            final StyleManager c = layout.getStyleManager( );
            if ( c == null ) {
                return false;
            }
            
            // ロックされている場合はリンクを表示する.
            if ( j.isLocked( ) ) {
                j.setLinkVisible( true );
            }
            
            // フォルダで展開ボタンが無ければ表示する.
            if ( includeSelected ) {
                if ( j.isFolder( ) ) {
                    if ( !j.hasMoreButton( ) ) {
                        j.setMoreButton( true );
                    }
                }
            }
            
            // The check uses the same manager, so a node already styled by it is not restyled on
            // every pass.
            if ( !j.isStyled( c ) ) {
                j.applyStyle( c );
            }
            
            if ( this.pathOnly ) {
                ( (MapNodeView) j ).setDepthOffset( 0 );
            }
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean leaveNode( final TreeNode j, final int depth ) {
        return false;
    }
    
}
