/*
 * Static helpers keep a tree's view nodes (ConfigSource, cast to DocumentWindow) and model nodes
 * (Labeled, cast to TwmDataDirNode) in step, changing the matching child lists of both. Add,
 * insert and remove can also update the id-to-node map held by a MapLock. The reorder and move
 * methods catch any exception, return false, and print the stack trace only when the debug level
 * is above zero. copySubtree wraps a searched copy of a subtree in a new ViewContext. Instances
 * hold a start/end CalendarDate period for containment and duration checks, and every such check
 * dereferences both dates, so both must be set first.
 */
package jp.or.solnonia.common.ui.tree;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.gantt.CalendarDate;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.UnfilteredNodeSearcher;
import jp.or.solnonia.common.ui.ViewContext;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.model.SelectionState;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/***
 * treeUIの編集操作
 */
public class TreeEditor {

	//////////////////////////////////////////////////////////////////////////
	// 	インスタンス変数
	//////////////////////////////////////////////////////////////////////////
	// 有効期間
	private CalendarDate start = null;
	/**
	 * Both bounds stay null after the no-argument constructor, so setRange or the setters must
	 * supply real dates before contains, encloses, hasStart, hasEnd, isValid or durationDays is
	 * called.
	 */
	private CalendarDate end = null;


	//////////////////////////////////////////////////////////////////////////
	// 	メソッド
	//////////////////////////////////////////////////////////////////////////

	/***
	 * modelに子を追加する
	 * @param parent
	 * @param node
	 * @param map
	 * @return
	 */
	public static boolean appendNode( ConfigSource parent, ConfigSource node, MapLock map ){
		// A leaf parent cannot take children, so the append is refused before anything is touched.
		if( (parent == null) || parent.isLeaf() || (node == null) )return false;

		Labeled parentData = (Labeled) parent.getNode();
		Labeled addNode = (Labeled) node.getNode();
		// A locked parent model refuses the append, and neither tree has changed yet.
		if( (parentData == null) || parentData.isLocked() || (addNode == null) ) return false;
		
			// The model is changed first; if it rejects the child, the method returns before the
			// view is touched, so the two trees stay aligned.
			if( ((TwmDataDirNode) parentData).addChild( addNode ) == false ) return false;
			
			((DocumentWindow) parent).addViewChild( node );
			Map mp = null;
			// The id map is only updated when a MapLock with a non-null map is passed; a null map
			// skips registration without failing the append.
			if(map!=null&&(mp = map.getIdNodeMap())!=null){
				// Registers the newly added model node in the id map so later lookups by its token
				// can find it.
				TwmDataDirNode.collectInto( mp, addNode );
				AppEnv.logAtLevel("registerd new node Id:" + addNode.getToken(), 1 );
			}
			return true;
	}

	/***
	 * viewの開始位置をつかってmodelにノードを挿入する
	 * @param parent
	 * @param viewPos
	 * @param node
	 * @return
	 */
	public static boolean insertNode( ConfigSource parent, int viewPos, ConfigSource node, MapLock map ){
		// Negative positions are refused here, but no upper bound is checked against the parent's
		// child count.
		if( (parent == null) || parent.isLeaf() || (node == null) || (viewPos < 0)) return false;

		Labeled parentData = (Labeled) parent.getNode();
		Labeled addNode = (Labeled) node.getNode();
		if( (parentData == null) || parentData.isLocked() || (addNode == null) ) return false;
		
			//ここからが本番
			AppEnv.logAtLevel("insertPos=" + viewPos, 1 );
			DocumentWindow aParent = (DocumentWindow)parent;
			aParent.childCount();
			// The view child is inserted before the model child at the same index.
			aParent.insertViewChild( viewPos, node );
			// A model insert failure is only logged; the method still goes on and returns true
			// with the view already changed.
			if( ((TwmDataDirNode) parentData).insertChildAt( viewPos, addNode ) == false ){
				AppEnv.logAtLevel("########### Child insert failed. [" + addNode.getName() + "]", 1);
			}
			Map mp = null;
			if(map!=null&&(mp = map.getIdNodeMap())!=null){
				TwmDataDirNode.collectInto( mp, addNode );
				AppEnv.logAtLevel("registerd inserted-child node Id:" + addNode.getToken(), 1 );
			}
			return true;
		
	}

