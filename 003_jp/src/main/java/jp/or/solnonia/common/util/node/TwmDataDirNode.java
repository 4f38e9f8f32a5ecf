/*
 * Keeps an ordered list of Labeled children under a named directory node, with each child's level
 * equal to its index and its parent set to this node whenever it is added, inserted or put. Child
 * lookups compare getName, which reads and writes the same title field. Static helpers copy whole
 * subtrees and then rewrite arrow links inside the copy, set and rebase file and URL links stored
 * as "System.Link" text properties, and hand subtree work to a NodeWalker with a visitor for
 * collecting, filtering, finding and stripping virtual-node properties. Another pair finds broken
 * arrow links across a token-keyed map and puts them back on their source nodes.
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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.exception.WalkException;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node2.NodeBase;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.node.view.NodeType;
import jp.or.solnonia.common.util.node.view.NodeVisitor;

public final class TwmDataDirNode extends NodeBase 
					implements Labeled 
{
	private final NodeType nodeType = NodeType.TWMDataDirNode;
	

	/**
	 * Raw list of Labeled children in display order. A child's position is the level it gets, and
	 * reindexChildren drops any null entry it meets.
	 */
	private List children = null;

	/**
	 * In this class this field and locked are only carried over to copies by copyNode.
	 */
	private String sourcePath;
	private boolean locked = false;
	private TwmDataDirNode parent2 = null;
	
	//	nameはtitleフィールドを参照する
	@Override
	public final void setName(String n) {
		// Name and title are one field, so getName, toString and every lookup by name read what
		// this writes.
		title = n;
	}

	@Override
	public final String getName() {
		return title;
	}
	
	/**
	 * With no title and an empty list, getChildArray returns null and isLeaf is true until a child
	 * is added.
	 */
	public TwmDataDirNode() {
		super();
		title = "";
		children = new ArrayList();
	}
	
	public TwmDataDirNode(String newtitle) {
		this();
		title = newtitle;
	}
	
	/**
	 * Renumbers in list order from 0, so after an insert or removal each child's level is its new
	 * index. For example, after removing index 1 from [a,b,c], c moves from level 2 to level 1.
	 */
	private final void reindexChildren() {
		Labeled node = null;
		int level = 0;
		for(ListIterator li = children.listIterator();li.hasNext();) {
			node = (Labeled)li.next();
			if (node == null) {
				li.remove();
				continue;
			}
			node.setLevel(level++);
		}
		// level ends equal to the number of children kept, so the logged value is that count minus
		// one.
		AppEnv.logAtLevel("[" + title + "] Child Count:" + (level - 1),3);
	}
	
	/**
	 * index must be in 0..size-1, or List.set throws and false is returned with nothing changed.
	 * The node that is replaced keeps its own parent and level.
	 */
	public final boolean setChildAt(int index,Labeled node) {
		try {
			children.set(index,node);
			node.setLevel(index);
			node.setParent(this);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	/**
	 * True when this node is already in the list, as tested by List.contains. insertChildAt uses
	 * it to report duplicates.
	 */
	public final boolean setContentType(Labeled node) {
		if (children == null) return false;
		return children.contains(node);
	}
	
	/**
	 * Appends only when the node is not present yet, and gives it the new last index as its level.
	 * A duplicate is logged, shown in a dialog when the debug level is above 0, and rejected with
	 * false while the list stays unchanged.
	 */
	public final boolean addChild(Labeled node) {
		try {
			boolean ok = false;
			if (!children.contains(node)) {
				ok = children.add(node);
				node.setLevel(children.size() - 1);
				node.setParent(this);
			} else {
				AppEnv.logAtLevel("Child Instance Collision detected!!!!!!",1);
				if (AppEnv.getDebugLevel() > 0) {
					JOptionPane.showMessageDialog(null,
						"Same instance child already exists! ["+node.getName()+"]",
						"warning",
						JOptionPane.INFORMATION_MESSAGE);
				}
				return false;
			}
			return ok;
			
			
		} catch(Exception ex) {
			return false;
		}
	}
	
	
	/**
	 * Unlike addChild, a duplicate is only reported here and is still inserted. index may run from
	 * 0 to size. Later children shift right, and reindexChildren renumbers them, so inserting x at
	 * 1 into [a,b] gives [a,x,b] with levels 0, 1 and 2.
	 */
	public final boolean insertChildAt(int index,Labeled node) {
		if (setContentType(node) && AppEnv.getDebugLevel() > 0){
			JOptionPane.showConfirmDialog(null,
					"TWMDataDirNode::insertChildAt:" +
					"\n child["+node.getName()+"]("+node.getToken()+") already exists on parent!",
					"warning", JOptionPane.DEFAULT_OPTION);
		}
		try {
			children.add(index,node);
			node.setParent(this);
			reindexChildren();
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns the index of the first child whose name equals nodeName, or -1. Any exception during
	 * the scan, such as a child with a null name, also ends in -1.
	 */
	private final int findChildIndex(String nodeName) {
		int index = 0;
		Labeled node = null;
		try {
			for(ListIterator li = children.listIterator();li.hasNext();) {
				index = li.nextIndex();
				node =  (Labeled)li.next();
				if (node.getName().equals(nodeName)) return index;
			}
		} catch(Exception ex) {
		}
		return -1;
	}
	
	/**
	 * Both get calls run before anything is changed, so an index that is out of range returns
	 * false and leaves levels and order as they were.
	 */
	public final boolean swapChildren(int index1,int index2) {
		try {
			Labeled original = (Labeled) children.get(index1);
			Labeled dest = (Labeled) children.get(index2);
			
			original.setLevel(index2);
			dest.setLevel(index1);
			
			children.set(index1,dest);
			children.set(index2,original);
			return true;
		} catch(Exception ex) {
			return false;
		}
	}
	
	//	同一名称のノードは上書きされる
	public final boolean putChild(String key,
					Labeled node) {
		// The node is renamed and parented before the list is touched, so both changes remain even
		// if the insert later throws.
		node.setName(key);
		node.setParent(this);
		try {
			//	同一キーを調べてインデックスがある場合、同一インデックスに
			//	格納する
			if (findChildIndex(key) == -1) {
				children.add(node);
				node.setLevel(children.size() - 1);
			} else {
				// The lookup runs again to get the position. The old child with that name is
				// replaced in place and keeps its parent, so putChild("a", x) on [a,b] gives
				// [x,b], with x at level 0.
				int index = findChildIndex(key);
				node.setLevel(index);
				children.set(index, node);
			}
			return true;
		} catch(Exception ex) {
			return false;
		}
	}
	
	//	同一名称のノードが存在した場合は例外を出力
	public final TwmDataDirNode createChild(String key)
		throws DuplicateNodeException {
		Labeled node = null;
		
		// A child with the same name makes the method throw before any node is created.
		if ((node = getChild(key)) != null) throw new DuplicateNodeException();
		
		TwmDataDirNode tmp = new TwmDataDirNode();
		// Because the name is known to be free at this point, putChild appends the new empty node
		// at the end under key.
		if (putChild(key,tmp)) return tmp;
		return null;
	}
	
	@Override
	public final boolean isLeaf() {
		// getChildArray gives null for an empty list, so this is true without children and false
		// with them.
		Labeled organization[] = getChildArray();
		if ( organization == null)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the first child whose name equals key, or null when none matches or the scan throws.
	 */
	public final Labeled getChild(String key) {
		Labeled node = null;
		try {
			for(ListIterator li = children.listIterator();li.hasNext();) {
				node =  (Labeled)li.next();
				if (node.getName().equals(key)) return node;
			}
		} catch(Exception ex) {
			return null;
		}
		return null;
	}

	/**
	 * Checks only direct children, comparing the text property propName in propsList with
	 * propValue. It returns null instead of an empty array when there are no children or nothing
	 * matches.
	 */
	public final Labeled[] findChildrenByProperty(String propsList,String propName,String propValue) {
		Labeled arr[] = getChildArray();
		if (arr == null) return null;
		
		List subnodes = new ArrayList();

		for(Labeled n:arr) {
			String value = null;
			if ((value = n.getTextProperty(propsList,propName)) != null
					&& value.equals(propValue)) {
				AppEnv.logAtLevel("Hit: [" + value + "]",1);
				subnodes.add(n);
			}
		}
		if (subnodes.isEmpty()) return null;
		// A single match fits the given one-slot array. Larger results get a new array of the
		// right size.
		return (Labeled[])subnodes.toArray(new Labeled[1]);
	}
	
	/**
	 * copyTreeInto, setFileLink and setUrlLink use isLeaf2 to split leaves from directory nodes,
	 * so this node always takes the container path.
	 */
	@Override
	public final boolean isLeaf2() {
		return false;
	}
	
	/**
	 * Returns the live list, not a copy. Changes made through it skip the level and parent upkeep
	 * done by the methods here.
	 */
	public final List initCodec() {
		return children;
	}

	@Override
	public final NodeType getIconInfo() {
		return nodeType;
	}
	

	
	@Override
	public final boolean isContainer() {
		return true;
	}
	
	@Override
	public final String getIconName() {
		// Each name is followed by one space, so children a and b give "a b ", and no children
		// give "".
		String names[] = getChildNames();
		StringBuilder sb = new StringBuilder();
		for(String s:names) sb.append(s).append(" ");
		return sb.toString();
	}
	
	/**
	 * Returns null instead of an empty array when there are no children, and isLeaf and the tree
	 * walkers here test for that null. The array is a snapshot, so later list changes do not show
	 * in it.
	 */
	public final Labeled getChildArray()[] {
		try {
			if (children.isEmpty()) return null;
			Labeled array[] = (Labeled[])
				children.toArray(new Labeled[1]);
			return array;
		} catch(Exception ex) {
			return null;
		}
	}

	/**
	 * Names follow list order and keep duplicates. The result is null if the scan throws.
	 */
	private final String[] getChildNames() {
		try {
			List nameList = new ArrayList();
			Labeled node;
			for(ListIterator li = children.listIterator();li.hasNext();) {
				node =  (Labeled)li.next();
				nameList.add(node.getName());
			}
			Object obj[] = nameList.toArray(new String[0]);
			return (String[])obj;
		} catch(Exception ex) {
			return null;
		}
	}
	
	/**
	 * A node that is not present is only reported. remove still runs and returns false, and the
	 * node's parent is cleared in either case.
	 */
	public synchronized final boolean removeChild(Labeled node) {
			if (!children.contains(node)) {
				String msg = " specified child already does not exist on parent node. ["+node.getName()+"]";
				AppEnv.logAtLevel(msg,1);
				if (AppEnv.getDebugLevel() > 0) {
					int type = JOptionPane.DEFAULT_OPTION;
					JOptionPane.showConfirmDialog(null, msg, "warning", type);
				}
			}
			boolean removed = children.remove(node);
			node.setParent(null);
			reindexChildren();
			return removed;
	}

	/**
	 * An unknown name gives index -1, so get throws and false is returned with the list untouched.
	 * Only the first child with that name is removed.
	 */
	public final boolean removeChildByName(String nodeName) {
		try {
			int index = findChildIndex(nodeName);
			
			Labeled node = (Labeled)children.get(index);
			node.setParent(null);
			children.remove(index);
			reindexChildren();
			return true;
		} catch(Exception ex) {
			return false;
		}
	}
	
	/**
	 * The second log shows the level the node had before removal, because reindexChildren
	 * renumbers only the children that remain.
	 */
	public final boolean removeChildAt(int index) {
		try {
			Labeled node = (Labeled)children.get(index);
			AppEnv.logAtLevel("Start removing child: ["+node.getName()+"]"
					+"("+node.getLevel()+")",3);
			children.remove(index);
			node.setParent(null);
			reindexChildren();
			AppEnv.logAtLevel("Result of removing child: ["+
					node.getName()+"]"+"("+node.getLevel()+")",3);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			AppEnv.logAtLevel(ex.getLocalizedMessage(),3);
			return false;
		}
	}
	
	/**
	 * Empties the list through its iterator. The removed nodes keep their parent and level.
	 */
	public final void removeAllChildren() {
		try {
			ListIterator li = children.listIterator();
			while(li.hasNext()) {
				li.next();
				li.remove();
			}
		} catch(Exception ex) {
			return;
		}
	}

	/**
	 * The copy gets the same title, and a clone of each child is put into it by name, so putChild
	 * sets the parent and level of the cloned children and the original's children keep theirs.
	 * Children with the same name collapse: names [a,b,a] give a clone with two children, because
	 * the first a is cloned twice.
	 */
	@Override
	public final Object clone() {
		TwmDataDirNode to = new TwmDataDirNode(this.title);
		String[] keys = null;
		TwmDataDirNode from = this;
		try {
			keys = from.getChildNames();
		} catch(Exception ex) {
			AppEnv.logAtLevel(" at TWMDataDirNode::copyAllChildTo() " + ex.getLocalizedMessage(),1);
			return to;
		}
		for(int i=0; i<keys.length; i++) {
			try {
				// getChild returns the first child with that name. A failure for one name, such as
				// a clone that throws, is logged and the loop goes on to the next name.
				to.putChild(keys[i], (Labeled) from.getChild(keys[i]).clone());
			} catch(Exception ex) {
				AppEnv.logAtLevel(" at TWMDataDirNode::copyAllChildTo() " + ex.getLocalizedMessage(),1);
			}
		}
		
		return to;
	}
	
	@Override
	public final String toString() {
		return this.title;
	}
	
	@Override
	public final Labeled duplicate(boolean flag){
		// Passes false for child copying, so the result has an empty child list.
		return copyNode(flag, false);
	}
	
	/**
	 * Makes a shallow field copy. With isNewNode true the copy takes this node's current token.
	 * Otherwise a virtual node passes on its stored token, any other node passes on its current
	 * token, and encryptId is then called on the copy.
	 */
	public final Labeled copyNode(boolean isNewNode, boolean isChildNodeInstanceCopy) {
		TwmDataDirNode n = new TwmDataDirNode();
		n.title = this.title;
		if(isNewNode){
			n.token = this.getToken();
		} else {
			boolean flag = getBooleanProperty("System.UI", "VirtualNode");
			if(flag)
				n.token = getStoredToken();
			else
				n.token = this.getToken();
			n.encryptId();
		}
		n.locked = this.locked;
		n.active = this.active;
		n.userData = this.userData;
		n.sourcePath = this.sourcePath;
		n.level = this.level;
		// The copy points at the same parent, but that parent's list does not contain the copy
		// until someone adds it.
		n.parent = parent;
		n.comment = this.comment;
		n.createdTime = this.createdTime;
		n.modifiedTime = this.modifiedTime;
		n.label = this.label;
		// The property store is copied through store.copy and links through snapshotLinks, while
		// userData is shared by reference.
		n.store = store.copy();
		n.links = NodeBase.snapshotLinks(links);
		// With true, the new list holds the same child instances, whose parent still points at the
		// original node.
		if(isChildNodeInstanceCopy)
			n.children = new ArrayList(children);
		return n;
	}
	
	public synchronized static void remapArrowLinks(Labeled dst){
		// dst serves both as the tree that is searched for link targets and as the subtree whose
		// links are rewritten.
		isAncestorOf(dst, dst);
	}
	
	/**
	 * For every node in src's subtree, each link id that matches the stored token of a node under
	 * dst is replaced by a link to that node's current token. If a copied node links to t, and a
	 * node under dst has stored token t and token u, link t becomes link u. Containers are cast to
	 * TwmDataDirNode to reach their children.
	 */
	private synchronized static void isAncestorOf(Labeled dst, Labeled src){
		if (src == null)
			return;
		String ids[] = src.getLinkIds();
		
		if (ids != null)
		{
			for (String oid: ids){
				Labeled nd = findNodeById(dst, oid); // oidは Node#getStoredToken
				if (nd != null)
				{
					src.removeLink(oid);
					src.createLink(nd.getToken());
					AppEnv.logAtLevel("Remapped Arrow-Link: src=" + src.getName() + "->" + "dst=" + nd.getName(),1);
				}
			}
		}
		boolean flag = src.isContainer();
		if (flag)
		{
			TwmDataDirNode nd = (TwmDataDirNode)src;
			Labeled getchild[] = nd.getChildArray();
			if (getchild != null)
			{
				for (Labeled ancestor: getchild){
					isAncestorOf(dst, ancestor);
				}
			}
		}
	}
	
	/**
	 * Searches depth-first: the node itself first, then its children in list order, returning the
	 * first match. A node with a null stored token is never matched.
	 */
	private static Labeled findNodeById(Labeled node, String oid){
		String token = node.getStoredToken();
		Labeled result = null;
		if (null == token || !token.equals(oid)){
			boolean flag3 = node.isContainer();
			if (flag3)
			{
				TwmDataDirNode nd = (TwmDataDirNode)node;
				Labeled getchild[] = nd.getChildArray();
				if (getchild != null)
				{
					for (Labeled nd2: getchild){
						result = findNodeById(nd2, oid);
						if (result != null)
							break;
					}
				}	
			}
		} else {
			return node;
		}
		return result;
	}
	
	public synchronized static Labeled copyTree(Labeled dst, boolean changeToken){
		Labeled outpot = null;
		// The root copy is made with no parent2, so it is not added to any node's child list.
		outpot = copyTreeInto(dst, null, changeToken);
		// Links are rewritten inside the copy only when tokens are kept. With changeToken true
		// they stay as copyNode or duplicate left them.
		if(!changeToken)
			remapArrowLinks(outpot);
		return outpot;
	}

	private synchronized static Labeled copyTreeInto(Labeled src, Labeled parent2, boolean changeToken){
		if (src == null)
			return null;
		// Source nodes that are not virtual lose their stored token before being copied, so this
		// step changes the source tree as well.
		boolean flag = src.getBooleanProperty("System.UI", "VirtualNode");
		if(!flag)
			src.clearStoredToken();
		boolean flag2 = src.isLeaf2();
		
		if (flag2)
		{
			return src.duplicate(changeToken);
		}
		else
		{
			TwmDataDirNode nd = (TwmDataDirNode)src;
			boolean isNewNode = changeToken;
			boolean isChildNodeInstanceCopy;
			// Children are not copied here. The loop below adds a fresh copy of each one, so the
			// copy never shares child instances with the source.
			TwmDataDirNode nd2 = (TwmDataDirNode) nd.copyNode(isNewNode,isChildNodeInstanceCopy=false);
			if ((parent2 != null) && parent2.isContainer())
				((TwmDataDirNode)parent2).addChild(nd2);
			Labeled getchild[] = nd.getChildArray();
			if (getchild != null)
				for (Labeled n3: getchild){
					if (n3.isLeaf2()) {
						nd2.addChild(n3.duplicate(changeToken));
					} else {
						copyTreeInto(n3, nd2, changeToken);
					}
				}
			return nd2;
		}
	}
	
	/*ファイルリンクを設定し、リンク先の最終更新年月日を記録する*/
	public static final boolean setFileLink(Labeled node,String propertyKey,String fullPath,boolean isImageFile){
		// Returns false for a null node, a leaf, a null path or key, or a fullPath that is not an
		// existing directory. fullPath is the base directory that propertyKey is resolved against.
		if(node == null || node.isLeaf2())
			return false;
		if(fullPath == null || propertyKey == null)
			return false;
		
		if(!FileUtils.exists2(fullPath) || !FileUtils.isDirectory2(fullPath))
			return false;
		
		/*リンク基準ディレクトリ*/
		String fixedPath = FileUtils.normalizePath(fullPath);
		
		AppEnv.logAtLevel("リンク基準となったディレクトリ："+fixedPath,1);
		/*正規化したフルパス*/
		String normalized = FileUtils.resolvePath(fixedPath,propertyKey);
		AppEnv.logAtLevel("リンクされたファイル："+normalized,1);
		String current = getFileLink(node);

		
		TwmDataDirNode n = (TwmDataDirNode) node;
		long current_mod = -1;
		// An unset or empty time stays -1 only if StringUtil.parseTime returns -1 for it;
		// otherwise the parsed value is compared below.
		String temp = n.getTextProperty("System.Link","TargetLastModified");
		if(temp != null)
			current_mod = StringUtil.parseTime(temp);
		
		long org_mod = FileUtils.getLastModified(normalized);
		
		/*既に同じファイルにリンクされていた場合*/
		if(current != null && current.equalsIgnoreCase(normalized)) {

			// Relinking to the same file with no recorded time only stores the target's time and
			// returns false.
			if(current_mod == -1) {
				n.setTextProperty("System.Link","TargetLastModified", StringUtil.formatTime(org_mod));
				node.updateTimestamps();
				return false;
			}
			// Only a newer file time is stored: with 100 recorded and a file time of 150, diff is
			// 50 and 150 is saved. The method returns false either way, so true means the link
			// target changed.
			long diff = org_mod - current_mod;
			if(diff > 0){
				n.setTextProperty("System.Link","TargetLastModified", StringUtil.formatTime(org_mod));
				node.updateTimestamps();
			}
			return false;
		}
		
		// The node is renamed to the file name part of propertyKey, and the full resolved path
		// goes into the FileLink property.
		node.setName(FileUtils.getFileName(propertyKey));
		/*リンク先ターゲットファイル名Stringの更新*/
		n.setTextProperty("System.Link","FileLink", normalized);
		/*リンク先ターゲットファイルの最終更新年月日更新*/
		n.setTextProperty("System.Link","TargetLastModified", StringUtil.formatTime(org_mod));

		/*リンク先ファイルがコンテンツ本体扱いの場合はフラグ設定*/
		if(FileUtils.isContentBodyFile(propertyKey))
			n.setContentBody(true);
		
		node.updateTimestamps();
		return true;
	}
	/*urlLinkはこのメソッド内ではURIエンコードしない。*/
	public static final boolean setUrlLink(Labeled n,String urlLink) {
		// After the leaf check the node is cast to TwmDataDirNode. The URL becomes the node's
		// name, its comment and its URLLink property.
		if(n == null || n.isLeaf2())
			return false;
		AppEnv.logAtLevel("リンクされたURL："+urlLink,1);
		/*最終更新年月日を更新*/
		n.updateTimestamps();
		/*リンクしたURlのノード名はそのURLとする。*/
		n.setName(urlLink);
		n.setComment(urlLink);
		/*リンク先Stringの更新*/
		((TwmDataDirNode) n).setTextProperty("System.Link","URLLink", urlLink);
		return true;
	}
	
	public static final String getFileLink(Labeled n) {
		if(n == null)
			return null;
		// Returns null for a null node. Otherwise the value comes from the same "System.Link"
		// FileLink property that setFileLink writes.
		return n.getTextProperty("System.Link", "FileLink");
	}

	public static final String getUrlLink(Labeled n) {
		if(n == null)
			return null;
		return n.getTextProperty("System.Link", "URLLink");
	}
	
	public final boolean isContentBody() {
		return getBooleanProperty("System.Serialize","TreatAsContentBody");
	}
	
	public final void setContentBody(boolean flag) {
		setBooleanProperty("System.Serialize", "TreatAsContentBody", flag);
	}
	
	/*保存時に無視するフラグの設定*/
	public final boolean isIgnoredInSerialize() {
		return getBooleanProperty("System.Serialize","IgnoreInSerialize");
	}
	
	public final void setIgnoreInSerialize(boolean flag) {
		setBooleanProperty("System.Serialize", "IgnoreInSerialize", flag);
	}


	/*******************************************************
	 * NodeWalkerによるノード収集系メソッド
	 *******************************************************/
	
	private static Map collectNodes(Labeled node) {
		// The visitor is given the result map and reset before the walk. A WalkException is
		// printed, and whatever was collected up to that point is returned.
		Map result = new HashMap();
		NodeWalker walker = new NodeWalker();
		NodeVisitor visitor = new MapNodeVisitor();
		walker.init();
		visitor.setResultMap(result);
		visitor.reset();
		try {
			walker.walk(node, visitor);
		} catch (WalkException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 指定されたMapに、ノードセットのノードを収集します。
	 * @param map 収集対象の、traversableNode対応マップ
	 * @param node 処理対象ノード
	 */
	public static final void collectInto(Map map,Labeled node) {
		// Entries from the subtree overwrite any entries in map that have the same key.
		map.putAll(collectNodes(node));
	}

	/**
	 * 指定されたMapからノードセットにあるノード群を除外します。
	 * @param map 対象のtrversableNode対応マップ
	 * @param node 処理対象ノードセット
	 */
	public static final void removeNodesFrom(Map map,Labeled node) {
		Map items = collectNodes(node);
		for (Iterator i = items.keySet().iterator();i.hasNext();) {
			// The collected keys are cast to String and removed from map as tokens. Keys of map
			// that the subtree does not produce stay in place.
			String token = (String) i.next();
			map.remove(token);
		}
		items.clear();
	}

	/**
	 * リンクトークンの整合性が取れているかどうかをチェックします。<br>
	 * traverableNodeのMapを基準に、壊れたリンクを見つけ、ノードから削除します。
	 * @param traversable 探索対象のtraversableNodeマップ
	 * @return 不正なリンクオブジェクトセットを返します。壊れて<br>
	 * いない場合、nullを返します。
	 */
	public static final Set findBrokenLinks(Map traversable,boolean strictMode) {
		Set brokenObjects = new HashSet();
		Map.Entry entry = null;
		String token = null;
		Labeled node = null;
		ArrowLink[] links = null;
		for (Iterator i = traversable.entrySet().iterator();i.hasNext();) {
			entry = (Map.Entry) i.next();
			node = (Labeled) entry.getValue();
			links = node.getLinks();
			if (links == null) continue;
			for(ArrowLink link:links) {
				if (link == null) continue;
				if ((token = link.getTarget()) != null) {
					// Only links whose target token is not a key of traversable are checked.
					// resolve is then tried, and a link that still has no node counts as broken
					// and is removed from its node.
					if (!traversable.containsKey(token)) {
						link.resolve();
						if (link.getNode() == null) {
							//壊れたリンク
							brokenObjects.add(link);
							AppEnv.logAtLevel("Removing missing arrow-link: LinkTarget:"+token,1);

							node.removeLink(token);
							AppEnv.logAtLevel("Removed arrow-link[" + token + "] from [" +
									node.getName()+"]",1);
						} else {
							AppEnv.logAtLevel("Found link-target by Old-Id: " 
									+ link.getNode().getToken() + " , nodename="
									+ link.getNode().getName(),1);
						}
					}
				}
			}
			
		}		
		// Returns null instead of an empty set when nothing was broken.
		return (!brokenObjects.isEmpty()) ? brokenObjects : null;
	}
	
	/**
	 * リンクオブジェクトセットにある各リンクを、その所有ノードに再設定します。
	 * @param linkMap リペア対象リンクセット
	 * @return 成功の場合は<code>true</code>
	 */
	public static final boolean repairLinks(Set linkMap) {
		// A null or empty set returns false. An exception stops the loop, and links set before it
		// stay set.
		if (linkMap == null || linkMap.isEmpty()) return false;
		try {
			for(Object o:linkMap) {
				ArrowLink link = (ArrowLink) o;
				Labeled node = link.getSourceNode();
				node.setLink(link);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			AppEnv.logAtLevel("Exception:" + ex.getLocalizedMessage(),1);
			return false;
		}
		return true;
	}

	/**
	 * A relative FileLink is joined onto orgBase and then resolved against workingBase. An
	 * absolute or null link comes back as it is, and a node that is not a container gives null.
	 */
	public static String resolveFileLink(Labeled node,String orgBase,String workingBase) {
		if(orgBase == null || workingBase == null)
			return null;
		String orgBase2 = FileUtils.normalizePath(orgBase);
		String workingDir2 = FileUtils.normalizePath(workingBase);

		if(node.isContainer()) {
			TwmDataDirNode target = (TwmDataDirNode) node;
			String fileLink = target.getTextProperty("System.Link","FileLink");
			if(fileLink != null && !FileUtils.isAbsolute(fileLink)){
				String fileLink2 = FileUtils.joinPath(orgBase2, fileLink);
				String absPathFileLink = FileUtils.resolvePath(workingDir2,fileLink2);
				return absPathFileLink;
			} else {
				return fileLink;
			}
		}
		return null;
	}
	/*******************************************************
	 * 以下LinkパスRebase系
	 *******************************************************/
	public static void relinkFile(Labeled node,String orgBase,String newbasePath) {
		rebaseLinks("System.Link", "FileLink", node, orgBase, newbasePath);
	}

	/**
	 * Changes only this node, without a walk. A relative link becomes workingBase resolved with
	 * orgBase joined to the link. An absolute link is resolved against workingBase and written
	 * back only when the result is non-null and differs from the original.
	 */
	public static void rebaseLinks(String propsList,String key,
			Labeled node,
			String orgBase,
			String workingBase) {
		if(node.isContainer()) {
			TwmDataDirNode target = (TwmDataDirNode) node;
			// Rebase対象リンクの取得
			String fileLink = target.getTextProperty(propsList,key);
			if(fileLink != null){
				if(!FileUtils.isAbsolute(fileLink)){
					String fullPath = FileUtils.resolvePath(workingBase, FileUtils.joinPath(orgBase, fileLink));
					target.setTextProperty(propsList,key,fullPath);
					AppEnv.logAtLevel("Convert relative link path　on ["+propsList+":"+key
							+"] : ["+fileLink+"] -> ["+fullPath + "] "
							+ "(orgBase=" +orgBase+" , newbaseDir=" + workingBase+ ")",1);
					return;
				}
				String rebased = FileUtils.resolvePath(workingBase,fileLink);
				if(rebased != null) {
					if(rebased.equals(fileLink)) {
						AppEnv.logAtLevel("No Convert relative link path: [" + fileLink + "] ",1);
						return;
					}
					target.setTextProperty(propsList,key,rebased);
					AppEnv.logAtLevel("Convert relative link path　on ["+propsList+":"+key
							+"] : ["+fileLink+"] -> ["+rebased + "] "
							+ "(orgBase=" +orgBase+" , newbaseDir=" + workingBase+ ")",1);
					return;
				}
				AppEnv.logAtLevel("No Convert relative link path: [" + fileLink + "] ",1);
			}
		}
	}
	public static void rebaseFileLink(Labeled node,String orgBase,String newbaseDir) {
		rebaseLinksWith("System.Link", "FileLink", node, orgBase, newbaseDir);
	}
	
	
	public static void rebaseFileLinks(Labeled node, String orgBase,
			String newbaseDir, boolean isStoringOnDisk) {
		// Always walks with strict set to true, while rebaseLinksWith walks the same way with
		// false.
		walkRebaseLinks("System.Link", "FileLink", node, orgBase, newbaseDir,true);
	}
	

	public static void rebaseLinksWith(String propsList,String key,
			Labeled node,
			String orgBase,
			String workingBase) {
		walkRebaseLinks(propsList, key, node, orgBase, workingBase, false);
	}
	

	private static void walkRebaseLinks(String propsList,String key,
			Labeled node,
			String orgBase,
			String workingBase,
			boolean strict) { 
		NodeWalker walker = new NodeWalker();
		try {
			// A WalkException is printed and ends the walk, and no error reaches the caller.
			walker.walk(node,new LinkRebaseVisitor(propsList,key,strict,orgBase,workingBase));
		} catch (WalkException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void filterProperties(Labeled node,String propertyKey) {
		filterPropertyList(node,propertyKey,false);
	}
	
	
	public static void filterPropertyList(Labeled node,String propertyKeyMaps,boolean rebaseMode) {
		NodeWalker walker = new NodeWalker();
		
		try {
			// keys is split on commas, so VIRTUAL_STRIP_PROPERTIES yields one "list:key" entry for
			// each comma-separated item.
			String keys[] = propertyKeyMaps.split(",");
			walker.walk(node,new PropertyFilterVisitor(false, node, keys));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public static void updateProperty(Labeled node,String propsList,String key) {
		NodeWalker walker = new NodeWalker();
		try {
			walker.walk(node,new PropertyUpdateVisitor(propsList, key));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**********************************************************
	 * ノードを検索してリターンするメソッド。
	 * @param node 始めに渡すノード
	 * @param pathName ファイル/ディレクトリが記されたノード名
	 * (getName()によるノード取得ベース)
	 * @return 該当すればノードオブジェクト
	 ************************************************************/
	public static Labeled getNodeByPath(Labeled node,String pathName) {
		// Passes false as the recursive flag to NodeFindVisitor.
		return findNode(node,pathName,false);
	}
	
	/**
	 * NodeFindVisitorでノードを検索します。
	 * @param node 始めに渡すノード
	 * @param name ノード名の一致チェック(getName()比較)
	 * @param recursive NodeFindVisitorに渡す再帰フラグ
	 * @return 一致ノード。該当がないか例外時はnull
	 */
	public static Labeled findNode(Labeled node,String name,boolean recursive) {
		NodeWalker walker = new NodeWalker();
		try {
			walker.walk(node,new NodeFindVisitor(name, walker, recursive));
			// The result is read from the walker's visitor after the walk, and any exception gives
			// null.
			return (Labeled) walker.visitor.getResult();
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 仮想ノードからオリジナルノードのノードパスを取得します。
	 * @param node　対象ノード
	 * @return パス
	 */
	public static String getLinkedOriginalPath(Labeled node) {
		String path = node.getTextProperty("System.UI.VirtualNode", "LinkedOriginalPath");
		return path;
	}
	
	/**
	 * Comma-separated "list:key" entries, which filterPropertyList splits on commas.
	 */
	private static final String VIRTUAL_STRIP_PROPERTIES =
		"System.UI:VirtualNode,"
		+"System.UI.VirtualNode:LinkToOrgNode,"
		+"System.UI.VirtualNode:OrgNodeId,"
		+"System.UI.VirtualNode:Root,"
		+"System.UI.VirtualNode:LinkedOriginalPath,"
		+"System.UI.VirtualNode:MapLastModified,"
		+"System.Link.FileLink:NeverConvRelPath,"
		+"System.Edit.FileLink:NeverConvRelPath,"
		+"System.Link:OpenMode";
	
	/**
	 * 仮想ノードのリンク状態を解除します。<br>
	 * 仮想ノード関連のプロパティを削除し、オリジナルのパスをファイルリンクとして設定します。
	 * @param n ノードオブジェクト
	 * @return 正常にリンク状態を解除出来たらtrue
	 */
	public static boolean detachVirtualNode(Labeled n) {
		// A node without LinkedOriginalPath gives false and is left unchanged.
		String linkedPath = getLinkedOriginalPath(n);
		if(linkedPath == null)
			return false;
		// The strip runs first because it also lists System.UI:VirtualNode. The two writes after
		// it set FileLink to the original path and VirtualNode to false.
		filterPropertyList(n, VIRTUAL_STRIP_PROPERTIES,false);
		n.setTextProperty("System.Link", "FileLink", linkedPath);
		n.setBooleanProperty("System.UI", "VirtualNode", false);
		return true;
	}

	public static String getNodePath(Labeled node) {
		if(node == null)
			return null;
		ObjectStack stack = new ObjectStack();
		stack.clear();
		// appendPath pushes names from this node upward and stops at the node with no parent, so
		// the root's own name is not pushed and a root node gives an empty stack.
		appendPath(node,stack);
		return stack.buildPath(true);
	}

	private static void appendPath(Labeled node, ObjectStack stack) {
		while(node.getParent() != null) {
			stack.push(node.getName());
			node = node.getParent();
		}
	}
	
	public static final void stripVirtualProperties(Labeled dst) {
		filterPropertyList(dst,VIRTUAL_STRIP_PROPERTIES,false);
	}
	
	public static final void clearTreeLinks(Labeled dst) {
		if(dst == null)
			return;
		NodeWalker walker = new NodeWalker();
		try {
			walker.walk(dst, new VirtualStripVisitor() );
		} catch(Exception ex) {
			ex.printStackTrace();
			return;
		}
	}
	
	/**
	 * キーセットに保持されたノードトークンをもとに、該当するノードを
	 * 検索します。
	 * @param keySets 検索対象のキーセット
	 * @param node トラバーサルするノード（親ノードでかまいません）
	 * @return 該当したノードセットを返します。なければnull
	 */
	public final static synchronized Set findNodesMatching(Set keySets,Labeled node) {
		if(keySets == null || node == null)
			return null;
		NodeWalker walker = new NodeWalker();
		// LinkedHashSet keeps the order in which the collector adds nodes. The method returns null
		// when nothing matched or the walk threw.
		Set found = new LinkedHashSet();
		try {
			walker.walk(node,
					new NodeSetCollector(node,keySets,found));
			return (found.size() != 0) ? found : null;
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public final static boolean isVirtualNode(Labeled node) {
		if(node == null)
			return false;
		boolean isVirtualNode = node.getBooleanProperty("System.UI", 
		"VirtualNode");
		return isVirtualNode;
	}
	
	public final static boolean isVirtualRoot(Labeled node) {
		if(node == null)
			return false;
		boolean isVirtualNode = node.getBooleanProperty("System.UI.VirtualNode",
				"Root");
		return isVirtualNode;
	}
	
	/**
	 * True only for a node flagged as virtual Root whose parent is not a virtual node. A node
	 * without a parent gives false.
	 */
	public final static boolean isRootVirtualChild(Labeled node) {
		if(node == null)
			return false;
		TwmDataDirNode parent = null;
		if((parent = node.getParent()) == null)
			return false;
		boolean isVirtualParent = isVirtualNode(parent);
		boolean isRoot = isVirtualRoot(node);
		if(!isVirtualParent && isRoot)
			return true;
		return false;
	}
}
