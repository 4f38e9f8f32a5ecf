/*
 * Static helpers keep a model tree of TWMNode/DataDirNode objects in step with its view tree of
 * TreeViewElement objects, where each view element's user object is its model node. Most edits
 * change the model first and then the view; relocate changes the view first. Additions and
 * removals can also update the property map of a TWMUIElemMapIntf through DataDirNode.putAllNodes
 * and removeAllNodes. The move methods catch any Exception, return false and print the stack trace
 * only when the debug level is above zero. Instances hold separate per-operation state (timestamp,
 * sequence, a counter, a lock flag and a finished flag), and reset restores its defaults.
 */
package jp.or.solnonia.common.ui.tree;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.NoFilterHitTester;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUISelectionState;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.ViewContext;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 階層型木構造(モデル)と、それを表示するUIのツリーに対して共通する操作を提供する。
 * また、操作の状態(タイムスタンプ、ロック、カウンタなど)を保持する。
 */
public class TreeOperations {
	
	/** タイムスタンプ */
	private long         timestamp;
	
	/** 順番 */
	private long         sequence;
	
	/** 処理完了フラグ */
	private boolean      finished;
	
	/** 展開フラグ */
	private boolean      expanded;
	
	/** オペレーションのロック */
	private boolean      locked;
	
	/** 操作のタイトル */
	private String       title;
	
	/** 操作の説明 */
	private String       description;
	
	/** 非表示フラグ */
	private boolean      hidden;
	
	/** カウンタ */
	private int          counter;
	
	/**
	 * 指定されたノードの子ノードへ， 指定子ノード(/サブツリー)を追加する。
	 * @param src 親のノード
	 * @param dst 追加する子ノード
	 * @param cloneMap 複製参照のキャッシュマップ
	 * @return boolean 処理完了フラグ
	 */
	public static boolean appendChild( TWMUIViewTreeElemIntf src, TWMUIViewTreeElemIntf dst, TWMUIElemMapIntf cloneMap ){
		
		// パラメータチェック
		if ( src == null || src.isLeaf() ) return false;
		if ( dst == null ) return false;

		// The user objects are cast to TWMNode without a check; a user object of another type
		// throws ClassCastException, which this method does not catch.
		TWMNode srcNode = (TWMNode)src.getUserObject();
		TWMNode dstNode = (TWMNode)dst.getUserObject();

		if ( srcNode == null || srcNode.isLeaf() ) return false;
		if ( dstNode == null ) return false;
		
		// A model node that passed the non-leaf check is treated as a DataDirNode; the cast
		// depends on that.
		DataDirNode parentNode = (DataDirNode)srcNode;

		// The view child is attached only when the model accepts the child, so a rejected add
		// leaves both trees as they were.
		if ( parentNode.addChild( dstNode ) ){
			((TreeViewElement)src).addChildElement( dst );
			Map result = null;
			// The new subtree is registered only when both cloneMap and its props are non-null;
			// without them the add still succeeds and returns true.
			if ( cloneMap != null && ( result = cloneMap.getProps() ) != null ){
				DataDirNode.putAllNodes( result, dstNode );
				AppEnvironment.logDebug( "registerd new node Id:"+dstNode.getId(), 1 );
			}

			return true;
		} else
			return false;
	}
	