	/**
	 * Wraps the given model in a new DocumentWindow view.
	 */
	public static DocumentWindow createView( TwmDataDirNode model ){
		return (new DocumentWindow( model ));
	}

	/***
	 * node同士の前後関係入れ替え
	 * @param target
	 * @param anchor
	 * @return
	 */
	public static boolean swapNodes( ConfigSource target, ConfigSource anchor ){
		// Both nodes are assumed to share a parent, since the swap runs in the anchor's parent for
		// both model and view, using each node's own index.
		Labeled targetSrc = (Labeled)target.getNode();
		Labeled anchorSrc = (Labeled)anchor.getNode();
		try{
			((TwmDataDirNode)anchorSrc.getParent()).swapChildren(targetSrc.getIndex(), anchorSrc.getIndex());
			((DocumentWindow) anchor.getParent()).swapViewChildren(target.getIndex(), anchor.getIndex());
			// The logs run after the swap, so the printed indices are the new positions.
			AppEnv.logAtLevel("/ ** 優先度入れ替え (Model) (" + targetSrc.getName() + " [" + targetSrc.getIndex() + "]) <-> (" + anchorSrc.getName() + "[" + anchorSrc.getIndex() + "])", 2);
			AppEnv.logAtLevel("/ ** 優先度入れ替え (View ) ([" + target.getIndex() + "]) <-> ([" + anchor.getIndex() + "])", 2);
			return true;
		}catch (Exception ex) {
			if( AppEnv.getDebugLevel() > 0) ex.printStackTrace();
			return false;
		}
		
	}


	/***
	 * nodeを子に移動させる
	 * @param target moving
	 * @param anchor
	 * @param position
	 * @return
	 */
	public static boolean moveToChild( ConfigSource target, ConfigSource anchor, int position ){
		// Only the target is moved; the anchor must be a container and receives it as a child.
		Labeled targetSrc = (Labeled)target.getNode();
		Labeled anchorSrc = (Labeled)anchor.getNode();
		try{
			//移動先はコンテナノードであること
			if( !anchorSrc.isContainer() ) return false;
			// If the anchor is not a container, the method has already returned false, so nothing
			// has been removed.
			TwmDataDirNode toNode = (TwmDataDirNode)anchorSrc;
			((TwmDataDirNode)targetSrc.getParent()).removeChildAt(targetSrc.getIndex());
			// A position of -1 appends at the end. Any other value is an insert index: with an
			// anchor holding [A,B,C], position 1 gives [A,T,B,C].
			if( position == -1 ){
				toNode.addChild(targetSrc);
			}else{
				toNode.insertChildAt(position,targetSrc);
			}
			((DocumentWindow)target.getParent()).removeViewNode(target);
			// The view follows the same append-or-insert rule as the model so both child lists
			// match.
			if( position == -1 ){
				((DocumentWindow) anchor).addViewChild(target);
			}else{
				((DocumentWindow) anchor).insertViewChild(position,target);
			}
			AppEnv.logAtLevel("/ ** 子へ移動 (" + targetSrc.getName(), 2);
			return true;
		}catch( Exception e ){
			if( AppEnv.getDebugLevel() > 0) e.printStackTrace();
			return false;
		}
		
	}


