package jp.or.solnonia.common.ui.tree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.editmenu.DockSide;
import jp.or.solnonia.common.util.CsvCell;
import jp.or.solnonia.common.util.node.NodeLink;

/**
 * ツリーノードの属性と機能を定義したインタフェース.<br>
 * ツリー内で単一のノードを実装するクラスは、このインタフェースを実装する.
 */
public interface TreeNode {
    /**
     * 選択されていればtrue.
     * @return 選択状態
     */
    boolean isSelected( );
    
    /**
     * 展開されていればtrue.
     * @return 展開状態
     */
    boolean isExpanded( );
    
    /**
     * 非表示であればtrue.
     * @return 非表示状態
     */
    boolean isHidden( );
    
    /**
     * フォーカス可能であればtrue.
     * @return フォーカス可能ならtrue
     */
    boolean isFocusable( );
    
    /**
     * チェックされていれば、trueが返る.
     * @return チェック状態を返す
     */
    boolean isChecked( );
    
    /**
     * ロックされている場合trueが返る.
     * @return ロック状態
     */
    boolean isLocked( );
    
    /**
     * アクティブ状態ならtrue.
     * @return アクティブならtrue, インアクティブならfalse
     */
    boolean isActive( );
    
    /**
     * ノードを描画する.
     * 
     * @param g 描画先
     * @param style スタイル
     */
    void draw( Graphics g, StyleSet style );
    
    /**
     * ローダーを指定して描画する.
     * 
     * @param g 描画先
     * @param style スタイル
     * @param l ローダ
     */
    void drawWith( Graphics g, StyleSet style, NodeLoader l );
    
    /**
     * ドッキング付きの描画.
     * @param g 描画先
     * @param style スタイル
     * @param d ドッキング方向
     */
    void drawDock( Graphics g, StyleSet style, DockSide d );
    
    /**
     * サイズ計測.
     * @param g 描画先
     * @param style スタイル
     */
    void measure( Graphics g, StyleSet style );
    
    /**
     * 推奨サイズを取得する.
     * @return 推奨サイズ
     */
    Dimension getPreferredSize( );
    
    /**
     * 最小サイズを取得する.
     * @return 最小サイズ
     */
    Dimension getMinSize( );
    
    /**
     * 最大サイズを取得する.
     * @return 最大サイズ
     */
    Dimension getMaxSize( );
    
    /**
     * ノード範囲を取得する.
     * @return ノード範囲
     */
    Rectangle getBounds( );
    
    /**
     * ノードに対して矩形範囲を設定する.
     * @param area 矩形
     */
    void setBounds( Rectangle area );
    
    /**
     * オフセットを指定する.
     * 
     * @param w 幅
     * @param h 高さ
     * @param d 深さ
     */
    void setOffsets( int w, int h, int d );
    
    /**
     * 対象ノードの次のノードを取得する.
     * @return 次ノード
     */
    TreeNode getNextSibling( );
    
    /**
     * 親ノードを設定する.
     * @param n 親ノード
     */
    void setParentNode( TreeNode n );
    
    /**
     * ノードに対してデータを設定する.
     * @param data データ
     */
    void setUserData( Object data );
    
    /**
     * ノードに設定したデータを取得する.
     * @return ノードデータ
     */
    Object getUserData( );
    
    /**
     * ノードの左上点を返す.
     * @return 左上点
     */
    Point getTopLeft( );
    
    /**
     * ノードの右上点を返す.
     * @return 右上点
     */
    Point getTopRight( );
    
    /**
     * ノードの左下点を返す.
     * @return 左下点
     */
    Point getBottomLeft( );
    
    /**
     * ノードの右下点を返す.
     * @return 右下点
     */
    Point getBottomRight( );
    
    /**
     * ノードを生成する.
     * 
     * @param tl 左上点
     * @param br 右下点
     * @param layout レイアウト
     * @param drawing 描画有無
     * @param depth 深さ
     * @return ノード
     */
    TreeNode createNode( Point tl, Point br, LayoutContainer layout, boolean drawing, int depth );
    
    /**
     * 対象ノードが指定ノードの子であるかどうかを調べる.
     * 
     * @param parent 親ノード
     * @return 子である場合、true
     */
    boolean isChildOf( TreeNode parent );
    
    /**
     * 指定ノードが対象ノードの子であるかどうかを調べる.
     * 
     * @param child 子ノード
     * @return 子ノードである場合、true
     */
    boolean isParentOf( TreeNode child );
    
    /**
     * 指定位置のノードを返す.
     * @param child 指定位置
     * @return ノード
     */
    TreeNode getNodeAt( int child );
    
    /**
     * ノードの深さを返す.
     * @return 深さ
     */
    int getDepth( );
    
    /**
     * ノードの深さを設定する.
     * @param newDepth 設定する深さ
     */
    void setDepth( int newDepth );
    
    /**
     * ノードを選択状態とする.
     * @param selected 選択状態
     */
    void setSelected( boolean selected );
    
    /**
     * 選択されたパス上にあるノードか否か.
     * @return 選択されたパス上ならtrue, そうでなければfalse
     */
    boolean isOnSelectedPath( );
    
    /**
     * 選択状態を設定する.
     * @param state 選択状態
     */
    void setSelectionState( SelectionState state );
    
    /**
     * 前選択状態を設定する.
     * @param state 選択状態
     */
    void setPreviousState( SelectionState state );
    
    /**
     * このノードの添え字を返す.
     * @return 添え字
     */
    int getIndex( );
    
    /**
     * ノードの領域を返す.
     * @return ノード領域
     */
    NodeArea getArea( );
    
    /**
     * 領域を設定する.
     * @param newArea 領域の種類
     */
    void setArea( NodeArea newArea );
    
