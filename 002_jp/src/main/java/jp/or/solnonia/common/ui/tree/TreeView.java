package jp.or.solnonia.common.ui.tree;

import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.core.file.link.LinkImporter;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.util.edit.CommandManager;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/*
 * 画面レイアウトとしてのツリー表示管理.
 */
public interface TreeView {
    /**
     * 可視矩形領域を返す.
     * @return 可視矩形領域
     */
    Rectangle getVisibleRect( );
    
    /**
     * 現在フォーカスされているノードを返す.
     * @return フォーカスされたノード
     */
    TreeNode getFocusNode( );
    
    /**
     * 指定ノードをフォーカスする.
     * @param node 指定ノード
     */
    void setFocusNode( TreeNode node );
    
    /**
     * ツリータイトルを返す.
     * @return ツリータイトル
     */
    String getTitle( );
    
    /**
     * ツリータイトルを設定する.
     * @param title ツリータイトル
     */
    void setTitle( String title );
    
    /**
     * 現在のスタイル名を返す.
     * @return 現在のスタイル名
     */
    String getStyleName( );
    
    /**
     * スタイル名を設定する.
     * 
     * @param name 設定するスタイル名
     * @param redraw 設定後の再描画有無
     */
    void setStyleName( String name, boolean redraw );
    
    /**
     * エディタ操作を有効化するかどうかを設定する.
     * @param enabled 有効化
     */
    void setEditable( boolean enabled );
    
    /**
     * エディタ操作が有効の場合にtrueが返る.
     * @return エディタ操作が有効ならばtrue、無効ならばfalseが返る
     */
    boolean isEditable( );
    
    /**
     * 読み取り専用かどうかを設定する.
     * @param readonly 読み取り専用の場合にtrueを指定
     */
    void setReadOnly( boolean readonly );
    
    /**
     * 再描画する.
     */
    void repaint( );
    
    /**
     * 全ノードを展開する.
     */
    void expandAll( );
    
    /**
     * 全ノードを折りたたむ.
     */
    void collapseAll( );
    
    /**
     * コマンド管理クラスを取得する.
     * @return コマンドマネージャ
     */
    CommandManager getCommandManager( );
    
    /**
     * 設定Window取得.
     * @return 設定Windowインスタンス.
     */
    NodeWindow getWindow( );
    
    /**
     * テキスト編集窓を取得する.
     * @return テキストエディタ
     */
    NodeTextEditor getTextEditor( );
    
    /**
     * 指定したノードの添え字を返す.
     * @param id ID値
     * @param value 属性値
     * @return 添え字
     */
    int indexOf( String id, String value );
    
    /**
     * キー文字列からNodeLoaderを取得する.
     * 
     * @param path キー
     * @return ローダー
     */
    NodeLoader getLoader( String path );
    
    /**
     * 現在のノードを返す.
     * @return 現在のノード
     */
    TreeNode getCurrentNode( );
    
    /**
     * 最後に使用したノードを取得する.
     * @return 最後に使用したノード
     */
    TreeNode getLastNode( );
    
    /**
     * ファイルウォッチャーを返す.
     * @return ファイルウォッチャー
     */
    FileWatcher getFileWatcher( );
    
    /**
     * リンクインポータを返す.
     * @return リンクインポータ
     */
    LinkImporter getLinkImporter( );
    
    /**
     * 指定したノードがあるかどうかを返す.
     * 
     * @param path ノードのパス
     * @return ノードがあればtrue
     */
    boolean hasNode( String path );
    
    /**
     * ツリーを再描画する.
     */
    void refreshView( );
    
    /**
     * 選択可能か否か.
     * 
     * @param ref TreeNodeリファレンス
     * @return 選択可能ならばtrue
     */
    boolean isSelectable( TreeNode ref );
    
    /**
     * 指定ノードへスクロールする.
     * 
     * @param nn ノード
     * @param animate 移動モード
     */
    void scrollTo( TreeNode nn, int animate );
    
    /**
     * ノード選択を解除する.
     */
    void clearSelection( );
    
    /**
     * ノードを選択する.
     * 
     * @param node 選択するノード
     */
    void select( TreeNode node );
    
    /**
     * 全体を更新する.
     */
    void update( );
    
    /**
     * 現在のノードの一つ前のノードを返す.
     * @return 一つ前のノード
     */
    TreeNode getPreviousNode( );
    
    /**
     * 現在のノードの次のノードを返す.
     * @return 次のノード
     */
    TreeNode getNextNode( );
    
    /**
     * 指定ノードの選択を解除する.
     * 
     * @param node ノード
     */
    void unselect( TreeNode node );
    
    /**
     * 保持している描画用コンテナを返す.
     * @return 描画用コンテナ
     */
    LayoutContainer getLayout( );
    
    /**
     * コンテナの有効化状態を返す.
     * @return 有効化されているなら、trueを返す
     */
    boolean isReady( );
    
    /**
     * エディタを返す.
     * @return エディタ
     */
    NodeEditor getEditor( );
    
    /**
     * 自動スクロールを設定する.
     * @param autoScroll 自動スクロールさせる場合、true
     */
    void setAutoScroll( boolean autoScroll );
    
    /**
     * 処理中かどうかを確認する.
     * @return 処理中の場合、trueが返る
     */
    boolean isBusy( );
    
    /**
     * レイアウトする.
     */
    void layout( );
    
    /**
     * 指定ノードを可視化する.
     * @param n 指定ノード
     */
    void ensureVisible( TreeNode n );
    
    /**
     * 選択されたノードを返す.
     * @return 選択されたノード
     */
    TreeNode getSelectedNode( );
    
    /**
     * 座標をツリー基準に変換する.
     * @param mouse マウスカーソルの座標位置
     * @return 変換後の位置
     */
    Point toTreePoint( Point mouse );
    
    /**
     * マウスカーソルが指し示しているノードを返す.
     * @return マウスカーソルが指し示しているノード
     */
    TreeNode getHoverNode( );
    
    /**
     * ホバーノードを設定する.
     * 
     * @param node マウスカーソルが指し示しているノード
     */
    void setHoverNode( TreeNode node );
    
    /**
     * ノードリンクを設定する.
     * 
     * @param host ノードリンク
     */
    void setNodeLink( NodeLinkApi host );
    
    /**
     * ドロップ先設定. 
     * 
     * @param node ノード
     */
    void setDropTarget( TreeNode node );
}