	/**
	 * 指定されたノードの子ノードの指定位置へ， 指定子ノード(/サブツリー)を追加する。
	 * @param src 親のノード
	 * @param insertPos 挿入位置
	 * @param dst 追加する子ノード
	 * @param cloneMap 複製参照のキャッシュマップ
	 * @return boolean 処理完了フラグ
	 */
	public static boolean insertChild( TWMUIViewTreeElemIntf src, int insertPos, TWMUIViewTreeElemIntf dst, TWMUIElemMapIntf cloneMap ){
		
		// パラメータチェック
		if ( src == null || src.isLeaf() ) return false;
		// Negative positions are rejected here; any upper bound on insertPos is left to
		// insertChildAt.
		if ( dst == null || insertPos < 0 ) return false;

		TWMNode srcNode = (TWMNode)src.getUserObject();
		TWMNode dstNode = (TWMNode)dst.getUserObject();

		if ( srcNode == null || srcNode.isLeaf() ) return false;
		if ( dstNode == null ) return false;
		
		AppEnvironment.logDebug( "insertPos="+insertPos, 1 );

		TreeViewElement treeParent = ((TreeViewElement)src);
		treeParent.getChildCount();
		
		// The model node is inserted first; when the model refuses it, the view is left unchanged.
		DataDirNode parentNode = (DataDirNode)srcNode;
		boolean result;
		if ( !(result=parentNode.insertChildAt( insertPos, dstNode ) ) ){
			AppEnvironment.logDebug( "########### Child insert failed. ["+dstNode.getName()+"]", 1 );
			return false;
		}
		// 新しい子を追加
		treeParent.insertChildElement( insertPos, dst );
		// As in appendChild, the clone map is updated only after both the model and the view
		// insert have been done.
		Map cloneAssoc;
		if ( cloneMap != null && (cloneAssoc = cloneMap.getProps()) != null ){
			DataDirNode.putAllNodes( cloneAssoc, dstNode );
			AppEnvironment.logDebug( "registerd inserted-child node Id:"+dstNode.getId(), 1 );
		}
		
		return true;
	}
	
	/**
	 * ツリーノード作成の内部メソッド
	 * @param model データモデル
	 * @return TreeViewElement ビュールート
	 */
	public static TreeViewElement createViewTree( DataDirNode model ){
		
		// Only the view root is built; nothing is registered in a clone map here.
		TreeViewElement newRoot = new TreeViewElement( model );
		return newRoot;
	}
	
