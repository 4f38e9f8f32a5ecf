/*
 * A directory-style tree node that keeps an ordered list of child nodes and keeps each child's
 * index and parent in step with its place in that list. Instance methods add, insert, replace,
 * swap and remove children. Static helpers do the tree-wide work. copyTree builds a detached copy
 * through copyTreeInto and copyNode, then remapLinks points arrow links at the copied nodes.
 * linkFile and linkUrl record file and URL links as System.Link attributes, and the convert*
 * methods rewrite stored relative file paths for a new base directory. Other helpers walk a
 * subtree with NodeWalker and a visitor to collect an id-to-node map, clear attributes or find
 * nodes.
 */
package jp.or.solnonia.common.util.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.errors.BaseException;
import jp.or.solnonia.common.errors.MarkerException;
import jp.or.solnonia.common.util.DebugStack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.nodeapi.DataType;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.nodeapi.NodeStream;
import jp.or.solnonia.common.util.node.base.NodeBase;

/**
 * The name lives in the inherited title field, which setName, getName, toString and clone all read
 * or write, so renaming through any of them is seen by the rest.
 */
public final class DataDirNode extends NodeBase implements NodeLinkApi{
	@Override
	public final void setName(String value){ this.title = value;}
	@Override
	public final String getName(){return title;}
	/**
	 * Fixed type tag returned by getDataType; it never changes per instance.
	 */
	private final DataType nodeType = DataType.TWMDataDirNode;
	/**
	 * Raw list of NodeLinkApi children in display order; after reindexChildren, each child's index
	 * equals its position here.
	 */
	private List children = null;
	/**
	 * Has no setter or getter in this class; copyNode carries it over into copies unchanged.
	 */
	private String oldId;
	/**
	 * Copied into clones by copyNode; nothing else in this class sets it.
	 */
	private boolean dirty=false;//変更フラグ
	private DataDirNode parent2=null;

	/**
	 * Starts with an empty title and an empty list. Until a child is added, toChildArray returns
	 * null and isFolder returns false.
	 */
	public DataDirNode(){
		super();
		title ="";
		children = new ArrayList();
	}

	public DataDirNode(String name){
		// Chains to the no-argument constructor first so the children list exists before the title
		// is set.
		this();
		this.title = name;
	}
	//////////////////////////////////////////////////////////
	//　子ノードのインディックスを再設定する
	//////////////////////////////////////////////////////////
	private void reindexChildren(){
		NodeLinkApi child;
		int current=0;
		// A list iterator is used because null entries are removed while walking. For example, [a,
		// null, b] becomes [a, b] with indices 0 and 1, which keeps indices contiguous.
		ListIterator iter = children.listIterator();

		while(iter.hasNext()){
			if((child=(NodeLinkApi)iter.next())== null){
				iter.remove();
			}
			else{
				child.setIndex(current);
				current++;
			}
		}
		// The logged figure is current minus one, which is the highest index rather than the
		// count. Three children log 2, and an empty list logs -1.
		AppEnvironment.logDebugAt((("[" + this.title + "] Child Count:" + ((int)(current - 1)))), 3);
    	return;
	}

	/**
	 * Replaces the element at index and adopts the new node. An index outside 0..size-1 throws
	 * inside the try, so the stack trace is printed and false is returned. The node that was
	 * replaced keeps its own parent and index values.
	 */
	public final boolean setChildAt(int index, NodeLinkApi node){
		try{
			children.set(index, node);
			node.setIndex(index);
			node.setParent(this);
         	return true;
      	} catch(Exception e){
      	 	e.printStackTrace();
      	 	return false;
      	}
	}

   	/**
   	 * Only tests membership with contains and adds nothing. insertChildAt uses it as its duplicate
   	 * check. It returns false when the list is null.
   	 */
   	public final boolean addLink(NodeLinkApi node){
   		if(children==null){
   			return false;
   		}
   		return children.contains(node);
	}

	/**
	 * Appends only when the same instance is not already present. The new index is size minus one
	 * after the add, so a node added to two existing children gets index 2. A duplicate is logged,
	 * may show a dialog when debug level is above zero, and returns false.
	 */
	public final boolean addChild(NodeLinkApi node){
		boolean result = false;
		try{
			if(children.contains(node) == false){
				result = children.add(node);
				node.setIndex(children.size()-1);
				node.setParent(this);
			}
			else{
				AppEnvironment.logDebugAt("Child Instance Collision detected!!!!!!",1);
				if(AppEnvironment.getDebugLevel() > 0){
					JOptionPane.showMessageDialog(null,
											  "Same instance child already exists! ["+(String)node.getName()+"]",
											  "warning",
											  JOptionPane.INFORMATION_MESSAGE);
				}
			}
      	} catch(Exception e){
      		return false;
      	}
      	return result;
	}

	/**
	 * The duplicate check only warns, and only in debug mode. The insert still goes ahead, so the
	 * same instance can end up listed twice.
	 */
	public final boolean insertChildAt(int index, NodeLinkApi node){
		if(this.addLink(node)){
			if(AppEnvironment.getDebugLevel() > 0){
				JOptionPane.showConfirmDialog(null,
						"TWMDataDirNode::insertChildAt:\n child["+ (String)node.getName() +"]("+(String)node.getEncodedName()+") already exists on parent!",
						"warning",
	    				JOptionPane.DEFAULT_OPTION);
			}
		}
		try{
			// Adding at index shifts every later child right, so the whole list is renumbered by
			// reindexChildren instead of setting one index. An index above size throws and returns
			// false.
			children.add(index, node);
			node.setParent(this);
			this.reindexChildren();
			return true;
      	}catch(Exception e){
      		e.printStackTrace(); return false;
      	}
	}

	private int indexOfName(String name){
		NodeLinkApi tmp;
		try{
			ListIterator iter = children.listIterator();
			while(iter.hasNext()){
				// nextIndex is read before next so that i is the position of the element that next
				// is about to return.
				int i = iter.nextIndex();
				// Returns the first child whose name equals the argument. A child with a null name
				// throws here, and the catch turns that into -1 even when a later child would
				// match.
				if((tmp =(NodeLinkApi)iter.next()).getName().equals(name)){
					return i;
				}
			}
			return -1;
      	} catch(Exception e){
      	 	return -1;
      	}
	}

