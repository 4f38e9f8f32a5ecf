package jp.or.solnonia.common.ui.tree;

import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * ツリーノードのローダーインタフェース.
 */
public interface NodeLoader {
    /**
     * 保持しているルートノードを取得する.
     * @return ルートとなるノード
     */
    NodeLinkApi getRootLink( );
    
    /**
     * 現在のノード.
     * @return 現在のノード
     */
    TreeNode getCurrentNode( );
    
    /**
     * ルートノードを設定する.
     * @param root ルートノード
     */
    void setRootLink( NodeLinkApi root );
    
    /**
     * 現在のノードをセットする.
     * @param n 現在のノード
     */
    void setCurrentNode( TreeNode n );
    
    /**
     * Nodeのマップを設定する.
     * @param map Nodeマップ
     */
    void setIdNodeMap( Map map );
    
    /**
     * IDとノードのマップを取得する.
     * @return IDとノードのマップ
     */
    Map getIdMap( );
    
    /**
     * ロード状態を設定する.
     * 
     * @param loaded ロードの有無状態
     */
    void setLoaded( boolean loaded );
    
    /**
     * ロック状態を設定する.
     * 
     * @param locked ロック状態
     */
    void setLocked( boolean locked );
    
    /**
     * コンテナをセットする.
     * @param layout コンテナ
     */
    void setLayout( LayoutContainer layout );
    
    /**
     * レイアウトを取得する.
     * @return 取得したレイアウト
     */
    LayoutContainer getLayout( );
    
    /**
     * 名前を設定する.
     * @param name 設定する名前
     */
    void setName( String name );
    
    /**
     * ノードMapを取得する.
     * @return ノードMap
     */
    Map getNodeMap( );
    
    /**
     * クリアする.
     */
    void clear( );
    
    /**
     * ノードのセットを返す.
     * @return ノードのセット
     */
    Set getNodeSet( );
    
    /**
     * NodeLoaderの再読み込み.
     */
    void reload( );
    
    /**
     * ノードを検索する.
     * @param path 検索するノードのパス名
     * @return 該当するノード
     */
    TreeNode findNode( String path );
    
    /**
     * Loaderを取得する.
     * @return Loader
     */
    NodeLoader getChild( );
    
    /**
     * ロックを試みる.<br>
     * timeoutまでに取得できなかった場合、0を返す.
     * 
     * @param timeout 許容時間
     * @return ロック成功時は0以外の値、失敗時に0
     * @throws InterruptedException ロックに対して割り込まれた時
     */
    long acquire( long timeout ) throws InterruptedException;
    
    /**
     * ロックを試みる.<br>
     * timeoutまでに取得できなかった場合、0を返す.
     * 
     * @param timeout 許容時間
     * @return ロック成功時は0以外の値、失敗時に0
     * @throws InterruptedException ロックに対して割り込まれた時
     */
    long acquireInterruptibly( long timeout ) throws InterruptedException;
    
    /**
     * ロックを今すぐ試みる.
     * 
     * @return ロック成功時は0以外の値、失敗時に0
     * @throws InterruptedException ロックに対して割り込まれた時
     */
    long acquireNow( ) throws InterruptedException;
    
    /**
     * ロックを解除する.
     * 
     * @param stamp トークン
     */
    void release( long stamp );
    
    /**
     * ノードのロックを明示的に解除する.
     * @param stamp トークン
     */
    void unlock( long stamp );
    
    /**
     * 指定ノードが含まれるかどうかを確認する.
     * 
     * @param ref リンク
     * @return 含まれるならばtrue
     */
    boolean contains( NodeLinkApi ref );
}