    /**
     * このノードの最後の子ノードを返す.
     * @return 最後の子ノード
     */
    TreeNode getLastChild( );
    
    /**
     * ノードを検索する.
     * @param andSelf 自身を取得してよいときはtrue.
     * @return ノード
     */
    TreeNode findChild( boolean andSelf );
    
    /**
     * 自分の添え字を設定する.
     * @param newIndex 自分の添え字
     */
    void setIndex( int newIndex );
    
    /**
     * 選択可能かどうか.
     * @return 選択可能ならばtrue、そうでなければfalse
     */
    boolean isSelectable( );
    
    /**
     * ノードを強調表示にする.
     * @param newSel 表示状態
     */
    void setHighlighted( boolean newSel );
    
    /**
     * リンクを取得する.
     * @return リンク
     */
    NodeLink getLink( );
    
    /**
     * リンクを設定する.
     * @param newRef リンク
     */
    void setLink( NodeLink newRef );
    
    /**
     * 折りたたみ状態を設定する.
     * @param b 折りたたみ状態
     */
    void setCollapsed( boolean b );
    
    /**
     * このノードにスタイルが適用済みかどうかを確認する.
     * @param sm スタイル管理クラス
     * @return 適用済みならtrue, そうでなければfalse
     */
    boolean isStyled( StyleManager sm );
    
    /**
     * スタイルを設定する.
     * 
     * @param sm スタイルマネージャ
     */
    void applyStyle( StyleManager sm );
    
    /**
     * パディングを設定する.
     * @param p パディング量
     */
    void setPadding( int p );
    
    /**
     * パディングを返す.
     * @return パディング
     */
    int getPadding( );
    
    /**
     * 指定したノードの添え字を返す.
     * 
     * @param n 指定ノード
     * @return 添え字
     */
    int indexOfChild( TreeNode n );
    
    /**
     * ノードが重なっているかどうかを調べる.
     * 
     * @param n 比較するノード
     * @param style スタイルマネージャ
     * @return 重なっているノードならtrue, そうでなければfalse
     */
    boolean overlaps( TreeNode n, StyleManager style );
    
    /**
     * ノードマーキング時に使用する.
     * @param state マーキング状態
     */
    void setMarked( boolean state );
    
    /**
     * スタイルマネージャと指定ノードで重なりを判定する.
     * 
     * @param style スタイルマネージャ
     * @param n 比較するノード
     * @return 判定結果
     */
    boolean isOverlappedBy( StyleManager style, TreeNode n );
    
    /**
     * ラベルを設定する.
     * @param newLabel 新しいラベル
     */
    void setLabel( String newLabel );
    
    /**
     * ノード名を取得する.
     * @return ノード名
     */
    String getName( );
    
    /**
     * CSVセルを取得する.
     * @return CSVセル
     */
    CsvCell getCell( );
    
    /**
     * 更新チェックの有無を設定する.
     * @param check チェック状態
     */
    void setUpdateCheck( boolean check );
    
    /**
     * コメント表示状態か否か.
     * @return コメント表示状態
     */
    boolean isCommentVisible( );
    
    /**
     * コメントをリセットする.
     */
    void resetComment( );
    
    /**
     * ノードが注意書き状態かどうかを調べる.
     * @return 注意書き状態ならばtrue、そうでなければfalse
     */
    boolean isAttention( );
    
    /**
     * 注釈の表示有無状態を設定する.
     * @param newFancy 表示有無状態
     */
    void setCommentVisible( boolean newFancy );
    
    /**
     * 注釈を設定する.
     * @param newMore 注釈
     */
    void setComment( String newMore );
    
    /**
     * コメントを返す.
     * @return コメント
     */
    String getComment( );
    
    /**
     * リンク表示の有無状態を設定する.
     * @param visible 表示有無状態
     */
    void setLinkVisible( boolean visible );
    
    /**
     * ノードが囲み状態かどうかを調べる.
     * @return 囲み状態ならtrue, そうでなければfalse
     */
    boolean isBoxed( );
    
    /**
     * ノードに囲み属性を設定する.
     * @param newBox 囲み属性
     */
    void setBoxed( boolean newBox );
    
    /**
     * 参照リンクが表示されているかどうかを調べる.
     * @return 表示されている場合、true
     */
    boolean isRefLinkVisible( );
    
    /**
     * 展開状態ボタン表示の有無状態を設定する.
     * @param more 表示状態
     */
    void setMoreButton( boolean more );
    
    /**
     * ノードが展開状態ボタンを持つかどうかを調べる.
     * @return 持つ場合、true
     */
    boolean hasMoreButton( );
    
    /**
     * ノードがフォルダ状態か否か.
     * @return フォルダ状態ならtrue, そうでなければfalse
     */
    boolean isFolder( );
    
    /**
     * ノードがアンカーかどうかを確認する.
     * @return アンカーならtrue, そうでなければfalse
     */
    boolean isAnchor( );
    
    /**
     * カラムを返す.
     * @return カラム
     */
    int getColumn( );
    
    /**
     * ピン留め状態を設定する.
     * @param newDump ピン留め状態
     */
    void setPinned( boolean newDump );
    
    /**
     * ピン留め状態かどうかを確認する.
     * @return ピン留め状態ならばtrue, そうでなければfalse
     */
    boolean isPinned( );
    
    /**
     * ドラッグ状態か否か.
     * @return ドラッグ状態ならtrue
     */
    boolean isDragging( );
    
    /**
     * タイトルを返す.
     * @return タイトル
     */
    String getTitle( );
    
    /**
     * タイトルをリフレッシュする.
     */
    void refreshTitle( );
    
    /**
     * 展開可能かどうか.
     * @return 展開可能ならtrue, そうでなければfalse
     */
    boolean isExpandable( );
}