	public final boolean swapChildren(int index1, int index2){
		try{
			// Both elements are fetched before anything changes. If either index is out of range,
			// get throws and the list and indices stay untouched.
			NodeLinkApi node1 = (NodeLinkApi)children.get(index1);
			NodeLinkApi node2 = (NodeLinkApi)children.get(index2);
			node1.setIndex(index2);
			node2.setIndex(index1);
			children.set(index1,node2);
			children.set(index2,node1);
			return true;
      	} catch(Exception e){
      		return false;
      	}
	}

	public final boolean putChild(String name, NodeLinkApi node){
		// Rename and re-parent happen before the try, so the node keeps the new name and parent
		// even if the insert fails.
		node.setName(name);
		node.setParent(this);
		try{
			// If a child already has this name it is replaced in place and the new node takes its
			// index. Otherwise the node is appended. The replaced child is dropped from the list
			// but its own parent field is not changed here.
			if(indexOfName(name) == -1){
				children.add(node);
				node.setIndex(children.size() - 1);
			}
			else{
				int i = indexOfName(name);
				node.setIndex(i);
				children.set(i, node);
			}
			return true;
      	} catch(Exception e){
      		return false;
      	}
	}
	//////////////////////////////////////////////////////////////////////
	//　子ノードを新規作成して、親ノード配下に取り付ける
	//  ※ 同じ名前のフォルダ名は指定できない(?)
	//////////////////////////////////////////////////////////////////////
	public final DataDirNode createChild(String name) throws jp.or.solnonia.common.errors.MarkerException{
		NodeLinkApi node = null;

		// A name that already exists throws MarkerException, so createChild never replaces a
		// child, unlike putChild.
		if((node=getChildByName(name)) != null){
			throw new MarkerException();
		}
		DataDirNode newnode = new DataDirNode();
		// putChild returns false only when an exception is caught, so null here means the insert
		// failed.
		if(putChild(name, newnode)){
			return newnode;
		}
		else{
			return null;
      	}
	}

	@Override
	public final boolean isFolder(){
		// Result depends on the child count, not the node type. An empty directory returns false
		// even though isContainer always returns true.
		if(toChildArray()==null){
			return false;
      	}
      	else{
      		return true;
      	}
	}

	/**
	 * Linear scan that returns the first child with an equal name. It returns null when none
	 * matches or when any child's name is null.
	 */
	public final NodeLinkApi getChildByName(String name){
		NodeLinkApi node = null;
		try{
			ListIterator iter = children.listIterator();
			while(iter.hasNext()){
				if((node = (NodeLinkApi)iter.next()).getName().equals(name)){
					return node;
				}
			}
			return null;
		} catch(Exception e){
			return null;
		}
	}
	//////////////////////////////////////////////////////////////////////
	// 配下の子ノード属性で検索 ※再帰的検索は行わない
	//////////////////////////////////////////////////////////////////////
	public final NodeLinkApi[] findChildrenByAttribute(String section, String key, String value){
		// Searches direct children only. No children gives null, not an empty array.
		NodeLinkApi[] array = this.toChildArray();
		if (array == null){
			return null;
      	}
		List list = new ArrayList();
		for(NodeLinkApi node: array){
			String val = node.getAttribute(section, key);
			// Children without the attribute are skipped. A null value argument never matches,
			// because String.equals(null) is false.
			if(val != null){
				if(val.equals(value)){
					AppEnvironment.logDebugAt("Hit: [" + val + "]", 1);
					list.add(node);
				}
			}
		}
		if(list.isEmpty()){
			return null; //ひとつもヒットしなかった場合
		}
		else{
			// The one-slot array is filled and returned when exactly one node matched. For more
			// matches, toArray allocates a correctly sized array.
			return (NodeLinkApi[])list.toArray(new NodeLinkApi[1]);
		}
	}

	/**
	 * Hands out the live children list. Changes made through it skip the index and parent updates
	 * the other methods perform.
	 */
	public final List initCipher(){
		return (children);
	}

	public final NodeLinkApi[] toChildArray(){
		// Empty list gives null, which isFolder, findChildrenByAttribute, copyTreeInto and the
		// link walkers all read as "no children". With one child, toArray fills this one-slot
		// array. With more, it returns a new array.
		NodeLinkApi[] inodes = new NodeLinkApi[1];
		try{
			if(children.isEmpty()){
				return null;
         	}
         	else{
         		return (NodeLinkApi[])children.toArray(inodes);
         	}
      	} catch(Exception e){
      		return null;
      	}
	}

	private String[] getChildNames(){
		String[] array;
		ArrayList list = new ArrayList();
		try{
			ListIterator iter = children.listIterator();
			while(iter.hasNext()){
				NodeLinkApi node = (NodeLinkApi)iter.next();
				list.add(node.getName());
			}
			// With no children, toArray writes null into the first slot of the one-slot array and
			// returns it, so the result is {null} rather than an empty array. clone and
			// getLocation both see that lone null.
			array = (String[])list.toArray(new String[1]);
			return array;
      	} catch(Exception e){
      		return null;
      	}
	}

	/**
	 * A missing node is logged and, in debug mode, shown in a dialog. The removal still runs:
	 * remove returns false, but the node's parent is cleared and the list renumbered anyway.
	 */
	public synchronized final boolean removeChild(NodeLinkApi node){
		if(children.contains(node) == false){
			String msg = " specified child already does not exist on parent node. [" +node.getName()+ "]";
			AppEnvironment.logDebugAt(msg,1);
			if(AppEnvironment.getDebugLevel() > 0){
				JOptionPane.showConfirmDialog(null,msg,"warning",JOptionPane.DEFAULT_OPTION);
			}
		}
		boolean result = children.remove(node);
		node.setParent((DataDirNode)null);
		this.reindexChildren();
		return result;
	}

	public final boolean removeChildByName(String name){
		try{
			// An unknown name gives -1, so get throws and the method returns false without
			// changing anything. The parent is cleared before the list entry is removed.
			int index = this.indexOfName(name);
			NodeLinkApi node = (NodeLinkApi)children.get(index);
			node.setParent((DataDirNode)null);
			children.remove(index);
			this.reindexChildren();
			return true;
      	} catch(Exception e){
      		return false;
      	}
	}

