/*
 * Binds a loaded node-data tree to view objects as a NodeStream walk visits it. bindNode creates
 * or reuses a MapNodeView for each node, stores it as the node's user data and links it under its
 * parent's view. attachNode wraps a link in a NodeWrapper hooked to its parent's view. Each child
 * finds its parent's view through getUserData, so a parent must be bound before its children. On
 * the root only, marker children named TWMAttr, TWMCtnr and TWMExp switch view modes or become the
 * description. Old-format link children are rewritten into System.Link values on every non-leaf
 * node bound.
 */
package jp.or.solnonia.common.ui.view;

import java.util.HashMap;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.NodeLink;
import jp.or.solnonia.common.util.node.NodeWalker;
import jp.or.solnonia.common.util.node.StringNode;
import jp.or.solnonia.common.util.nodeapi.DataType;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.nodeapi.NodeStream;

/**
 * 入力ノードに対してビューを割り当て、属性値を設定するクラス.
 */
public final class NodeBinder implements NodeStream {
    
    private TreeNode rootNode = null;
    
    private TreeNode currentNode = null;
    
    /**
     * コンストラクタ.
     */
    public NodeBinder( ) {
        this.rootNode = null;
        this.currentNode = null;
        reset( );
    }
    
    /**
     * 内部ステートをリセットする.
     */
    @Override
    public final void reset( ) {
        this.rootNode = null;
        this.currentNode = null;
    }
    
    /**
     * ノードを接続する.
     * 
     * @param b ノードリンク
     * @param l ノードウォーカー
     */
    @Override
    public final void attachNode( NodeLinkApi b, NodeWalker l ) {
        // The wrapper becomes this link's user data, so later getUserData calls on the link return
        // the NodeWrapper rather than a view.
        final NodeWrapper g = new NodeWrapper( b );
        b.setUserData( g );
        g.setAttached( true );
        // The parent's user data must already hold a MapNodeView, so the parent has to go through
        // bindNode before its children are attached.
        final DataDirNode p = b.getParent( );
        final MapNodeView h = (MapNodeView) p.getUserData( );
        // The link is made in both directions: the parent view records the wrapper, and the
        // wrapper records the view.
        h.setWrapper( g );
        g.setView( h );
    }
    
    /**
     * ノードをバインドする.
     * 
     * @param b ノードリンク
     * @param l ノードウォーカー
     */
    @Override
    public final void bindNode( NodeLinkApi b, NodeWalker l ) {
        if ( b != null ) {
            // ID-Nodeマップへの参照をNodeLinkにつける.
            if ( b.isContainer( ) ) {
                final DataDirNode m = (DataDirNode) b;
                final NodeLink[] links = m.getLinks( );
                if ( links != null ) {
                    // Every NodeLink child of a container receives the walker's id-node map, even
                    // when that map is null. The two debug lines only record which of those cases
                    // occurred.
                    final HashMap map = l.getIdNodeMap( );
                    if ( map != null ) {
                        AppEnvironment.logDebugAt(
                                "binding id-node map to innerLink obj succeeded.", 1 );
                    } else {
                        AppEnvironment.logDebugAt(
                                "binding id-node map to innerLink obj failed.", 1 );
                    }
                    for ( final NodeLink n : links ) {
                        n.setIdNodeMap( map );
                    }
                }
            }
        }
        // A node without a parent is treated as the root. It always gets a fresh view and the
        // root-only marker handling below.
        final DataDirNode elder = b.getParent( );
        if ( elder == null ) {
            final MapNodeView j = new MapNodeView( (DataDirNode) b );
            b.setUserData( j );
            j.setCollapsed( true );
            final DataDirNode aNode = (DataDirNode) b;
            // 属性値の割り当て.
            applyAttributes( j, b );
            // レガシーインタフェースの変換.
            convertLegacyLinks( b );
            // TWMAttrノードの存在でTwMAttrモードを設定. (ルートのみ)
            if ( aNode.getChildByName( "TWMAttr" ) != null ) { //$NON-NLS-1$
                // TWMAttr and TWMCtnr are checked independently, so a root can have both modes at
                // once; either one makes the root non-expandable.
                j.setAttributeMode( true );
                j.setExpandable( false );
            }
            
            if ( aNode.getChildByName( "TWMCtnr" ) != null ) { //$NON-NLS-1$
                j.setContainerMode( true );
                j.setExpandable( false );
            }
            
            // TWMExp ルートのみ1度だけ分解して割り当てる.
            if ( aNode.getChildByName( "TWMExp" ) != null ) { //$NON-NLS-1$
                // The description stays null unless the TWMExp child has type TWMString. A TWMExp
                // of any other type still sets the description to null and is still removed.
                String description = null;
                final NodeLinkApi deco = aNode.getChildByName( "TWMExp" ); //$NON-NLS-1$
                if ( deco.getDataType( ) == DataType.TWMString ) {
                    description = ( (StringNode) deco ).initCipher( );
                }
                aNode.setDescription( description );
                try {
                    // Removing TWMExp after reading it means a later bind of the same root will
                    // not find it again, so the decomposition happens once.
                    aNode.removeChildByName( "TWMExp" );//$NON-NLS-1$
                } catch ( final Exception e ) {
                    // FIXME 例外処理未整備箇所.
                    e.printStackTrace( );
                }
            }
        } else {
            // レガシーインタフェースの変換.
            convertLegacyLinks( b );
            final DataDirNode aNode = (DataDirNode) b;
            boolean isLoaded = false;
            // A MapNodeView already present in user data marks the node as bound before. Its
            // attributes are reapplied, but it is not added to the parent's view a second time.
            MapNodeView j = (MapNodeView) aNode.getUserData( );
            if ( j == null ) {
                j = new MapNodeView( aNode );
            } else {
                isLoaded = true;
            }
            applyAttributes( j, b );
            b.setUserData( j );
            // This runs on every bind, so rebinding an already loaded node collapses it again.
            j.setCollapsed( true ); // デフォルトは折りたたみ.
            if ( !isLoaded ) {
                // As in attachNode, the parent's user data must already be a MapNodeView for the
                // new child view to be linked under it.
                final DataDirNode daddy = aNode.getParent( );
                final MapNodeView h = (MapNodeView) daddy.getUserData( );
                h.addChildView( j );
                j.setParentView( h );
            }
        }
    }
    