	/**
	 * ノード入れ替え
	 * @param src 元(移動要素)
	 * @param dst 入れ替え先
	 * @return boolean 成功したか
	 */
	public static boolean replacePriority( TWMUIViewTreeElemIntf src, TWMUIViewTreeElemIntf dst ){
		
		// The arguments are dereferenced outside the try block, so a null src or dst throws
		// instead of returning false.
		TWMNode srcNode = (TWMNode)src.getUserObject();
		TWMNode dstNode = (TWMNode)dst.getUserObject();
		
		// Both swaps use dst's parent, so src and dst must be siblings. For example, with indices
		// 1 and 3, swapChildren(1, 3) runs on the model and swapChildElements(1, 3) on the view.
		try {
			//ツリーデータの優先度の入れ替え
			dstNode.getParent().swapChildren( srcNode.getIndex(), dstNode.getIndex() );
			// ビュー側も入れ替え
			( (TreeViewElement)(dst.getParentElem()) )
				.swapChildElements( src.getIndex(), dst.getIndex() );

			// These logs run after the swap, so the indices they print are the new positions.
			AppEnvironment.logDebug(
					"/ ** 優先度入れ替え (Model) ("+srcNode.getName()+" ["+srcNode.getIndex()+"])"
					+" <-> ("+dstNode.getName()+"["+dstNode.getIndex()+"])",
					2
			);
			AppEnvironment.logDebug(
					"/ ** 優先度入れ替え (View ) (["+src.getIndex()+"]) <-> (["+dst.getIndex()+"])",
					2
			);
			
			return true;
		} catch ( Exception e ){
			if ( AppEnvironment.getDebugLevel() > 0 )
				e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 内部サブツリーの移動(挿入位置を指定する場合)
	 * @param src 元(移動要素)
	 * @param dst 子の移動先
	 * @param inPos 子の挿入位置(-1 で末尾)
	 * @return boolean 移動が可能だった or 成功したか
	 */
	public static boolean moveIntoChild( TWMUIViewTreeElemIntf src, TWMUIViewTreeElemIntf dst, int inPos ){
		
		TWMNode srcNode = (TWMNode)src.getUserObject();
		TWMNode dstNode = (TWMNode)dst.getUserObject();
		
		try {
			// モデル上で移動
			if ( !dstNode.isDirectory() ) return false;
			DataDirNode dstIndNode = (DataDirNode)dstNode;

			DataDirNode oldParentNode = srcNode.getParent();
			// The node is detached from its old model parent by index before it is reinserted.
			// With inPos -1 it is appended to dst; with inPos 0 it becomes dst's first child.
			oldParentNode.removeChildAt( srcNode.getIndex() );
			
			if ( inPos == -1 ){
				dstIndNode.addChild( srcNode );
			} else {
				dstIndNode.insertChildAt( inPos, srcNode );
			}
			
			// The old view parent is read from src before src is removed from it; the view then
			// repeats the model's append or insert at inPos.
			TreeViewElement oldParent = (TreeViewElement)(src.getParentElem());
			oldParent.removeChildElement( src );

			// View上も移動する
			if ( inPos == -1 ){
				((TreeViewElement)dst).addChildElement( src );
			} else {
				((TreeViewElement)dst).insertChildElement( inPos, src );
			}
			AppEnvironment.logDebug( "/ ** 子へ移動 ("+srcNode.getName(), 2 );
			return true;
			
		} catch ( Exception e ){
			if ( AppEnvironment.getDebugLevel() > 0 )
				e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * ノード(-ツリー)の境界位置への挿入(兄弟レベルの左側へ)
	 * @param src 元(移動要素)
	 * @param dst 挿入位置の基準となる兄弟要素
	 * @return boolean 移動が可能だった or 成功したか
	 */
	public static boolean insertLeft( TWMUIViewTreeElemIntf src, TWMUIViewTreeElemIntf dst ){
		
		// The node is removed first and then reinserted at dst's index read after the removal.
		// With [A,B,C,D], src D and dst B, the list becomes [A,B,C], B has index 1, and the result
		// is [A,D,B,C]. With src A and dst C, it becomes [B,C,D], C has index 1, and the result is
		// [B,A,C,D]. src must be a child of dst's parent.
		TWMNode srcNode = (TWMNode)src.getUserObject();
		TWMNode dstNode = (TWMNode)dst.getUserObject();
		
		try {
			
			// 旧ノードを除去
			dstNode.getParent().removeChild( srcNode );
			((TreeViewElement)(dst.getParentElem())).removeChildElement( src );

			// 再挿入
			dstNode.getParent().insertChildAt( dstNode.getIndex(), srcNode );
			((TreeViewElement)(dst.getParentElem())).insertChildElement( dst.getIndex(), src );
			
			AppEnvironment.logDebug(
					"/ ** 左挿入 (Model) ("+srcNode.getName()+" ["+srcNode.getIndex()+"])"
					+" -> ("+dstNode.getName()+"["+dstNode.getIndex()+"])",
					2
			);
			AppEnvironment.logDebug(
					"/ ** 左挿入 (View ) (["+src.getIndex()+"]) -> (["+dst.getIndex()+"])",
					2
			);
			return true;
			
		} catch ( Exception e ){
			if ( AppEnvironment.getDebugLevel() > 0 )
				e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * ノード(-ツリー)の境界位置への挿入(兄弟レベルの右側へ)
	 * @param src TWMUIViewTreeElemIntf 要素(移動要素)
	 * @param dst TWMUIViewTreeElemIntf 挿入位置の基準となる兄弟要素
	 * @return boolean 移動が可能だった or 成功したか
	 */
	public static boolean insertRight( TWMUIViewTreeElemIntf src, TWMUIViewTreeElemIntf dst ){
		
		// This works like insertLeft but inserts at dst's new index plus one. With [A,B,C,D], src
		// A and dst C, the list becomes [B,C,D], C has index 1, and A is inserted at 2, giving
		// [B,C,A,D].
		TWMNode srcNode = (TWMNode)src.getUserObject();
		TWMNode dstNode = (TWMNode)dst.getUserObject();
		
		try {
			
			// 旧ノードを除去
			dstNode.getParent().removeChild( srcNode );
			((TreeViewElement)(dst.getParentElem())).removeChildElement( src );
			
			// 再挿入
			dstNode.getParent().insertChildAt( dstNode.getIndex() + 1, srcNode );
			
			// 表示ノードも挿入
			((TreeViewElement)(dst.getParentElem())).insertChildElement( dst.getIndex() + 1, src );
			
			AppEnvironment.logDebug(
					"/ ** 右挿入 (Model) ("+srcNode.getName()+" ["+srcNode.getIndex()+"])"
					+" -> ("+dstNode.getName()+"["+dstNode.getIndex()+"])",
					1
			);
			AppEnvironment.logDebug(
					"/ ** 右挿入 (View ) (["+src.getIndex()+"]) -> (["+dst.getIndex()+"])",
					1
			);
			
			return true;
		} catch ( Exception e ){
			if ( AppEnvironment.getDebugLevel() > 0 )
				e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 部分木の移動 (# Modelのレベルでも変更する)
	 * @param src 移動する部分木の先頭
	 * @param dst 移動先の親
	 * @param inPos 子の挿入位置(-1 で末尾)
	 * @return boolean 移動成功
	 */
	public static boolean moveBranch( TWMUIViewTreeElemIntf src, TWMUIViewTreeElemIntf dst, int inPos ){
		
		AppEnvironment.logDebug( "/ ** 部分枝の移動", 1 );
		
		TWMNode srcNode = (TWMNode)src.getUserObject();
		// A null target is logged as the root and rejected before anything changes.
		if ( dst == null ){
			AppEnvironment.logDebug( "/ ** 移動先がルートノード（移動不可）", 1 );
			return false;
		}
		TWMNode dstNode = (TWMNode)dst.getUserObject();
		
		try {
			// 不正なパターンの移動をチェック
			if ( dst.isChildOf( src ) ){
				AppEnvironment.logDebug( "/ ** 移動先が子孫（移動不可）", 1 );
				return false;
			}
			
			if ( dst.isLeaf() ){
				// 葉ノードへは移動できない
				return false;
			}

			// If the model removal or insertion fails, this is only logged. The view move still
			// runs and the method returns true.
			DataDirNode srcParentNode = srcNode.getParent();

			// 旧ノードを除去
			if ( !srcParentNode.removeChildAt( srcNode.getIndex() ) )
				AppEnvironment.logDebug( "#### failed to remove old child: ["+srcNode.getName()+"]("+srcNode.getId()+")", 1 );

			// とりあえずmodel上で挿入
			if ( inPos == -1 ){
				DataDirNode parent = (DataDirNode)dstNode;
				parent.addChild( srcNode );
			} else {
				DataDirNode parent = (DataDirNode)dstNode;
				if ( !parent.insertChildAt( inPos, srcNode ) ){
					AppEnvironment.logDebug( "#### failed to insert new child: ["+srcNode.getName()+"]("+srcNode.getId()+")", 1 );
				}
			}
			
			TWMUIViewTreeElemIntf oldParent = src.getParentElem();
			// The selection state is read before detaching. An element that is collapsible or
			// selected is set to None; only a previously selected one is set back to Selected
			// after it is attached under dst.
			final boolean wasSelected = src.isSelected();
			if ( src.isCollapsible() || wasSelected )
				src.setSelectionState( TWMUISelectionState.None );
			( (TreeViewElement)oldParent ).removeChildElement( src );
			// View上も移動する
			if ( inPos == -1 ){
				( (TreeViewElement)dst ).addChildElement( src );
			} else {
				( (TreeViewElement)dst ).insertChildElement( inPos, src );
			}
			if ( wasSelected )
				src.setSelectionState( TWMUISelectionState.Selected );
			
			AppEnvironment.logDebug(
					"/ ** 異枝間入れ替え (Model) ("+srcNode.getName()+" ["+srcNode.getIndex()+"])"
					+" -> ("+dstNode.getName()+"["+dstNode.getIndex()+"])",
					1
			);
			AppEnvironment.logDebug(
					"/ ** 異枝間入れ替え (View ) (["+src.getIndex()+"]) -> (["+dst.getIndex()+"])",
					1
			);
			
			return true;
			
		} catch ( Exception e ){
			if ( AppEnvironment.getDebugLevel() > 0 )
				e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * ノードの再配置--- ツリー編集実装用
	 * @param e 移動要素一つ
	 * @param dst 移動先
	 * @param newIndex 新しい位置
	 * @return boolean 再配置が可能だった or 成功したか
	 */
	public static boolean relocate( TWMUIViewTreeElemIntf e, TWMUIViewTreeElemIntf dst, int newIndex ){
		
		// Moving under a leaf is refused before anything changes.
		if ( dst.isLeaf() ) return false;
		
		// removeNode is given a null map, so it detaches e from both trees without touching any
		// clone map, and its result is ignored. newIndex counts positions after that removal: with
		// [A,B,C], moving A under the same parent to index 2 gives [B,C,A].
		try {
			// 一旦削除
			TreeOperations.removeNode( e, null );

			// 新しい位置へ挿入
			((TreeViewElement)dst).insertChildElement( newIndex, e );
			((DataDirNode)dst.getUserObject()).insertChildAt( newIndex, (TWMNode)e.getUserObject() );
			
			return true;
		} catch ( Exception x ){
			if ( AppEnvironment.getDebugLevel() > 0 )
				x.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 子の削除
	 * @param e 削除対象の親
	 * @param cloneMap 複製参照のキャッシュマップ
	 * @return boolean すべて削除できたか
	 */
	public static boolean removeChildren( final TWMUIViewTreeElemIntf e, TWMUIElemMapIntf cloneMap  ){
		
		// 先頭から順に削除
		if ( e == null || e.isLeaf() )
			return false;
		
		// A null cloneMap returns false before any child is removed.
		if ( cloneMap == null )
			return false;

		// The loop stops at the first child that removeNode refuses; children removed before it
		// stay removed.
		for (
				Iterator< TWMUIViewTreeElemIntf > it=((TreeViewElement)e).getChildElements().iterator();
				it.hasNext();
			){
			if ( !removeNode( it.next(), cloneMap ) )
				return false;
		}
		return true;
	}
	
	/**
	 * ノードを内部構造から除去（廃棄用)
	 * ノード＝ビューオブジェクト＋モデルオブジェクト
	 * @param node 削除対象
	 * @param cloneMap 複製参照のキャッシュマップ
	 * @return boolean 削除できたか
	 */	
	public static boolean removeNode( final TWMUIViewTreeElemIntf node, TWMUIElemMapIntf cloneMap ){
		
		if ( node == null ) return false;
		final TWMNode dispose;

		// パラメータチェック
		if ( ( dispose = (TWMNode)node.getUserObject() ) == null
			&& !( dispose instanceof TWMNode )
		
		) return false;
		
		DataDirNode node_t;
		// A model node without a parent, or a view element without a parent element, returns false
		// with nothing changed.
		if ( ( node_t = dispose.getParent() ) == null ) return false;
		final TWMUIViewTreeElemIntf node_o;
		if ( ( node_o = node.getParentElem() ) == null ) return false;
		
		AppEnvironment.logDebug( "passed checking params.", 1 );
		boolean viewOk = false;
		boolean modelOk = false;
		boolean result = false;
		
		// ビューノードを外す
		if ( ( (TreeViewElement)node_o ).removeChildElement( node ) ){
			viewOk = true;
			
			// 構造ノードを外す
			if ( node_t.removeChild( dispose ) ){
				modelOk = true;
				AppEnvironment.logDebug( "removed view/model node.", 1 );
			} else {
				AppEnvironment.logDebug( "failed removing model node.", 1 );
			}
		} else {
			AppEnvironment.logDebug( "failed removing view node.", 1 );
		}
		
		// Clone map cleanup runs only when both removals succeeded, and it removes the whole
		// subtree rooted at the removed model node.
		if ( viewOk && modelOk ) {
			result = true;
			// 内部クローン参照用バッファのクリーンアップ
			if ( cloneMap != null ){
				final Map refStore; 
				if ( ( refStore = cloneMap.getProps() ) != null ){
					DataDirNode.removeAllNodes( refStore, dispose );
				}
			}
			AppEnvironment.logDebug( "completed remove.", 1 );
		} else {
			AppEnvironment.logDebug( "*** failed remove.", 1 );
		}
		
		return result;
	}
	
	/** 
	 * ツリーの部分木を取り出す
	 * 指定のノードを中心とする部分木(クローン)と、そのクローンマップを返す
	 * @param center 中心ノード 
	 * @param cloneMap クローンマップ
	 * @param keepSharing 共有構造を維持
	 * @param sequential 未使用
	 * @return TWMUIElemMapIntf 作成した部分木, center が null の場合は null
	 */
	public static TWMUIElemMapIntf extractSubtree(
			final TWMUIViewTreeElemIntf center,
			final TWMUIElemMapIntf cloneMap,
			final boolean keepSharing,
			final boolean sequential
	){
		
		// 検証
		if ( center == null ){
			AppEnvironment.logDebug( "source is null.", 1 );
			return null;
		}

		// cloneMap is dereferenced without a check, so it must be non-null. keepSharing is passed
		// through as sharedNodes, and expandAll is always set.
		final NoFilterHitTester  nft = new NoFilterHitTester();
		nft.setContext( cloneMap.getContext() );
		nft.sharedNodes = keepSharing;
		nft.expandAll = true;
		
		final TWMUIViewTreeElemIntf cloneRoot = nft.findElement( center );

		final TWMNode model = (TWMNode)cloneRoot.getUserObject();
		
		// Links in the model behind the returned root are remapped before the result is packaged.
		DataDirNode.remapLinks( model );
		
		// The result is a new ViewContext that holds the root's model, the root element and the
		// hit tester's cloneMap as its props.
		final TWMUIElemMapIntf resultObj = new ViewContext();
		resultObj.setNode( model );
		resultObj.setElem( cloneRoot );
		resultObj.setProps( nft.cloneMap );
		return resultObj;
	}
	
	/**
	 * ノードを内部構造から除去(間引き)
	 * 子ノードは除去したノードの位置へ移す。
	 * ルート要素の場合は最初の子を新しいルートにする。
	 *
	 * @param node 除去対象
	 * @param cloneMap 複製参照のキャッシュマップ
	 * @return boolean 除去できたか
	 */	
	public static boolean thinOut( final TWMUIViewTreeElemIntf node, final TWMUIElemMapIntf cloneMap ){
	
		if ( node == null ) return false;
		final TWMNode deadMeat;
		
		// パラメータチェック
		if ( ( deadMeat = (TWMNode)node.getUserObject() ) == null
				&& !( deadMeat instanceof TWMNode )		
			) return false;
		
		Map cloneAssoc = null;
		if ( cloneMap != null )
			cloneAssoc = cloneMap.getProps();
		
		final DataDirNode parent         = deadMeat.getParent();
		final TWMUIViewTreeElemIntf grandUi = node.getParentElem();
		
		// A node counts as the root only when a clone map is given and its element equals node;
		// with a null cloneMap, isRoot is always false.
		final boolean isRoot = cloneMap != null && cloneMap.getElem().equals( node );
		boolean result = false;
		
		// A locked model node is refused before any change is made.
		if ( deadMeat.isLocked() ) return false;
		
		// 子が複数あるルートは間引けない
		if ( isRoot && ((TreeViewElement)node).getChildCount() > 1 )
			return false;
		
		AppEnvironment.logDebug( "passed checking params.", 1 );

		// 子のループ ルートの場合の退避もここで
		if ( !node.isLeaf() ){
			Set<TWMUIViewTreeElemIntf> children    = ((TreeViewElement)node).getChildElements();
			// offset starts at node's own index and moves past each inserted child, so the
			// children keep their order in node's old place. With grandparent [X,N,Y], N at index
			// 1 and children [c1,c2], c1 goes to 1, giving [X,c1,N,Y]; offset becomes 2, and c2
			// goes to 2, giving [X,c1,c2,N,Y]; then removing N leaves [X,c1,c2,Y].
			int                        offset   = node.getIndex();
		NEST_CHILDREN:
			if ( children != null ){
				
				for ( final TWMUIViewTreeElemIntf child : children ){
					
					((TreeViewElement)node).removeChildElement( child );
					((DataDirNode)node.getUserObject()).removeChild( (TWMNode)(child.getUserObject()) );
					
					// A root cannot be re-parented, so its first child becomes the new root with
					// no parent, and the loop stops. A root with more than one child was
					// already rejected above.
					if ( isRoot ){
						
						// isRoot implies that cloneMap is non-null, so for a root this branch
						// always runs and is the only place result becomes true. A root without
						// children leaves result false, and the method reports failure.
						if ( cloneMap != null ){
							// 除去先頭のとき退避(新しいルートにする)
							cloneMap.setElem( child );
							cloneMap.setNode( (TWMNode)child.getUserObject() );
							child.setParentElem( (TWMUIViewTreeElemIntf)null );
							((TWMNode)child.getUserObject()).setParent( (DataDirNode)null );
							result = true;
						}
						break NEST_CHILDREN;
					}
					
					// 除去したノードのレベルへ移動
					insertChild( grandUi, offset, child, cloneMap );
					// insertChild also registers each moved child in the clone map's props.
					offset = child.getIndex() + 1;
				}
			}
		}
		AppEnvironment.logDebug( "passed moving( to the level of removed parent) children.", 1 );

		// A root is not detached itself; for other nodes the view removal comes first, and result
		// comes from the model removal.
		if ( !isRoot ){

			if ( ((TreeViewElement)grandUi).removeChildElement( node ) ){
				// 構造ノードを外す
				result = parent.removeChild( deadMeat );
				if ( result )
					AppEnvironment.logDebug( "removed view/model node.", 1 );
				else
					AppEnvironment.logDebug( "failed removing model node.", 1 );
			} else {
				AppEnvironment.logDebug( "failed removing view node.", 1 );
			}
		}
		
		// Only the removed node's own entry is dropped from the clone map, and this happens
		// whether or not the removal succeeded.
		if ( cloneAssoc != null ){
			cloneAssoc.remove( deadMeat );
		}
		
		if ( result ) {
			AppEnvironment.logDebug( "completed thinOut.", 1 );
			return true;
		} else {
			AppEnvironment.logDebug( "*** failed thinOut.", 1 );
			return false;
		}
	}	

	/**
	 * 対象ファイル名(URL)の補正処理
	 * @param str 元の入力値
	 * @param fileName ファイル名
	 * @return String 入力値のディレクトリ(無効ならデフォルトのディレクトリ)とファイル名から作成したパス
	 */
	public static String resolveFilePath(final String str, final String fileName ){
		
		// The directory part of str is used only if it is non-null, non-empty and an existing
		// directory; otherwise FileHelper.getParentDirectory() is used.
		String retStr = FileHelper.getParentPath( str );
		
		if ( retStr == null
				|| retStr.equals("")
				|| !FileHelper.isDirectory( retStr )
		){
			retStr = FileHelper.getParentDirectory();
		}
		// An absolute fileName is returned unchanged; a relative one is joined to the chosen
		// directory.
		return FileHelper.isAbsolutePath( fileName ) ? fileName : FileHelper.joinPaths( retStr, fileName );
	}
	
	/**
	 * ノードが利用可能かどうかを検証
	 * @param node TWMUIViewTreeElemIntf 要素
	 * @return boolean 利用可能
	 */
	public static boolean isAccessible( TWMUIViewTreeElemIntf node ){
		
		// Only a node that is locked and also not editable is refused; a locked but editable node
		// counts as accessible.
		if ( node.isLocked() && !node.isEditable() )
			return false;
		
		return true;
	}
	
	/**
	 * 階層展開
	 * @param node TWMUIViewTreeElemIntf
	 * @param cloneMap TWMUIElemMapIntf
	 */
	public static void expandNode( TWMUIViewTreeElemIntf node, TWMUIElemMapIntf cloneMap ){
		
		final TWMNode casted = (TWMNode)node.getUserObject();
		// When unlinkVirtualNode returns true, the element is marked not expanded and its children
		// are removed. removeChildren returns false at once for a null cloneMap, so in that case
		// the children stay.
		if ( DataDirNode.unlinkVirtualNode( casted ) ){
			node.setExpanded( false );
			removeChildren( node, cloneMap );
		}
	}
	
	/**
	 * 要素の削除が可能かどうかを判定する。
	 * @param node TWMUIViewTreeElemIntf ノード
	 * @return boolean 判定結果(node またはモデルが null の場合は false)
	 */
	public static final boolean isRemovable( TWMUIViewTreeElemIntf node ){

		if ( node == null ) return false;
		
		final TWMNode m;
		if ( ( m = (TWMNode)node.getUserObject() ) == null )
			return false;
		
		// The result is simply whether the model is a virtual node; any other non-null model gives
		// false.
		return DataDirNode.isVirtualNode( m );
	}
	
	/**
	 * コンソールログにノード名を表示させる
	 * @param prefix 接頭辞
	 * @param node TWMUIViewTreeElemIntf ノード
	 */
	public static final void logNodeName( String prefix, TWMUIViewTreeElemIntf node ){
		
		if ( node == null ) return;
		
		Object model;
		// A null user object, or one that is not a TWMNode, is skipped without logging.
		if ( ( model = node.getUserObject() ) == null
				|| !( model instanceof TWMNode )
		) 
			return;
		
		AppEnvironment.logDebug( prefix+" nodename=["+((TWMNode)model).getName()+"]", 1 );
	}

	/**
	 * コンストラクタ
	 */
	public TreeOperations(){
		
		// The constructor starts from the same defaults as reset, so the counter begins at 1.
		reset();
	}
	
	/**
	 * @param timestamp タイムスタンプ
	 */
	public void setTimestamp( long timestamp ) {
		this.timestamp = timestamp;
	}
	
	/**
	 * @return long timestamp
	 */
	public long getTimestamp(){
		return timestamp;
	}
	
	/**
	 * @param sequence 順番
	 */
	public void setSequence( long sequence ){
		this.sequence = sequence;
	}
	
	/**
	 * @return long sequence
	 */
	public long getSequence(){
		return sequence;
	}
	
	/**
	 * リセット
	 */
	public void reset(){
		// reset also clears the lock flag, so a lock held through tryAcquire is dropped.
		timestamp = -1;
		sequence = -1;
		finished = false;
		locked = false;
		expanded = false;
		title = null;
		hidden = false;
		description = null;
		counter = 1;
	}
	
	/**
	 * 次へ (増加前の値を返す)
	 */
	public int nextCounter(){
		// This is a post-increment: with counter at 1 it returns 1 and leaves 2.
		return counter++;
	}
	
	/**
	 * 前へ
	 */
	public int prevCounter(){
		// This is a pre-decrement: with counter at 1 it returns 0.
		return --counter;
	}
	/**
	 * @param title 操作のタイトル
	 */
	public void setTitle( String title ){
		// A non-null title is stored after FileHelper.normalizePath; null is stored as it is.
		if ( title != null )
			title = FileHelper.normalizePath( title );
		this.title = title;
	}

	/**
	 * @return String title
	 */
	public String getTitle(){
		return title;
	}
	
	/**
	 * @param description 操作の説明
	 */
	public void setDescription( String description ){
		this.description = description;
	}

	/**
	 * @return String description
	 */
	public String getDescription(){
		return description;
	}

	/**
	 * ロックを試みる
	 * @return boolean ロックできたか
	 */
	public boolean tryAcquire(){
		// The check and the set happen under this object's monitor, so only one caller can move
		// the flag from false to true; the call never blocks.
		synchronized ( this ){
			if ( locked )
				return false;
			return ( locked = true );
		}
	}

	/**
	 * ロックを解放する
	 * @return boolean 解放できたか
	 */
	public boolean release(){
		synchronized ( this ){
			// No owner is recorded, so any caller can release the lock; releasing an unlocked
			// instance returns false.
			if ( !locked )
				return false;
			locked = false;
			return true;
		}
	}
	/**
	 * 処理完了フラグを参照
	 * @return boolean 完了
	 */
	public boolean isFinished(){

		return finished;
	}
	
	/**
	 * カウンタを減らし、0 以下になったら完了フラグを設定
	 * @param isLocked boolean (未使用)
	 */
	public void finishIfDone( boolean isLocked ){
		
		// Each call decrements before comparing. From the initial counter of 1, the first call
		// reaches 0 and sets finished. After two nextCounter calls (counter 3), three calls are
		// needed. Only reset clears finished.
		if ( prevCounter() <= 0 ){
			finished = true;
		}
	}
	
	/**
	 * 展開フラグを参照
	 * @return boolean 展開済み
	 */
	public boolean isExpanded(){

		return expanded;
	}
	
	public void setExpanded( boolean expanded ){
		this.expanded = expanded;
	}
	
	/**
	 * 不可視フラグの設定
	 * @param hidden boolean 
	 */
	public void setHidden( boolean hidden ){
		this.hidden = hidden;
	}
	
	/**
	 * 不可視フラグを参照
	 * @return boolean 非表示
	 */
	public boolean isHidden(){
		return hidden;
	}

}