	/**
	 * Removes by position, clears the node's parent, then renumbers the children that follow. A
	 * bad index is printed, logged at level 3 and returns false.
	 */
	public final boolean removeChildAt(int index){
		try{
			NodeLinkApi node = (NodeLinkApi)children.get(index);
			AppEnvironment.logDebugAt("Start removing child: " + "["+node.getName()+"](" + node.getKind()+")",3);
			children.remove(index);
			node.setParent((DataDirNode)null);
			this.reindexChildren();
			AppEnvironment.logDebugAt("Result of removing child: " + "["+node.getName()+"](" + node.getKind() + ")",3);
			return true;
      	} catch(Exception e){
      		e.printStackTrace();
      		AppEnvironment.logDebugAt(e.getLocalizedMessage(),3);
      		return false;
      	}
	}
	//////////////////////////////////////////////////////////
	//　親ノードの配下ノードをすべて削除する
	//////////////////////////////////////////////////////////
	public final void removeAllChildren(){
		try{
			// Empties the list through the iterator. Unlike the other removal methods, the removed
			// children's parent and index fields are left as they were.
			ListIterator iter = children.listIterator();
			while(iter.hasNext()){
				iter.next();
				iter.remove();
			}
      	} catch(Exception e){
      		return;
      	}
	}
	/////////////////////////////////////////////////////////
	//　配下の全ての子ノードをコピーして新しい親ノードに取り付ける
	/////////////////////////////////////////////////////////
	@Override
	public final Object clone(){
		// The copy starts with only this node's title. Its other fields keep the constructor
		// defaults.
		DataDirNode copy = new DataDirNode(this.title);
		try{
			// Each child is put into the copy as its own clone, so this node's children keep their
			// parent and index. With no children, getChildNames yields a one-element array holding
			// null, the lookup gives null, cloning it throws, and the catch returns the empty copy.
			for(String name : this.getChildNames()){
				// Lookup and put both go by name, so duplicate names collapse. With two children
				// both named "a", both passes fetch the first "a", and the second putChild
				// replaces the first clone, leaving one child.
				copy.putChild(name, (NodeLinkApi)this.getChildByName(name).clone());
			}
      	}catch(Exception e){
      		AppEnvironment.logDebugAt(" at TWMDataDirNode::copyAllChildTo() " + e.getLocalizedMessage(), 1);
      		return copy;
      	}
      	return copy;
	}

	@Override
	public final String toString(){
		// Returns the title, so any list or tree that renders nodes with toString shows the node
		// name.
		return this.title;
	}

	@Override
	public final boolean isLeaf(){
		// Together with isContainer returning true, this lets the static helpers cast any non-leaf
		// or container node to DataDirNode. A different NodeLinkApi class reporting itself as a
		// container would make those casts throw ClassCastException.
		return false;
	}

	@Override
	public final DataType getDataType(){
		return(nodeType);
	}

	@Override
	public final boolean isContainer(){
		return true;
	}

	@Override
	public final String getLocation(){
		// Joins child names with a trailing space each, so children "a" and "b" give "a b ". For
		// an empty node, getChildNames returns {null} and the result is "null ".
		String[] names = this.getChildNames();
		StringBuilder sbuf = new StringBuilder();
		for(String key : names){
			sbuf.append(key).append(" ");
		}
		return sbuf.toString();
	}

	@Override
	public final NodeLinkApi copy(boolean keepUuid){
		// Passes keepUuid through as isMove and keepLink as false, so the result has no children.
		return (this.copyNode(keepUuid, false));
	}
	//////////////////////////////////////////////////////////
	// 子ノードを切り捨てるバージョンのコピーメソッド
	//////////////////////////////////////////////////////////
	public final NodeLinkApi copyNode(boolean isMove, boolean keepLink){
		// Starts with an empty children list; children are copied only when keepLink is true.
		DataDirNode clone = new DataDirNode();
		clone.title = this.title;
		// A move keeps the encoded name. A plain copy of a virtual node takes the pending name
		// instead, and both copy cases then call encode() on the copy.
		if(isMove){
			clone.encodedName = getEncodedName();
		}
		else{
			/////////////////////////////////////////////////
			// 仮想ノードをコピーする場合はオリジナルを指すIDも復元先に引き継ぐ
			/////////////////////////////////////////////////
			boolean isVirtualNode = this.hasAttribute("System.UI", "VirtualNode");
			if(isVirtualNode){
				clone.encodedName = getPendingName();
			}
			else{
				clone.encodedName = getEncodedName();
			}
			clone.encode();
		}
		// Plain fields are copied by reference, so userData is shared between original and copy.
		// Attributes get their own copy() and links are rebuilt through toSerializableMap.
		clone.dirty 		= this.dirty;
		clone.selected 		= this.selected;
		clone.userData 		= this.userData;
		clone.oldId			= this.oldId;
		clone.kind 			= this.kind;
		clone.description 	= this.description;
		clone.createdTime 	= this.createdTime;
		clone.modifiedTime 	= this.modifiedTime;
		// The copy's parent field points at the original's parent, but the copy is not added to
		// that parent's children list.
		clone.parent 	 	= this.parent;
		clone.owner 	 	= this.owner;
		clone.attributes	= this.attributes.copy();

		/////////////////////////////////////////////////
		// 矢印リンク複写
		/////////////////////////////////////////////////
		clone.links = NodeBase.toSerializableMap(this.links);
		if(keepLink){
			// The new list holds the same child instances, whose parent fields still point at the
			// original node.
			clone.children = new ArrayList(this.children);
		}
		return((NodeLinkApi)clone);
	}
	//////////////////////////////////////////////////////////////////////
	//　コピー済みの子ノードからたどり、リンク先ノードを検索して、
	//　参照先ノードの ID(移動先) でリマッピングする
	//////////////////////////////////////////////////////////////////////
	public synchronized static void remapLinks(NodeLinkApi node){
		// Uses the same node as both the search scope and the starting point, so only links whose
		// targets lie inside this subtree are rewritten.
		checkAncestor(node, node);
		return;
	}
	//////////////////////////////////////////////////////////////////////
	//　visitrNode から始めて子ノードをすべて走査し、
	//　リンク先が epitr_checkNode 配下に見つかったリンクを、
	//　コピー先のIDで振りなおす
	//////////////////////////////////////////////////////////////////////
	private synchronized static void checkAncestor(NodeLinkApi epitr_checkNode, NodeLinkApi visitrNode){
	    String[] links = null;

	    // 走査中のノードのリンクをすべて調べて、リンク先がこの操作で同時に処理されているかを検査する
	    if(visitrNode == null){
	    	return;
	    }
		// 関連リンク（矢印リンク）
		if((links = visitrNode.getLinkNames()) != null){
			 for(String oldID : links){ //ループ走査
				 // リンク先が処理されるノード境界の間に現れるかチェックして、あれば新しい参照先に置き換えておく
				 NodeLinkApi newnode = findNodeById(epitr_checkNode, oldID); //処理中のノード限定でチェック
				 if(newnode != null){
					 // The old link is removed first so the node does not briefly hold both the
					 // old and the new target.
					 visitrNode.removeLink(oldID);
					 visitrNode.createLink(newnode.getEncodedName());
					 AppEnvironment.logDebugAt("Remapped Arrow-Link: src=" + visitrNode.getName() + "->dst=" + newnode.getName(), 1);
				 }
			 }
		}

		// 小階層に行ってみる
		if(visitrNode.isContainer()){
			// Cast depends on isContainer being true only for DataDirNode; recursion visits every
			// descendant.
			DataDirNode ddn = (DataDirNode)visitrNode;
			NodeLinkApi[] children;
			if ((children = ddn.toChildArray()) != null){
				for(NodeLinkApi subnode:children){
					checkAncestor(epitr_checkNode, subnode);
		    	}
			}
	    }
	}