	/***
	 * nodeをtargetの左側に移動する
	 * @param target moving
	 * @param anchor
	 * @return
	 */
	public static boolean insertLeft( ConfigSource target, ConfigSource anchor ){
		Labeled targetSrc = (Labeled)target.getNode();
		Labeled anchorSrc = (Labeled)anchor.getNode();
		// The target is removed before the anchor's index is read, so the index reflects the
		// shortened list. Example: [T,A,B] with anchor B: removal gives [A,B], B is at 1, and
		// inserting there yields [A,T,B].
		try{
			((TwmDataDirNode)anchorSrc.getParent()).removeChild(targetSrc);
			((DocumentWindow) anchor.getParent()).removeViewNode(target);
			((TwmDataDirNode)anchorSrc.getParent()).insertChildAt(anchorSrc.getIndex(),targetSrc);
			((DocumentWindow) anchor.getParent()).insertViewChild(anchor.getIndex(), target);
			AppEnv.logAtLevel("/ ** 左挿入 (Model) (" + targetSrc.getName() + " [" + targetSrc.getIndex() + "]) -> (" + anchorSrc.getName() + "[" + anchorSrc.getIndex() + "])", 2);
			AppEnv.logAtLevel("/ ** 左挿入 (View ) ([" + target.getIndex() + "]) -> ([" + anchor.getIndex() + "])", 2);
			return true;
		}catch (Exception ex) {
			if( AppEnv.getDebugLevel() > 0) ex.printStackTrace();
			return false;
		}
		
	}


	/***
	 * nodeをtargetの右側に移動する
	 * @param target moving
	 * @param anchor
	 * @return
	 */
	public static boolean insertRight( ConfigSource target, ConfigSource anchor ){
		Labeled targetSrc = (Labeled)target.getNode();
		Labeled anchorSrc = (Labeled)anchor.getNode();
		// The same remove-then-read order applies, with one added to place the target after the
		// anchor. Example: [T,A,B] with anchor A: removal gives [A,B], A is at 0, and inserting at
		// 1 yields [A,T,B].
		try{
			((TwmDataDirNode)anchorSrc.getParent()).removeChild(targetSrc);
			((DocumentWindow) anchor.getParent()).removeViewNode(target);
			((TwmDataDirNode)anchorSrc.getParent()).insertChildAt(anchorSrc.getIndex() + 1, targetSrc);
			((DocumentWindow) anchor.getParent()).insertViewChild(anchor.getIndex() + 1, target);
			AppEnv.logAtLevel("/ ** 右挿入 (Model) (" + targetSrc.getName() + " [" + targetSrc.getIndex() + "]) -> (" + anchorSrc.getName() + "[" + anchorSrc.getIndex() + "])", 1);
			AppEnv.logAtLevel("/ ** 右挿入 (View ) ([" + target.getIndex() + "]) -> ([" + anchor.getIndex() + "])", 1);
			return true;
		}catch( Exception ex ){
			if( AppEnv.getDebugLevel() > 0) ex.printStackTrace();
			return false;
		}
		
	}




	/***
	 * 木構造の部分移転
	 * @param target
	 * @param anchor
	 * @param position
	 * @return
	 */
	public static boolean moveBranch( ConfigSource target, ConfigSource anchor, int position ){
		AppEnv.logAtLevel("/ ** 部分枝の移動", 1);
		Labeled targetSrc = (Labeled)target.getNode();
		// A null anchor is treated as the root and the move is refused.
		if( anchor==null ){
			AppEnv.logAtLevel("/ ** 移動先がルートノード（移動不可）", 1);
			return false;
		}
		
		Labeled anchorSrc = (Labeled)anchor.getNode();
		try{
			// Moving a node under one of its own descendants would form a cycle, so it is refused.
			if( anchor.isDescendantOf(target) ){
				AppEnv.logAtLevel("/ ** 移動先が子孫（移動不可）", 1);
				return false;
			}
			
			//移動先はコンテナノードであること
			if( anchor.isLeaf() ) return false;
			// The old parent and index are captured before removal, because removal changes the
			// target's parent and index.
			TwmDataDirNode fromParentNode = targetSrc.getParent();
			int fromPosition = targetSrc.getIndex();
			// Model removal and insertion failures are only logged; the view is still moved and
			// true is still returned.
			if( !fromParentNode.removeChildAt(fromPosition)){
				AppEnv.logAtLevel("#### failed to remove old child: [" + targetSrc.getName() + "](" + targetSrc.getToken() + ")", 1);
			}
			if( position == -1 ){
				((TwmDataDirNode)anchorSrc).addChild(targetSrc);
			}else{
				if( !((TwmDataDirNode)anchorSrc).insertChildAt(position,targetSrc)){
					AppEnv.logAtLevel("#### failed to insert new child: [" + targetSrc.getName() + "](" + targetSrc.getToken() + ")", 1);
				}
			}

			// The old view parent is read before detaching, because removeViewNode changes the
			// target's parent.
			ConfigSource fromParentView = (ConfigSource)target.getParent();
			boolean wasSelected = target.isSelected();
			// Focus or selection is cleared before the view node is detached; afterwards only the
			// selected state is restored, and focus is not.
			if( target.hasFocus() || wasSelected ){
				//一時的にselectedを解除
				target.setState(SelectionState.None);
			}
			((DocumentWindow)fromParentView).removeViewNode(target);
			if( position == -1 ){
				((DocumentWindow) anchor).addViewChild(target);
			}else{
				((DocumentWindow) anchor).insertViewChild(position,target);
			}
			if( wasSelected ) target.setState(SelectionState.Selected);
			AppEnv.logAtLevel("/ ** 異枝間入れ替え (Model) (" + targetSrc.getName() + " [" + targetSrc.getIndex() + "]) -> (" + anchorSrc.getName() + "[" + anchorSrc.getIndex() + "])", 1);
			AppEnv.logAtLevel("/ ** 異枝間入れ替え (View ) ([" + target.getIndex() + "]) -> ([" + anchor.getIndex() + "])", 1);
			return true;
		}catch( Exception e ){
			if( AppEnv.getDebugLevel() > 0) e.printStackTrace();
			return false;
		}
	}