    /**
     * ノードをアンバインドする.
     * @param b ノードリンク
     */
    @Override
    public final void detachNode( NodeLinkApi b ) {
        // detachは行わない.
    }
    
    /**
     * Copies four boolean node attributes, each read by group and key, onto view flags.
     * System.Link/UpdateCheck sets update checking, System.Comment/Show sets the more button,
     * System.Comment/Enable sets boxing, and System.UI/VirtualNode sets pinning.
     */
    private static void applyAttributes( final TreeNode j, final NodeLinkApi b ) {
        //属性値の割り当て.
        j.setUpdateCheck( b.getBooleanValue( "System.Link.UpdateCheck", "Enable" ) ); //$NON-NLS-1$
        j.setMoreButton( b.getBooleanValue( "System.Comment", "Show" ) ); //$NON-NLS-1$
        j.setBoxed( b.getBooleanValue( "System.Comment", "Enable" ) ); //$NON-NLS-1$
        j.setPinned( b.getBooleanValue( "System.UI", "VirtualNode" ) ); //$NON-NLS-1$
        AppEnvironment.logDebugAt( "", 3 );
    }
    
    /**
     * Leaf nodes are left untouched. For each of __TWMEXT_URLLink and __TWMEXT_FileLink that
     * exists, its initCipher value is stored under System.Link as URLLink or FileLink, and the old
     * child is removed.
     */
    private static void convertLegacyLinks( final NodeLinkApi b ) {
        if ( !b.isLeaf( ) ) {
            final DataDirNode aNode = (DataDirNode) b;
            // __TWMEXT_URLLink, __TWMEXT_FileLinkの正常化.
            final StringNode u = StringNode.findStringNode( aNode, "__TWMEXT_URLLink" ); //$NON-NLS-1$
            final StringNode f = StringNode.findStringNode( aNode, "__TWMEXT_FileLink" ); //$NON-NLS-1$
            if ( u != null ) {
                AppEnvironment.logDebugAt( "URLLink convert to new format:" + u.initCipher( ),
                        1 );
                aNode.setStringValue( "System.Link", "URLLink", u.initCipher( ) );//$NON-NLS-1$
                try {
                    // A failed removal is only printed. The value has already been copied, and the
                    // FileLink conversion below still runs.
                    aNode.removeChildByName( "__TWMEXT_URLLink" );//$NON-NLS-1$
                } catch ( final Exception e ) {
                    // FIXME 例外処理未整備箇所.
                    e.printStackTrace( );
                }
            }
            if ( f != null ) {
                AppEnvironment.logDebugAt( "FileLink convert to new format:" + f.initCipher( ),
                        1 );
                aNode.setStringValue( "System.Link", "FileLink", f.initCipher( ) );//$NON-NLS-1$
                try {
                    aNode.removeChildByName( "__TWMEXT_FileLink" );//$NON-NLS-1$
                } catch ( final Exception e ) {
                    // FIXME 例外処理未整備箇所.
                    e.printStackTrace( );
                }
            }
        }
    }
    
    /**
     * 内部状態を返す. (未使用).
     * @return 常にnull.
     */
    @Override
    public final Object getState( ) {
        return null;
    }
    
    /**
     * 内部状態を設定する. (未使用).
     * @param state オブジェクトの内部状態が入ったオブジェクト.
     */
    @Override
    public final void setState( final Object state ) {
        
    }
    
}