	/**
	 * Matches on getPendingName, not the encoded name, searching depth-first with the node itself
	 * checked before its children and returning the first hit.
	 */
	private static NodeLinkApi findNodeById(NodeLinkApi targetNode, String targetId){
		// ノードＩＤがターゲットＩＤと一致してるかいちおうチェックしておく...
		String pendingId = targetNode.getPendingName();
		if((pendingId!= null) && pendingId.equals(targetId)){
			return targetNode;
		}
		else{
			// 自分の子ノードから再帰的に検索していく
	    	if(targetNode.isContainer()){
				DataDirNode ddn = (DataDirNode)targetNode;
				NodeLinkApi ret2 = null;
				NodeLinkApi[] children;
				if ((children = ddn.toChildArray()) != null){
					for(NodeLinkApi node : children){
						if((ret2 = findNodeById(node, targetId)) != null){
							return ret2; //ヒットした
						}
					}
				}
				else{
		    		// A container with no children ends the search on this branch.
		    		return null; //指定ＩＤに一致するノードは配下ノードに見つからなかった
		    	}
				// Reached only after every child branch returned null, so ret2 is null here.
				return ret2;
	    	}
	    	else{
	    		return null;
	    	}
		}
	}
	//////////////////////////////////////////////////////////
	// 根ノードを指定して、配下の全ノードをツリーコピー
	//////////////////////////////////////////////////////////
	public synchronized static NodeLinkApi copyTree(NodeLinkApi targetNode, boolean isMove){
		// A null copyParent leaves the root copy out of any children list. Its parent field still
		// comes from copyNode.
		NodeLinkApi nxt = copyTreeInto(targetNode, (NodeLinkApi)null, isMove);
		// Moves keep the encoded names, so existing links still resolve. Only plain copies need
		// their links remapped onto the new names.
		if(isMove == false){
			remapLinks(nxt); // 根ノードから先は矢印リンクをチェックして付け替え
		}
		return nxt;
	}