	/***
	 * nodeをtargetの指定index位置に削除→再挿入
	 * @param target moving
	 * @param anchor
	 * @param position
	 * @return
	 */
	public static boolean reparentAt( ConfigSource target, ConfigSource anchor, int position ){
		//移動先はコンテナノードであること
		if( anchor.isLeaf() ) return false;
		
		// removeNode is given a null map, so id-map entries stay as they were; then the view and
		// model children are inserted at the same index.
		try{
			//1. remove
			removeNode( target, null );
			//2. reinsert
			((DocumentWindow)anchor).insertViewChild(position, target);
			((TwmDataDirNode)anchor.getNode()).insertChildAt(position,(Labeled)target.getNode() );
			
			return true;
		}catch( Exception ex){
			if( AppEnv.getDebugLevel() > 0) ex.printStackTrace();
			return false;
		}
		
	}

	/***
	 * node直下のviewをすべて削除する
	 * @param node
	 * @param map
	 */
	public static boolean removeChildren( ConfigSource node, MapLock map ){
		// Leaf nodes have no view children, and a MapLock is required, so either case returns
		// false at once.
		if( node == null || node.isLeaf() ) return false;
		if( map == null ) return false;

		DocumentWindow nd = (DocumentWindow)node;
	
		Set<ConfigSource> children = nd.getViewChildren();
		for( ConfigSource child:children ){
			//１つづつremove
			ConfigSource item = child;
			// Children are removed one by one, and the first failure returns false, leaving the
			// earlier children already removed.
			if(!removeNode(item,map))return false;
		}
		return true;
	}