	/**
	 * Recursive worker that copies subNode and, when copyParent is a container, adds the copy to
	 * it. Directory copies are made with copyNode(isMove, false) and then filled child by child.
	 * Leaf children are added through their own copy(isMove). Directory children recurse with the
	 * new directory as copyParent, which is how they attach themselves.
	 */
	private synchronized static NodeLinkApi copyTreeInto(NodeLinkApi subNode, NodeLinkApi copyParent, boolean isMove){
		if(subNode == null){
			return null;
		}
		else{
			NodeLinkApi nxt = null;
			// Non-virtual source nodes get touch() called on the original before it is copied.
			// Virtual nodes are left as they are.
			boolean isVirtualNode = subNode.hasAttribute("System.UI", "VirtualNode");
			if(!isVirtualNode){
				//仮想ノード以外は、スタンプ更新
				subNode.touch();
			}
			if(!subNode.isLeaf()){
				DataDirNode ddn = (DataDirNode)subNode;
				DataDirNode dirNode;
				NodeLinkApi[] childnodes;
				// Empty and non-empty directories are copied and attached the same way; only the
				// non-empty branch goes on to walk children.
				if((childnodes = ddn.toChildArray()) == null){
					nxt = ddn.copyNode(isMove, false); //空ディレクトリ
					if((copyParent != null && copyParent.isContainer())){
						((DataDirNode)copyParent).addChild(nxt);
					}
				}
				else{
					nxt = ddn.copyNode(isMove, false); //ディレクトリ
					if((copyParent != null && copyParent.isContainer())){
						((DataDirNode)copyParent).addChild(nxt);
					}
					//子ノード配下をコピーしていく
					// 子ノードの種類を選別する
					for(NodeLinkApi node:childnodes){
						if(node.isLeaf()){
							((DataDirNode)nxt).addChild(node.copy(isMove));
						}
						else{
							copyTreeInto(node, nxt, isMove);
						}
					}// end of  iterator ..
				}
			}
			else{
				// Only reached when the starting node is a leaf, because leaf children are handled
				// in the loop above. The copy is not attached to copyParent.
				nxt = subNode.copy(isMove);
			}
			return nxt;
		}
	}
	//////////////////////////////////////////////////////////
	//	ドキュメントにファイルをリンクさせる
	//
	//	[System.Link:FileLink]		: リンク関連付け
	//	[System.Link:TargetLastModified]: リンク対象のファイル更新日
	//////////////////////////////////////////////////////////
	public final static boolean linkFile(NodeLinkApi docNode, String filePath, String basedir, boolean isGenLink){
		// Leaf nodes are rejected, which is what makes the later cast to DataDirNode hold.
		if(docNode == null || docNode.isLeaf() == true){
			return false;
		}
		else{
			// ベースディレクトリ名、指定ファイルパス名がnullの場合
			if((basedir == null) || (filePath == null)){
				return false;
			}
			//=======================================================================================
			// 指定したベースディレクトリが正しくない場合は何もしない、ディレクトリ名の補正もしない
			//=======================================================================================
			if((FileUtils.exists2(basedir) == false) || (FileUtils.isDirectory2(basedir) == false)){
				return false;
			}
			else{
				// リンク相対パスを算出
				String linkedbase = FileUtils.normalizePath(basedir);
				AppEnvironment.logDebugAt("リンク基準となったディレクトリ："+linkedbase, 1);

				// The stored link is relative to the normalized base directory, so it can be
				// rebased later by the convert methods.
				String relativeFile = FileUtils.getRelativePath(linkedbase,filePath);
				AppEnvironment.logDebugAt("リンクされたファイル："+relativeFile, 1);
				// 過去にリンクした相対パスと一致する場合何もしない（新たにリンクが生成されていないので）(.)
				//   !!!Caution!!!
				//   Windows環境では ファイル名のケースの違いでシステム上は区別されないので、
				//   パス名の大文字と小文字だけが違う場合は問題あり。（無視する場合の振る舞い）
				//   また、パスの途中の一部のディレクトリ名はケース違いで連結状態が変わってしまう
				//   という問題もある。（ドライブ文字のケースは気にしないでいいが）
				DataDirNode ddn = (DataDirNode)docNode;
				String relativePath = getFileLink(docNode);
				String mtime = ddn.getAttribute("System.Link", "TargetLastModified");
				// -1 marks that no modification time was stored for the current link.
				long oldfileMtime = -1;
				if(mtime != null){
					oldfileMtime = TextUtils.parseEpId(mtime);
				}
				long newfileMtime = FileUtils.getLastModified(filePath);
				// Same link, compared ignoring case: a missing stored time is recorded, otherwise
				// only a newer file time is recorded. Example: stored 1000 and file 1500 give a difference of 500,
				// and the attribute is updated; a file time of 800 leaves it alone. False tells
				// the caller nothing was linked anew.
				if((relativePath != null) && relativePath.equalsIgnoreCase(relativeFile)){
					// 過去にリンクされた対象ファイルの最終更新日時が変更されていない場合は、
					//　なにもしない ...
					if(oldfileMtime == -1){
						ddn.setAttribute("System.Link", "TargetLastModified", TextUtils.toEpString(newfileMtime));
						docNode.markModified();
						return false;
					}
					else{
						long diffTime = newfileMtime - oldfileMtime;
						if(diffTime > 0){
							// ファイル更新日はチェック、また、オンメモリの持ち方なのでディスクへの再エンコードは行わない
							ddn.setAttribute("System.Link", "TargetLastModified", TextUtils.toEpString(newfileMtime));
							docNode.markModified();
						}
						return false;
					}
				}
				else{
					// New or changed link: the node takes the file's name, and both attributes are
					// overwritten. Image files are also flagged TreatAsContentBody. Only this path
					// returns true.
					docNode.setName(FileUtils.getFileName(filePath));
					ddn.setAttribute("System.Link", "FileLink", relativeFile);
					ddn.setAttribute("System.Link", "TargetLastModified", TextUtils.toEpString(newfileMtime));
					if(FileUtils.isImageFile(filePath)){
						// リンク先のファイルが画像オブジェクトの場合は
						// textbody として扱う
						ddn.setTreatAsContentBody(true);
					}
					docNode.markModified();
				}
			}
			return true; // いずれにしても画面に反映の必要あり
		}
	}
	//////////////////////////////////////////////////////////
	//	ドキュメントにURLリンクさせる
	//
	//	[System.Link:URLLink]		: リンク関連付け
	//////////////////////////////////////////////////////////
	public final static boolean linkUrl(NodeLinkApi docNode, String url){
		// Leaf nodes are rejected. For others, the URL becomes the node name, the description and
		// the URLLink attribute, with no checks on its form.
		if(docNode == null || docNode.isLeaf() == true){
			return false;
		}
		else{
			AppEnvironment.logDebugAt("リンクされたURL："+ url, 1);
			docNode.markModified();
			docNode.setName(url);
			docNode.setDescription(url);
			DataDirNode ddn = (DataDirNode)docNode;
			ddn.setAttribute("System.Link", "URLLink", url);
			return true; // いずれにしても画面に反映の必要あり
		}
	}
	//////////////////////////////////////////////////////////
	// [System.Link:FileLink]属性値を取得
	//////////////////////////////////////////////////////////
	public static final String getFileLink(NodeLinkApi node){
		// A null node gives null; otherwise the raw stored value, which linkFile writes as a path
		// relative to its base directory.
		if(node == null){
			return null;
		}
		String filePath = node.getAttribute("System.Link", "FileLink");
		return filePath;
	}
	//////////////////////////////////////////////////////////
	// [System.Link:URLLink]属性値を取得
	//////////////////////////////////////////////////////////
	public static final String getUrlLink(NodeLinkApi node){
		// A null node gives null; otherwise the value linkUrl stored.
		if(node == null){
			return null;
		}
		String url = node.getAttribute("System.Link", "URLLink");
		return url;
	}
	//////////////////////////////////////////////////////////////////////
	//　ノードがファイルリンクノードの場合、そのノードは保存するときに
	//　直接コンテントボディとして保存する
	//////////////////////////////////////////////////////////////////////
	public final boolean isTreatAsContentBody(){
		// Presence of the flag attribute decides the result; linkFile sets it for image files.
		return this.hasAttribute("System.Serialize", "TreatAsContentBody");
	}
	//////////////////////////////////////////////////////////
	//// TreatAsContentBody 属性の変更
	//////////////////////////////////////////////////////////
	public final void setTreatAsContentBody(boolean flag){
		// Writes or clears the flag through setAttributeFlag, so isTreatAsContentBody changes with
		// it.
		this.setAttributeFlag("System.Serialize", "TreatAsContentBody", flag);
	}
	//////////////////////////////////////////////////////////
	// このノードをZipファイルの内容系列にストアせず、ドキュメント構造
	// から切断しておく属性。
	//////////////////////////////////////////////////////////
	public final boolean isIgnoreInSerialize(){
		// Reads the same System.Serialize section as the content-body flag, under a different key.
		return this.hasAttribute("System.Serialize", "IgnoreInSerialize");
	}
	//////////////////////////////////////////////////////////
	//// IgnoreInSerialize 属性の変更
	//////////////////////////////////////////////////////////
	public final void setIgnoreInSerialize(boolean flag){
		// Toggles the flag that isIgnoreInSerialize reads.
		this.setAttributeFlag("System.Serialize", "IgnoreInSerialize", flag);
	}

	/**
	 * The walker is started and the collector opened on the new map before walking. A
	 * BaseException during the walk is printed, and whatever was collected so far is returned.
	 */
	static private Map collectNodeMap(NodeLinkApi node){
    	HashMap map = new HashMap();
    	NodeWalker walker = new NodeWalker();
    	NodeStream mapcollect = new MapCollector();
    	walker.start();
    	mapcollect.setTarget(map);
    	mapcollect.open();
    	try{
    		walker.walk(node, mapcollect);
    	} catch(BaseException e){
    		e.printStackTrace();
    	}
    	return map;
	}

	//////////////////////////////////////////////////////////////////////
	//　ノードＩＤとノードの対照マップに、指定されたノード配下のノードを追加する
	//////////////////////////////////////////////////////////////////////
	public static final void mergeNodes(Map allNodes, NodeLinkApi node){
		// Later entries overwrite earlier ones with the same key, so merging a subtree twice
		// leaves one entry per key.
		allNodes.putAll(collectNodeMap(node));
		return;
	}
	//////////////////////////////////////////////////////////////////////
	//　指定されたノードに属するノードＩＤとノードの対照マップから、引数にもとづき除去する
	//////////////////////////////////////////////////////////////////////
	public static final void removeNodes(Map allNodes, NodeLinkApi node){
		Map removeItems = collectNodeMap(node);
		// Only the keys collected from the subtree are removed; the values in allNodes are not
		// compared.
		for(Object key : removeItems.keySet()){
			allNodes.remove((String)key);
		}
		removeItems.clear();
	}
	//////////////////////////////////////////////////////////////////////
	//　リンク先ノードが見つからない矢印リンクを除去し、
	//　除去したリンクの集合を返す
	//////////////////////////////////////////////////////////////////////
	public static final Set findMissingLinks(Map allNodes, boolean isFlipLink){
		NodeLinkApi curNode;
		NodeLink[]	 value;
		Set deadLinkdata = new HashSet();
		Set entries = allNodes.entrySet();
		for(Iterator ce=entries.iterator();ce.hasNext();){
			Map.Entry entry = (Map.Entry)ce.next();
			curNode = (NodeLinkApi)entry.getValue();
			// Each node's links are checked against the map keys. A target id with no entry gets a
			// second chance through clearLinkTarget and getLinkTarget, and only links still
			// unresolved are recorded and removed from their source node.
			if((value = curNode.getLinks()) != null){
				for(NodeLink link:value){
					if(link != null){
						String oldLinkTarget = link.getTargetId();
						if((oldLinkTarget != null) && (allNodes.containsKey(oldLinkTarget) == false)){
							/////////////////////////////////////////////////////////////////////////
							// This node has a relation-link to another node which does not exist
							/////////////////////////////////////////////////////////////////////////
							link.clearLinkTarget(); // 再度リンクターゲットを取得しなおしてみる
							if(link.getLinkTarget() == null){
								// ２度チェックしてもだめなら
								deadLinkdata.add(link);
								AppEnvironment.logDebugAt("Removing missing arrow-link: LinkTarget:"+ oldLinkTarget, 1);
								curNode.removeLink(oldLinkTarget);
								AppEnvironment.logDebugAt("Removed arrow-link[" + oldLinkTarget + "] from [" + curNode.getName() + "]", 1);
							}
							else{
								AppEnvironment.logDebugAt("Found link-target by Old-Id: " + link.getLinkTarget().getEncodedName() + " , nodename=" + link.getLinkTarget().getName(), 1);
							}
						}
					}
				}
			}
		}
		// Returns null rather than an empty set when no link was removed, so callers must check
		// for null before passing the set on.
		if(deadLinkdata.isEmpty()){
			deadLinkdata = null;
		}
		return deadLinkdata;
	}
	//////////////////////////////////////////////////////////////////////
	//　除去されたリンクを、それぞれのリンク元ノードに再接続する
	//////////////////////////////////////////////////////////////////////
	public final static boolean restoreLinks(Set epitr_deadLinkdata){
		// Reattaches each recorded link through its source node's restoreLink. An exception stops
		// the loop and returns false, and links restored before it stay restored.
		try{
			if((epitr_deadLinkdata == null) || (epitr_deadLinkdata.isEmpty())){
				return false;
			} else{
				for(Object obj : epitr_deadLinkdata){
					jp.or.solnonia.common.util.node.NodeLink deadLink = (jp.or.solnonia.common.util.node.NodeLink)obj;
					NodeLinkApi src = deadLink.getLinkSource();
					src.restoreLink(deadLink);
				}
				return true;
			}
      	}catch(Exception e){
      		e.printStackTrace();
      		AppEnvironment.logDebugAt("Exception:" + e.getLocalizedMessage(), 1);
      		return false;
      	}
	}
	//////////////////////////////////////////////////////////////////////
	// ファイルリンクの相対パスを、新しい基準ディレクトリからの相対パスに変換して返す
	//////////////////////////////////////////////////////////////////////
	public static String resolveFileLink(NodeLinkApi targetNode, String absWorkBaseDir, String absOrgFileName){
		// ベースディレクトリ名、指定ファイルパス名がnullの場合
		if((absWorkBaseDir == null) || (absOrgFileName == null)){
			return null;
		}
		else{
			// Both paths are normalized before use, matching how linkFile normalizes its base
			// directory.
			absWorkBaseDir = FileUtils.normalizePath(absWorkBaseDir);
			absOrgFileName = FileUtils.normalizePath(absOrgFileName);

			// Only containers can hold the FileLink attribute here; others give null.
			if(targetNode.isContainer()){
				DataDirNode ddn = (DataDirNode)targetNode;

				String relativePath = null;

				relativePath = ddn.getAttribute("System.Link", "FileLink");
				if(relativePath == null){
					return null;
				}// エントリーがなければ何もしない
         		else{
         			// 保存されたエントリ名が相対パスなら、元の基準ディレクトリから解釈して新しい基準からの相対パスに直す
         			if(FileUtils.isAbsolutePath(relativePath) == false){
         				// A relative link is first made absolute against the working base. The
         				// result is then made relative to absOrgFileName. Example: base "/w" and
         				// stored "docs/a.txt" give "/w/docs/a.txt" before that last step. Absolute
         				// links come back unchanged.
         				return FileUtils.getRelativePath(absOrgFileName, FileUtils.combinePath(absWorkBaseDir, relativePath));
         			}
         			return relativePath;
         		}
		 	} else{
		 		return null;
		 	}
		}
	}

    public static void setFileLink(NodeLinkApi targetNode, String absWorkBaseDir, String absOrgFileName){
		// Forwards absWorkBaseDir as the old base and absOrgFileName as the new one, and changes
		// only this node's FileLink, not its subtree.
		convertRelativeLinks("System.Link", "FileLink", targetNode, absWorkBaseDir, absOrgFileName);
		return;
	}