	/***
	 * nodeをツリーから削除する
	 * @param node
	 * @param map
	 * @return
	 */
	public static boolean removeNode( ConfigSource node, MapLock map ){
		//ルートノードなら不可
		if( node == null){
			return false;
		}
		Labeled doomedNode;
		
		if( (doomedNode = (Labeled) node.getNode()) == null || !(doomedNode instanceof Labeled)){
			return false;
		}
		TwmDataDirNode pNode;
		// A model with no parent is the root and cannot be removed.
		if( (pNode = doomedNode.getParent()) == null) return false;
		
		ConfigSource aParent;
		// The view must also have a parent to detach from.
		if( (aParent = (ConfigSource) node.getParent()) == null){ return false; }
		
		//親がnullでない。（正常な状態はここから）				
		AppEnv.logAtLevel("passed checking params.", 1);
		
		//ここからが本番
		boolean wasRemoved = false;
		// The view is removed first, and the model only if that succeeded; wasRemoved holds the
		// last step run, so it is true only when both succeed.
		if( (wasRemoved=((DocumentWindow) aParent).removeViewNode(node)) == true){
			if((wasRemoved=pNode.removeChild(doomedNode)) == true){
				AppEnv.logAtLevel("removed view/model node.", 1);
			}else{
				AppEnv.logAtLevel("failed removing model node.", 1);
			}
		}else{
			AppEnv.logAtLevel("failed removing view node.", 1);
		}
		if( wasRemoved ){
			Map idList;
			if(map!=null&&(idList = map.getIdNodeMap())!=null){
				// Id-map entries are only dropped after a successful removal.
				TwmDataDirNode.removeNodesFrom( idList, doomedNode );
			}
			AppEnv.logAtLevel("completed remove.", 1);
		}else{
			AppEnv.logAtLevel("*** failed remove.", 1);
		}
		return wasRemoved;
	}

	/***
	 * source配下の部分ツリーの複製
	 * @param source
	 * @param parentmap
	 * @param writable
	 * @param duplicate
	 * @return
	 */
	public static MapLock copySubtree(ConfigSource source, MapLock parentmap, boolean writable, boolean duplicate ){
		if( source == null ){ AppEnv.logAtLevel("source is null.", 1); return null; }
		MapLock destination;

		UnfilteredNodeSearcher seacher = new UnfilteredNodeSearcher();
		// parentmap is dereferenced, so it must be non-null even though source is checked.
		seacher.setBaseContext( parentmap.getContext() );
		seacher.writable = writable;
		seacher.includeLinks = true;
		// The searcher walks the source subtree, including links, and returns a new view rooted at
		// the copy, with writability set from the writable flag.
		ConfigSource newSource = seacher.search( source );
		Labeled anObject = (Labeled)newSource.getNode();
		//矢印リンクを付け替え
		TwmDataDirNode.remapArrowLinks(anObject);

		//ここからが本番
		destination = new ViewContext();
		// The new context starts out modified, and read-only is the inverse of writable.
		destination.setModified(true);
		destination.setReadOnly( !writable );
		destination.setContext(anObject);
		destination.setView(newSource);
		// The id map is the one the searcher filled during its walk, so it matches the new
		// subtree.
		destination.setIdNodeMap( seacher.idNodeMap );

		return destination;
	}