	public static void convertRelativeLinks(String section, String key, NodeLinkApi targetNode, String orgBaseDir, String newbaseDir){
		// Works on one node only, and only on containers.
		if(targetNode.isContainer()){
			DataDirNode ddn = (DataDirNode)targetNode;
			String attrName = ddn.getAttribute(section, key);
			if(attrName != null){
				// 保存されたエントリ名が相対パスなら、基準となる絶対(作業用)ディレクトリから、フルパスで解釈しなおす
				if(FileUtils.isAbsolutePath(attrName) == false){
					//-------------------------------------------------------------
     				// 現状のリンク解釈
     				//-------------------------------------------------------------
					// [元基準] + [相対(orgRef)] -> [参照絶対]
					//-------------------------------------------------------------
					//                   ↓ これに変換する
     				//-------------------------------------------------------------
					// [新基準] + [相対(newRef)] -> [参照絶対]
					//-------------------------------------------------------------
					String refName = FileUtils.combinePath(orgBaseDir, attrName);
					// Relative example: old base "/a" and stored "img/x.png" combine to
					// "/a/img/x.png", which is then expressed relative to newbaseDir.
					String newRefName = FileUtils.getRelativePath(newbaseDir, refName);
     				ddn.setAttribute(section, key, newRefName);
     				AppEnvironment.logDebugAt("Convert relative link path　on ["+section+":"+key+"] : [" + attrName + "] -> [" + newRefName + "] (orgBase="+orgBaseDir+" , newbaseDir="+newbaseDir+")" ,1);
     			}
				else{
					// 現状の参照が、新しい基準ディレクトリのどのエントリに一致するかの検討
					String newRefName = FileUtils.getRelativePath(newbaseDir, attrName);
					// An absolute path is rewritten only when a relative form exists and differs
					// from it; otherwise it is only logged.
					if((newRefName == null) || (newRefName.equals(attrName))){
						AppEnvironment.logDebugAt("No Convert relative link path: [" + attrName + "] ",1);
					} else{
						// 相対表現になったら、新しい基準ディレクトリから相対表現に補正したエントリとして記録しなおす
						ddn.setAttribute(section, key, newRefName);
						AppEnvironment.logDebugAt("Convert relative link path　on ["+section+":"+key+"] : [" + attrName + "] -> [" + newRefName + "] (orgBase="+orgBaseDir+" , newbaseDir="+newbaseDir+")" ,1);
					}
             	}
			}
			return;
		}
	}

	public static void convertFileLinks(NodeLinkApi targetNode, String orgBaseDir, String newbaseDir){
		// Single-node entry point in name only; it reaches convertLinksTree, so the whole subtree
		// is converted with dirtyflag false.
		convertLinks("System.Link", "FileLink", targetNode, orgBaseDir, newbaseDir);
		return;
	}

	public static void convertFileLinksDeep(NodeLinkApi rootNode, String orgBaseDir, String newbaseDir, boolean dirtyflag){
		// Same conversion as convertFileLinks but lets the caller pass the dirty flag through to
		// the converter.
		convertLinksTree("System.Link", "FileLink", rootNode, orgBaseDir, newbaseDir, dirtyflag);
		return;
	}

	public static void convertLinks(String section, String key, NodeLinkApi rootNode, String orgBaseDir, String newbaseDir){
		// Fixes dirtyflag to false and passes everything else on to the walker.
		convertLinksTree(section, key, rootNode, orgBaseDir, newbaseDir, false);
		return;
	}