	/***
	 * 除去
	 * 幹枝を取り除く際に子要素を繰り上げ、ノードを除去する
	 * @param doomed
	 * @param map
	 */
	public static boolean thinOut( ConfigSource doomed, MapLock map ){
		if( doomed == null){
			return false;
		}
		Labeled deletedModel;
		
		if( (deletedModel = (Labeled) doomed.getNode()) == null || !(deletedModel instanceof Labeled)){
			return false;
		}

		Map idMap = null;
		if(map!=null){
			idMap = map.getIdNodeMap();
		}
		
		TwmDataDirNode parentModel = deletedModel.getParent();
		ConfigSource parentView = (ConfigSource) doomed.getParent();
		// The deleted node's position in its parent is where its promoted children start to be
		// inserted.
		int index = doomed.getIndex(); //基準点となる位置
		boolean wasRemoved = false;
		
		//現在のviewと削除nodeの対応
		ConfigSource currentView = (map != null) ? map.getView() : null;
		boolean wasCurrentView = false;
		// When the map's current view is the node being thinned, its first child takes its place
		// as the new root instead of being moved up.
		if( currentView != null && currentView.equals(doomed)){
			wasCurrentView = true;
		}
		
		//非リーフは削除不可
		if( !deletedModel.isLeaf()) return false;
		//ルートかつ現在のviewで子が複数ある場合は不可
		if( (doomed.isRoot())&& wasCurrentView && ((DocumentWindow)doomed).childCount() > 1) return false;
		
		//分岐処理はここから
		AppEnv.logAtLevel("passed checking params.", 1);
		// This branch runs when the view still has children, even though the model has already
		// been checked to be a leaf.
		if( !doomed.isLeaf()){
			//先に子view総てを移動（＝親view総ての下にぶら下げる）、その後Treeから除去
			Set<ConfigSource> children = ((DocumentWindow)doomed).getViewChildren();
			if( children != null ){
				Iterator<ConfigSource> iter = children.iterator();
				while ( iter.hasNext() ) {
					//削除した位置（終端）から１個ずつ繰り上げ
					ConfigSource aModel = (ConfigSource) iter.next();
					//削除nodeから子viewを外す
					((DocumentWindow)doomed).removeViewNode( (ConfigSource) aModel );
					//modelからも子を外す
					((TwmDataDirNode)doomed.getNode()).removeChild((Labeled)aModel.getNode());
					// The first child is detached from both parents and becomes the map's view and
					// context; the loop stops there, so any other children are not promoted.
					if( wasCurrentView ){
						//新しいcurrentNodeに設定してループ脱出（Mapも現在のcontextと同じにならないといけない）
						if( map!=null ){
							map.setView( aModel );
							map.setContext((Labeled)aModel.getNode());
							aModel.setParent(null);
							((Labeled)aModel.getNode()).setParent(null);
							wasRemoved = true;
						}
						break;
					}else{
						//親のviewとmodelに追加
						insertNode(parentView, index, aModel, map);
						// The index advances past each inserted child so the order is kept.
						// Example: doomed at 2 with children X,Y puts X at 2, then Y at 3.
						index = aModel.getIndex()+1;
					}
				}//end while
			}
		}
		AppEnv.logAtLevel("passed moving( to the level of removed parent) children.", 1);

		// A promoted current view has no parent to detach from, so removal only runs in the normal
		// case, following the same view-then-model order as removeNode.
		if( !wasCurrentView ){
			//雛形はremoveNode
			if((wasRemoved=((DocumentWindow) parentView).removeViewNode(doomed)) == true){
				if((wasRemoved=parentModel.removeChild(deletedModel)) == true){
					AppEnv.logAtLevel("removed view/model node.", 1);
				}else{
					AppEnv.logAtLevel("failed removing model node.", 1);
				}
			}else{
				AppEnv.logAtLevel("failed removing view node.", 1);
			}
		}
		
		//削除したnodeをMapから除外
		if( map != null && idMap != null ){
			// The deleted model is dropped from the id map whether or not the removal succeeded.
			idMap.remove(deletedModel);
		}

		//完了報告
		if( wasRemoved ){
			AppEnv.logAtLevel("completed thinOut.", 1);
		}else{
			AppEnv.logAtLevel("*** failed thinOut.", 1);
		}
		return wasRemoved;
	}

	/***
	 * ドキュメント作成時
	 * @param parentPath
	 * @param theChild
	 * @return
	 */
	public static String resolveName( String parentPath, String theChild ){
		String newname;

		// The parent directory of the given path is the base that the child name is resolved
		// against.
		String parentName = FileUtils.getParentDirectory(parentPath);
		// An empty, missing or relative parent directory falls back to the current directory.
		if( parentName == null || parentName.equals("") || !FileUtils.isAbsolute(parentName) ) parentName = FileUtils.getCurrentDir();
		newname = FileUtils.resolvePath( parentName, theChild );
		return newname;
	}

	/**
	 * nodeが編集可能かどうかを判定する
	 *   ・編集ロックされていてpermissionがない場合は編集不可。
	 *
	 * @param node 編集するnode
	 * @return
	 */
	public static boolean canEdit(ConfigSource node){
		// A node is editable when it is not edit-locked, or when it is locked but the caller holds
		// edit permission.
		if( !node.isEditLocked() || node.hasEditPermission() ){
			return true;
		}
		return false;
	}
	
	/***
	 * 仮想ノードを切り離せた場合は折りたたんで子を削除する
	 */
	public static void refreshNode( ConfigSource node, MapLock map ){
		Object weirdo;
		// The node is only collapsed and cleared when the virtual node could be detached;
		// removeChildren then does nothing if map is null.
		if( TwmDataDirNode.detachVirtualNode((Labeled)(weirdo = node.getNode())) ){
			node.setExpanded(false);
			TreeEditor.removeChildren( node, map );
		}
	}


	/***
	 * nodeのmodelが仮想ノードか判定する
	 * @param node
	 */
	public static final boolean canRemove(ConfigSource node){
		
		Labeled obj;
		if( node == null ){ return false; }

		if( ( obj = (Labeled)node.getNode()) == null ) return false;
		// Returns true exactly when the model is a virtual node; a null node or null model gives
		// false.
		return TwmDataDirNode.isVirtualNode(obj);
	}

	public static final void logNodeName( String str, ConfigSource node ){
		if( node == null ) return;
		Object anObject;
		// Nodes whose model is missing or not Labeled are skipped without logging.
		if( (anObject = node.getNode()) != null && anObject instanceof Labeled ){
			Labeled gobj = (Labeled) anObject;
			final String name = gobj.getName();
			AppEnv.logAtLevel( str +" nodename=[" + name + "]", 1);
		}
	}
	//////////////////////////////////////////////////////////////////////////
	// 	コンストラクタ
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 期間未設定のconstructor
	 */
	public TreeEditor() {
		 this.setRange( (CalendarDate)null, (CalendarDate)null );
	};


	/**
	 * 期間指定のconstructor
	 * @param start
	 * @param end
	 */
	public TreeEditor(  long start, long end ){
		 // Each long is wrapped in its own CalendarDate.
		 this.setRange(new CalendarDate( start ), new CalendarDate(end) );
	}

	//////////////////////////////////////////////////////////////////////////
	// 	インスタンス メソッド
	//////////////////////////////////////////////////////////////////////////
	public void setRange( CalendarDate s, CalendarDate e ){
		this.start = s;
		this.end = e;
	}
	
	/**
	 * 当該タスクのスケジュール期間内に当該日があるか（被包含）
	 * @param day
	 * @return
	 */
	public boolean contains( CalendarDate day ){
		// Both ends are strict: a day equal to start or end is not contained.
		if(!this.start.isBefore(day)) return false;
		if(!this.end.isAfter(day)) return false;
		return true;

	}

	
	/**
	 * 当該タスクのスケジュール期間内に、先行/後続タスクのスケジュールが含まれるか（包含）
	 * @param treeItem
	 * @return
	 */
	public boolean encloses( TreeEditor treeItem ){
		// The other item's dates must also be non-null, since they are passed to the comparisons.
		CalendarDate treeItemStart = treeItem.getStart();
		CalendarDate treeItemEnd = treeItem.getEnd();
		//コンテナタスクのDatesの中に包含されるか
		if(!this.start.isBefore(treeItemStart)) return false;
		if(!this.end.isAfter(treeItemEnd)) return false;
		return true;

	}

	//着手日
	public CalendarDate getStart() {
		return start;
	}
	public void setStart(CalendarDate date){
		this.start = date;
	}
	

	//完了日
	public CalendarDate getEnd() {
		return end;
	}
	public void setEnd(CalendarDate date){
		this.end = date;
	}

	public boolean hasStart(){
		// A CalendarDate object can exist but be unset; isSet tells those cases apart.
		return this.start.isSet();
	}
	
	public boolean hasEnd(){
		return this.end.isSet();
	}
	

	/**
	 * スケジュールとして有効か
	 * @return
	 */
	public boolean isValid(){
		/* 着手か完了が未設定の場合 */
		if( !this.hasStart() || !this.hasEnd() ) return false;
		// The start must be strictly before the end, so equal dates make the period invalid.
		if( !this.start.isBefore(this.end) ) return false;
		return true;
	}

	/**
	 * 期間日数
	 * @return
	 */
	public int durationDays(){
		if(this.isValid()){
			long startTime = this.getStart().getTimeMillis();
			long endTime = this.getEnd().getTimeMillis();
			// Integer division truncates to whole days (86,400,000 ms each): 36 hours gives 1.
			// Invalid periods return -1 instead.
			return (int)((endTime-startTime)/(1000*60*60*24));
		}
		return -1;
	}
}