	private static void convertLinksTree(final String section, final String key, NodeLinkApi node, final String orgBaseDir, final String newbaseDir, final boolean dirtyflag){
		// 基準ディレクトリ変更時の相対表現になっているファイルリンクエントリの付け替え
		NodeWalker conv = new NodeWalker();
		try{
			// RelativeLinkConverter is given section, key, flag and both base directories, and is
			// applied by the walker from node. A BaseException is printed and stops the walk.
			conv.walk(node, new RelativeLinkConverter(section, key, dirtyflag, orgBaseDir, newbaseDir));
		} catch(BaseException e){
			e.printStackTrace();
		}
	}
	//////////////////////////////////////////////////////////////////////
	//　指定された属性リスト（カンマ区切り）を配下の全ノードから削除する
	//////////////////////////////////////////////////////////////////////
	public static void removeAttributes(NodeLinkApi node, String attributeList){
		// Convenience form that passes false for isOnlyVirtual.
		removeAttributeList(node, attributeList, false);
	}
	//////////////////////////////////////////////////////////////////////
	//　指定された属性リスト（カンマ区切り）を配下の全ノードから削除する
	//////////////////////////////////////////////////////////////////////
	public static void removeAttributeList(NodeLinkApi node, String attributeList, boolean isOnlyVirtual){
		// 属性情報削除
		NodeWalker attrCleaner = new NodeWalker();
		try{
			// Items are split on commas with no trimming, so a space after a comma becomes part of
			// the next name. Each item uses the "Section:Key" form seen in convertVirtualToLink.
			String[] attrs = attributeList.split(",");
			attrCleaner.walk(node, new AttributeListVisitor(false, node, attrs));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void eraseAttribute(NodeLinkApi node, String attrSection, String attrKey){
		// 属性情報削除
		NodeWalker attrCleaner = new NodeWalker();
		try{
			// AttributeSetter receives only the section and key and is applied from node by the
			// walker; errors are printed and swallowed.
			attrCleaner.walk(node, new AttributeSetter(attrSection, attrKey));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public static NodeLinkApi findNodeByPath(NodeLinkApi node, String target){
		// Plain lookup with isSubSearch set to false.
		return(findNode(node, target, false));
	}

	public static NodeLinkApi findNode(NodeLinkApi node, String target, boolean isSubSearch){
		NodeWalker visitor = new NodeWalker();
		try{
			// NodeFinder is handed the walker itself, and the result is read back from the
			// walker's visitor field after the walk. An exception gives null.
			visitor.walk(node, new NodeFinder(target, visitor, isSubSearch));
			return (NodeLinkApi)visitor.visitor.getResult();
		} catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
    //////////////////////////////////////////////////////////////////////
    // 仮想ノードのオリジナルファイルのフルパス指定文字列を取得する
    //////////////////////////////////////////////////////////////////////
    public static String getLinkedOriginalPath(NodeLinkApi node){
		// Reads LinkedOriginalPath from the System.UI.VirtualNode section; null when absent.
		return(node.getAttribute(
			"System.UI.VirtualNode",
			"LinkedOriginalPath"));
	}

    //////////////////////////////////////////////////////////////////////
    // ノードファイル属性からファイルパス情報に移し替える
    //////////////////////////////////////////////////////////////////////
	public static boolean convertVirtualToLink(NodeLinkApi node){
		String orgpath;
		// The original path is read before the attribute list is removed, because
		// LinkedOriginalPath is one of the removed items and would be gone afterwards.
		if((orgpath = getLinkedOriginalPath(node)) != null){
			String removeItems =
				   "System.UI:VirtualNode"
				+",System.UI.VirtualNode:LinkToOrgNode"
				+",System.UI.VirtualNode:OrgNodeId"
				+",System.UI.VirtualNode:Root"
				+",System.UI.VirtualNode:LinkedOriginalPath"
				+",System.UI.VirtualNode:MapLastModified"
				+",System.Link.FileLink:NeverConvRelPath"
				+",System.Edit.FileLink:NeverConvRelPath"
				+",System.Link:OpenMode";
			// The list is removed by walking from node, while the new FileLink and the cleared
			// VirtualNode flag are set on node itself.
			removeAttributeList(node, removeItems, false);
			node.setAttribute("System.Link", "FileLink", orgpath);
			node.setAttributeFlag("System.UI", "VirtualNode", false);
			return true;
		}
		else{
			return false;
		}
	}
    //////////////////////////////////////////////////////////////////////
    // ノード配置の階層をフルパス指定文字列で取得する
    //////////////////////////////////////////////////////////////////////
    public static String getPathString(NodeLinkApi node){
		if(node == null){
			return null;
		}
		// Names are pushed from the node upward, and describeOrdered(true) turns the stack into
		// the returned string.
		DebugStack stack = new DebugStack();
    	stack.clear();
		appendAncestorNames(node, stack);
    	String path = stack.describeOrdered(true);
    	return(path);
    }

    private static void appendAncestorNames(NodeLinkApi node, DebugStack stack){
        // The loop stops at the node without a parent, so the root's name is never pushed. For
        // root > a > b, starting at b pushes "b" then "a"; a parentless node pushes nothing.
        while(node.getParent() != null){
        	stack.push(node.getName());
        	node = node.getParent(); // 親のノード
        }
   	}
	//////////////////////////////////////////////////////////////////////
	// ノードから仮想ノードの属性をクリアして、通常のノードに変換する
	//////////////////////////////////////////////////////////////////////
	public final static void removeVirtualAttributes(NodeLinkApi node){
		// Same attribute list that convertVirtualToLink removes, but no FileLink is written in its
		// place.
		removeAttributeList(node,
		   "System.UI:VirtualNode"
		  +",System.UI.VirtualNode:LinkToOrgNode"
		  +",System.UI.VirtualNode:OrgNodeId"
		  +",System.UI.VirtualNode:Root"
		  +",System.UI.VirtualNode:LinkedOriginalPath"
		  +",System.UI.VirtualNode:MapLastModified"
		  +",System.Link.FileLink:NeverConvRelPath"
		  +",System.Edit.FileLink:NeverConvRelPath"
		  +",System.Link:OpenMode", false);
	}
	//////////////////////////////////////////////////////////////////////
	// 全属性をクリア
	//////////////////////////////////////////////////////////////////////
	public final static void clearAttributes(NodeLinkApi node){
		// A null node is ignored; otherwise AttributeClearer is applied by the walker and errors
		// are printed.
		if(node == null){
			return;
		}
		NodeWalker attrcleaner = new NodeWalker();
		try{
			attrcleaner.walk(node, new AttributeClearer());
		} catch(Exception e){
			e.printStackTrace();
		}
		return;
	}
	//////////////////////////////////////////////////////////////////////
	// 条件に合うノードを検索して返す
	//////////////////////////////////////////////////////////////////////
	public final synchronized static Set findMatchingNodes(Set epitr_cnfmap, NodeLinkApi currentNode){
		if((epitr_cnfmap == null) || (currentNode == null)){
			return null;
		}
		else{
			NodeWalker visitor = new NodeWalker();
			// LinkedHashSet keeps matches in walk order and drops repeats. An empty result or an
			// exception gives null.
			Set rcvNodes = new LinkedHashSet();
			try{
				visitor.walk(currentNode, new MatchingNodeCollector(currentNode, epitr_cnfmap, rcvNodes));
				if(rcvNodes.size() != 0){
					return rcvNodes;
				} else{
					return null;
				}
			} catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
	}
	//////////////////////////////////////////////////////////////////////
	// 仮想ノードか？
	//////////////////////////////////////////////////////////////////////
	public final static boolean isVirtualNode(NodeLinkApi targetNode){
		if(targetNode == null){
			return false;
		}
		else{
			// Presence of System.UI:VirtualNode decides the answer; null gives false.
			return(targetNode.hasAttribute("System.UI", "VirtualNode"));
		}
	}
	//////////////////////////////////////////////////////////////////////
	// 仮想ルートノードか？
	//////////////////////////////////////////////////////////////////////
	public final static boolean isVirtualRoot(NodeLinkApi targetNode){
		if(targetNode == null){
			return false;
		}
		else{
			// Reads the Root key in the System.UI.VirtualNode section, separate from the
			// VirtualNode flag; null gives false.
			return(targetNode.hasAttribute("System.UI.VirtualNode", "Root"));
		}
	}
	//////////////////////////////////////////////////////////////////////
	// 親ノードが仮想ノードでない仮想ルートノードか？
	//////////////////////////////////////////////////////////////////////
	public final static boolean isDetachedRoot(NodeLinkApi targetNode){
		if(targetNode == null){
			return false;
		}
		else{
			DataDirNode parent;
			// A node without a parent is never a detached root, even if it carries the Root
			// attribute.
			if((parent= targetNode.getParent()) == null){
				return false;
			} else{
				boolean parentIsVnode = isVirtualNode(parent);
				boolean isRootNode = isVirtualRoot(targetNode);
				// Example: a virtual root whose parent lacks the VirtualNode flag gives true. The
				// same node under a virtual parent gives false.
				if((parentIsVnode == false) && (isRootNode == true)){
					return true;
				}
				else{
					return false;
				}
			}
		}
	}
}
