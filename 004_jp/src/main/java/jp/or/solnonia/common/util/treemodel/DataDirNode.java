/*
 * Holds a directory node in an editable tree: an ordered child list whose members carry their own
 * index and parent, plus static helpers that work on whole subtrees. Instance methods keep each
 * child's stored index equal to its list position, either by setting it directly or by calling
 * renumberChildren after inserts and removals. The static helpers copy subtrees and rebind
 * arrow-link ids to the copies, and build id-to-node maps to find dangling links. They also rebase
 * relative file-link paths between base directories and strip or set attributes. Most subtree
 * passes hand a NodeVisitor to a NodeWalker.
 */
package jp.or.solnonia.common.util.treemodel;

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

import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.exception.TreeWalkException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.treemodel.base.AbstractTreeNode;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeType;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * A directory-type node: isDirectory is true, isFile is false, and the node owns a mutable list of
 * TWMNode children.
 */
public final class DataDirNode extends AbstractTreeNode implements TWMNode
{
	//constructors
	public DataDirNode()
	{
		// The no-argument constructor leaves the node with an empty name and an empty child list,
		// so list methods can run without null checks on children.
		super();

		name = "";
		children = new ArrayList();
	}

	public DataDirNode(String nodeName)
	{
		this();
		// this() first creates the empty child list; only the name is then replaced.
		super.name = nodeName;
	}

	@Override
	public final void setName(String name)
	{
		this.name = name;
	}

	@Override
	public final String getName()
	{
		return name;
	}

	//members
	private final NodeType nodeType = NodeType.TWMDataDirNode;

	/**
	 * The live child list. Each element's index is expected to match its position here, and the
	 * element's parent is expected to be this node.
	 */
	private List children = null;

	/**
	 * Copied as-is by copyNode.
	 */
	private String extraName;

	/**
	 * Carried over to copies by copyNode.
	 */
	private boolean dirty = false;

	/**
	 * Walks the list once, removing nulls and giving the remaining children consecutive indexes;
	 * for example [a, null, b] becomes [a, b] with a=0 and b=1.
	 */
	private void renumberChildren()
	{
		// 子ノードの順番を再設定. null の子は取り除く
		int idx = 0;

		TWMNode child = null;
		for (ListIterator cl = children.listIterator(); cl.hasNext(); )
		{
			if ((child = (TWMNode) cl.next()) == null)
			{
				cl.remove();
			} else
			{
				child.setIndex(idx++);
			}
		}
		AppEnvironment.logDebug(
				"[" + this.name + "] Child Count:" + (idx - 1),
				3);

	}

	/**
	 * Replaces the slot in place without renumbering, so i must already be a valid position. The
	 * displaced child's index and parent are left untouched. An out-of-range i makes set throw,
	 * and the method returns false before the new child is touched.
	 */
	public final boolean setChildAt(int i, TWMNode child)
	{
		try
		{
			children.set(i, child);
			child.setIndex(i);
			child.setParent(this);
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Membership uses List.contains, so it relies on the children's equals.
	 */
	public final boolean containsChild(TWMNode child)
	{
		if (children == null)
		{
			return false;
		} else
		{
			return children.contains(child);
		}
	}

	/**
	 * Appends at the end and sets index to size-1, so indexes stay consecutive without
	 * renumbering. A child already in the list is refused, logged, and reported in a dialog when
	 * the debug level is above zero. Any exception also yields false.
	 */
	public final boolean addChild(TWMNode child)
	{
		boolean status = false;
		try
		{
			if (children.contains(child) != true)
			{
				status = children.add(child);
				child.setIndex(children.size() - 1);
				child.setParent(this);

			} else
			// 重複による登録失敗
			{
				AppEnvironment.logDebug("Child Instance Collision detected!!!!!!",
						1);

				if (AppEnvironment.getDebugLevel() > 0)
				{
					JOptionPane.showMessageDialog(null,
							"Same instance child already exists! [" + child.getName()
									+ "]",
							"warning", JOptionPane.INFORMATION_MESSAGE);
				}
				status = false;
			}

		} catch (Exception e)
		{
			status = false;
		}
		return status;
	}

	/**
	 * Unlike addChild, a child already present is only warned about and is still inserted.
	 * renumberChildren then shifts every later index by one. An index outside 0..size makes add
	 * throw and returns false.
	 */
	public final boolean insertChildAt(int index, TWMNode child)
	{

		if (containsChild(child) && AppEnvironment.getDebugLevel() > 0)
		{
			JOptionPane.showConfirmDialog(null,
					"TWMDataDirNode::insertChildAt:\n child[" + child.getName()
							+ "](" + child.getId() + ") already exists on parent!",
					"warning", JOptionPane.DEFAULT_OPTION);

		}

		try
		{
			children.add(index, child);
			child.setParent(this);
			renumberChildren();
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Linear scan returning the position of the first child whose name equals targetName, or -1
	 * when none matches or any exception occurs, for example a child with a null name.
	 */
	private int indexOfName(String targetName)
	{
		int targetIdx = -1;

		try
		{
			int idx = 0;
			TWMNode chd = null;
			for (ListIterator cl = children.listIterator(); cl.hasNext(); idx++)
			{
				chd = (TWMNode) cl.next();
				if (chd.getName().equals(targetName))
				{
					targetIdx = idx;
					break;
				}
			}
		} catch (Exception e)
		{
			targetIdx = -1;
		}

		return targetIdx;
	}

	/**
	 * Both get calls run before any change, so an invalid index returns false with the list
	 * unchanged. Indexes are swapped on the nodes as well as in the list, so swapping 0 and 2
	 * leaves each node's index equal to its new position.
	 */
	public final boolean swapChildren(int index1, int index2)
	{
		try
		{
			TWMNode bufChild1 = (TWMNode) children.get(index1);
			TWMNode bufChild2 = (TWMNode) children.get(index2);
			bufChild1.setIndex(index2);
			bufChild2.setIndex(index1);

			children.set(index1, bufChild2);
			children.set(index2, bufChild1);

		} catch (Exception e)
		{
			return false;
		}
		return true;
	}

	//	 子ノードのputChild, putChild（クローン)
	public final boolean putChild(String childName, TWMNode child)
	{
		// Name and parent are set before the try, so they change even when the list update fails.
		// A same-named child is replaced at its position: with [a, b], putChild("a", x) leaves [x,
		// b], x has index 0, and the old a is no longer in the list.
		child.setName(childName);
		child.setParent(this);


		try
		{
			if (indexOfName(childName) == -1)
			{
				children.add(child);
				child.setIndex(children.size() - 1);
			} else
			{
				int getIdx = indexOfName(childName);
				child.setIndex(getIdx);
				children.set(getIdx, child);
			}

			return true;
		} catch (Exception e)
		{
			return false;
		}

	}

	/**
	 * Creates and names an empty subdirectory. An existing child with that name throws
	 * DuplicateNodeException instead of being replaced, as putChild would do.
	 */
	public final DataDirNode addNewChild(String toNewName) throws
			DuplicateNodeException
	{
		TWMNode child = getChildByName(toNewName);
		if (child != null)
		{
			throw new DuplicateNodeException();
		}

		DataDirNode newdd = new DataDirNode();

		if (putChild(toNewName, newdd))
		{
			return newdd;
		} else
		{
			return null;
		}

	}

	/**
	 * Relies on toChildArray returning null for an empty list rather than a zero-length array.
	 */
	@Override
	public final boolean hasChildren()
	{
		TWMNode[] kids = null;

		if ((kids = toChildArray()) == null)
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Returns the first child with the given name, or null when none matches or the scan throws.
	 */
	public final TWMNode getChildByName(String targetName)
	{
		TWMNode target = null;

		try
		{
			TWMNode chd = null;
			for (ListIterator cl = children.listIterator(); cl.hasNext(); )

			{
				chd = (TWMNode) cl.next();
				if (chd.getName().equals(targetName))
				{
					target = chd;
					break;
				}
			}

		} catch (Exception e)
		{
			target = null;
		}

		return target;
	}

	/**
	 * A child matches when getAttribute(category, key) is non-null and equals value exactly. null
	 * is returned both when there are no children and when nothing matches, never an empty array.
	 */
	public final TWMNode[] findChildren(String category, String key,
												 String value)
	{

		TWMNode[] kids = null;

		if ((kids = toChildArray()) == null)
		{
			return null;
		}

		List hits = new ArrayList();
		String val = null;

		for (TWMNode chd : kids)
		{
			if ((val = chd.getAttribute(category, key)) != null)
			{
				if (val.equals(value))
				{
					AppEnvironment.logDebug("Hit: [" + val + "]",
							1);
					hits.add(chd);
				}
			}

		}

		if (hits.isEmpty())
		{
			return null;
		}

		// toArray fills the one-slot array when there is a single hit and allocates a correctly
		// sized TWMNode array otherwise, so the cast holds.
		Object[] retAry = hits.toArray(new TWMNode[1]);

		return (TWMNode[]) retAry;
	}

	//コピーしてはいけない。参照が必要
	public final List getChildren()
	{
		// Changes made through this list skip the index and parent updates that the add and remove
		// methods perform.
		return children;
	}

	/**
	 * Returns null for an empty list so callers can test for children with one null check;
	 * otherwise the array is in list order.
	 */
	public final TWMNode[] toChildArray()
	{
		TWMNode[] chd = new TWMNode[1];

		try
		{
			if (children.isEmpty())
			{
				return null;
			} else
			{
				return (TWMNode[]) children.toArray(chd);
			}

		} catch (Exception e)
		{
			//達するはずなし
			return null;
		}
	}

	/**
	 * Names are in list order and can repeat; null is returned if the scan throws.
	 */
	private String[] childNames()
	{
		try
		{
			List tmp = new ArrayList();
			TWMNode chd = null;
			for (ListIterator cl = children.listIterator(); cl.hasNext(); )
			{
				chd = (TWMNode) cl.next();
				tmp.add(chd.getName());
			}
			String[] name_list = null;

			Object[] names_o = null;

			names_o = tmp.toArray(new String[0]);
			name_list = (String[]) names_o;
			return name_list;
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A child that is not present is logged and, in debug mode, reported in a dialog. Its parent
	 * is still cleared and the list is still renumbered. The return value is List.remove's result,
	 * so it is false in that case.
	 */
	public final synchronized boolean removeChild(TWMNode child)
	{
		boolean ret = false;

		if (children.contains(child) != true)
		{ // エラーを発生のみ、続行。

			String msg = " specified child already does not exist on parent node. [" + child.getName() + "]";
			AppEnvironment.logDebug(msg, 1);
			if (AppEnvironment.getDebugLevel() > 0)
			{
				JOptionPane.showConfirmDialog(null, msg, "warning",
						JOptionPane.DEFAULT_OPTION);
			}
		}

		ret = children.remove(child);

		child.setParent((DataDirNode) null);

		renumberChildren();

		return ret;
	}

	/**
	 * When the name is missing, indexOfName returns -1 and get(-1) throws, so the method returns
	 * false without touching the list.
	 */
	public final boolean removeChildByName(String targetName)
	{
		try
		{
			int idx = indexOfName(targetName);
			TWMNode child = (TWMNode) children.get(idx);
			//リスト用親参照
			TWMNode child_List = child;
			//自分記録ノード用親参照
			TWMNode child_Self = child;


			//親ノード更新（自分を使わない。）
			child.setParent((DataDirNode) null);

			//リストより削除
			children.remove(idx);

			renumberChildren();

			return true;
		} catch (Exception e)
		{
			return false;
		}

	}

	/**
	 * The child is removed from the list before its parent is cleared, and renumberChildren then
	 * closes the gap in the indexes. An invalid index is caught, logged and reported as false.
	 */
	public final boolean removeChildAt(int index)
	{
		try
		{
			TWMNode child = (TWMNode) children.get(index);

			AppEnvironment.logDebug(
					"Start removing child: [" + child.getName() + "](" +
							(child).getDebugInfo() + ")",
					3);
			children.remove(index);
			child.setParent((DataDirNode) null);
			renumberChildren();

			AppEnvironment.logDebug(
					"Result of removing child: [" + child.getName() + "](" +
							(child).getDebugInfo() + ")",
					3);

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			AppEnvironment.logDebug(e.getLocalizedMessage(),
					3);
			return false;
		}

	}

	/**
	 * Removes entries one at a time through the iterator, so the list object itself survives and
	 * references obtained from getChildren stay valid. Neither setParent nor renumberChildren is
	 * called here.
	 */
	public final void removeAllChildren()
	{
		try
		{
			for (ListIterator cl = children.listIterator(); cl.hasNext(); )
			{
				cl.next();
				cl.remove();
			}

		} catch (Exception e)
		{
			return;
		}
	}

	/**
	 * A clone of each child is put into the clone, and putChild makes the clone their parent, so
	 * the original's children keep theirs. Children sharing a name collapse: [x, x] yields a clone
	 * holding one clone of the first x.
	 */
	@Override
	public final Object clone()
	{
		// The clone is built as a new node carrying only this node's name; attributes, links and
		// ids are not carried over here, unlike copyNode.
		DataDirNode d = this;

		DataDirNode dClone = new DataDirNode(this.name);

		String[] childNames = null;

		try
		{
			childNames = d.childNames();
		} catch (Exception er)
		{
			String msg = " at TWMDataDirNode::copyAllChildTo() " + er.getLocalizedMessage();
			AppEnvironment.logDebug(msg, 1);
			return dClone;
		}

		for (int i = 0; i < childNames.length; i++)
		{
			try
			{
				// Each child is fetched by name, so for a repeated name every pass clones the
				// first match and putChild replaces the same slot.
				dClone.putChild(childNames[i],
						(TWMNode) d.getChildByName(childNames[i]).clone());
			} catch (CloneNotSupportedException er)
			{
				AppEnvironment.logDebug(" at TWMDataDirNode::copyAllChildTo() " + er.getLocalizedMessage(), 1);
			}
		}

		return dClone;
	}

	@Override
	public final String toString()
	{
		return name;
	}

	@Override
	public final boolean isFile()
	{
		return false;
	}

	@Override
	public final NodeType getNodeType()
	{
		return nodeType;
	}

	@Override
	public final boolean isDirectory()
	{
		return true;
	}

	@Override
	public final String getChildNamesText()
	{
		String[] childNames = childNames();
		StringBuilder childnames_txt = new StringBuilder();

		for (String childName : childNames)
		{
			childnames_txt.append(childName).append(" ");
		}
		return childnames_txt.toString();
	}

	@Override
	public final TWMNode duplicate(boolean newId)
	{
		// A copy without children; newId is passed through to copyNode.
		return copyNode(newId, false);
	}

	/**
	 * Children are not copied. Without copyAttr the copy starts with no attributes.
	 */
	@Override
	public final TWMNode copy(boolean copyAttr)
	{
		// Always takes copyNode's fresh-id path (newId false).
		DataDirNode copied = (DataDirNode) copyNode(false, false);
		if (!copyAttr)
		{
			copied.resetAttributes();
		}
		return copied;
	}

	/**
	 * With newId true, the source id is recorded as originalId and no new id is assigned here.
	 * Otherwise originalId is the source id, or the source's own originalId when it is a virtual
	 * node, and the clone gets a fresh id. The remapping in remapLinks relies on this originalId.
	 */
	public final TWMNode copyNode(boolean newId, boolean copyChildren)
	{
		DataDirNode clone = new DataDirNode();
		clone.name = this.name;

		//originalId
		if (newId)
		{
			clone.originalId = getId();
		} else
		{
			boolean isVirtualNode = getBoolAttribute("System.UI", "VirtualNode");

			if (isVirtualNode)
			{
				clone.originalId = getOriginalId();
			} else
			{
				clone.originalId = getId();
			}

			clone.assignNewId();
		}

		clone.dirty = this.dirty;
		clone.createdTime = this.createdTime;
		clone.collapsed = collapsed;
		clone.extraName = this.extraName;
		clone.modifiedTime = this.modifiedTime;

		clone.iconName = this.iconName;
		clone.textColor = this.textColor;

		clone.posX = this.posX;
		clone.posY = this.posY;
		clone.nodeWidth = this.nodeWidth;
		clone.text = this.text;
		// Attributes go through copy and links through copyLinks, so the clone receives its own
		// attribute and link containers.
		clone.attributes = this.attributes.copy();
		clone.links = AbstractTreeNode.copyLinks(links);

		//Children

		if (copyChildren)
		{
			// A new list holding the same child objects; the children's parent and index are not
			// changed.
			clone.children = new ArrayList(this.children);
		}

		return clone;
	}

	/*
	 * リンクをマッピングしなおす。
	 */
	public static synchronized void remapLinks(TWMNode node)
	{
		// The root of the subtree is both the search scope and the starting node.
		remapLinksRecursive(node, node);
	}

	/*
	 * リンクをマッピングしなおす。
	 */
	private static synchronized void remapLinksRecursive(TWMNode root,
														 TWMNode child)
	{
		//当然、nullなら抜け
		if (child == null)
		{
			return;
		}

		// For each link id on this node, a node in the root's subtree whose originalId equals that
		// id is sought. If one is found, the old id is replaced by that node's current id. Ids
		// with no match are kept unchanged.
		String[] linkOldIds = child.getLinkIds();

		if (linkOldIds != null)
		{
			//あった場合にリマップを試す
			//原IDで源ID探索。Lid->ノード

			for (String linkOldId : linkOldIds)
			{
				TWMNode linkingNode = findNodeByLinkName(root, linkOldId);
				if (linkingNode != null)
				{
					child.removeLinkId(linkOldId); // old削除

					child.addLinkId(linkingNode.getId());
					AppEnvironment.logDebug("Remapped Arrow-Link: src=" + child.getName() + "->dst=" + linkingNode.getName(), 1);
				}
			}

		}

		//子ノード存在するなら再帰
		TWMNode[] children = null;
		// Only directories are descended into; file nodes end the recursion.
		if (child.isDirectory())
		{
			DataDirNode child_dd = (DataDirNode) child;
			if ((children = child_dd.toChildArray()) != null)
			{
				for (TWMNode ch : children)
				{
					remapLinksRecursive(root, ch);
				}
			}
		}
	}

	/**
	 * Depth-first, pre-order search for the first node whose originalId equals orgId, starting
	 * with root itself. Nodes with a null originalId are passed over, and null is returned when
	 * nothing matches.
	 */
	private static TWMNode findNodeByLinkName(TWMNode root, String orgId)
	{
		//originalIdを読んで一致するか
		String rootOrgId = root.getOriginalId();
		if (rootOrgId != null && rootOrgId.equals(orgId))
		{
			return root;
		} else
		{

			TWMNode retNode = null;

			if (root.isDirectory())
			{
				TWMNode[] children = null;
				DataDirNode dir = (DataDirNode) root;
				if ((children = dir.toChildArray()) != null)
				{
					for (TWMNode ch : children)
					{
						if ((retNode = findNodeByLinkName(ch, orgId)) != null)
						{
							return retNode;
						}
					}
				}
			}
			return retNode;
		}

	}

	/**
	 * copyChildren is handed to copyRecursive as its newId flag. When it is false, each directory
	 * copy gets a fresh id and keeps the source id as originalId. remapLinks then redirects links
	 * inside the copied tree to the copies.
	 */
	public static synchronized TWMNode deepCopy(TWMNode root, boolean copyChildren)
	{

		TWMNode cloneRoot = copyRecursive(root, null, copyChildren);
		if (!copyChildren)
		{
			remapLinks(cloneRoot);
		}
		return cloneRoot;
	}

	/**
	 * Non-virtual nodes get postParse before copying. Files are duplicated directly. A directory
	 * is copied without children through copyNode, added to the parent copy when one is given, and
	 * then filled child by child. File children are duplicated and subdirectories recurse with the
	 * new directory as their parent. The return value is the copy of the top node.
	 */
	private static synchronized TWMNode copyRecursive(TWMNode root,
													  TWMNode parent,
													  boolean newId)
	{
		if (root == null)
		{
			return null;
		}

		boolean isVirtual = root.getBoolAttribute("System.UI", "VirtualNode");

		if (!isVirtual)
		{
			root.postParse();
		}

		if (root.isFile())
		{
			return root.duplicate(newId);

		} else
		{

			//DataDirでしか呼び出さない

			DataDirNode op = (DataDirNode) root;
			DataDirNode np = (DataDirNode) op.copyNode(newId, false);

			if (parent != null && parent.isDirectory())
			{
				DataDirNode lpn = (DataDirNode) parent;

				lpn.addChild(np);


			}

			// 子供
			TWMNode[] children = null;

			if ((children = op.toChildArray()) != null)
			{
				TWMNode cc = null;
				for (TWMNode child : children)
				{
					if ((cc = child).isFile()) //子供持ちなし
					{
						//clone
						np.addChild(cc.duplicate(newId));
					} else
					{
						//再帰
						copyRecursive(cc, np, newId);
					}

				}
			}
			return np;
		}

	}

	/**
	 * Stores the file path relative to baseDir. Returns false for a null or file node, a null
	 * path, or a baseDir that is not an existing directory. It also returns false when the node
	 * already links the same path (case ignored). In that case only the modification time is
	 * recorded when missing, or advanced.
	 */
	public final static boolean setFileLink(TWMNode targetNode, String orgFilePath, String baseDir, boolean convertImage)
	{
		// File nodes and a null target are rejected; the link is only stored on directory nodes.
		if (targetNode != null && !targetNode.isFile())
		{
			if (baseDir == null || orgFilePath == null)
			{
				return false;
			}

			// baseDir must exist and be a directory; a missing path and an existing file both
			// return false.
			if (FileHelper.fileExists(baseDir))
			{
				if (FileHelper.isDirectory(baseDir) == false)
				{
					return false;
				}
			} else
			//No such direcotry
			{
				return false;
			}

			String basePathNormalized = FileHelper.normalizePath(baseDir);

			String msg_base_dir = "リンク基準となったディレクトリ：" + basePathNormalized;
			AppEnvironment.logDebug(msg_base_dir, 1);

			// The link is stored relative to the normalized base directory, which is what
			// resolveLinkPath and convertRelativeLinks later expect.
			String flink = FileHelper.getRelativePath(basePathNormalized, orgFilePath);

			String msg_named_file = "リンクされたファイル：" + flink;
			AppEnvironment.logDebug(msg_named_file, 1);

			DataDirNode ddNode = (DataDirNode) targetNode;

			String old_fl = getFileLink(ddNode);
			String lm_val = ddNode.getAttribute("System.Link", "TargetLastModified");

			// -1 marks that no TargetLastModified attribute was recorded yet.
			long lm = -1;
			if (lm_val != null)
			{
				lm = CharTypes.parseLong(lm_val);
			} else
			{
				lm = -1;
			}

			long newLm = FileHelper.getLastModified(orgFilePath);

			// Same path ignoring case. The stored time is written when absent or when the file is
			// newer; for example, stored 100 and file 200 updates to 200, while stored 300 and
			// file 200 leaves 300.
			if (old_fl != null && old_fl.equalsIgnoreCase(flink))
			{
				if (lm == -1)//初めて
				{
					ddNode.setAttribute("System.Link", "TargetLastModified", CharTypes.longToString(newLm));
					targetNode.markModified();
				} else
				{
					boolean isOlder = lm < newLm;
					if (isOlder)
					{

						ddNode.setAttribute("System.Link", "TargetLastModified", CharTypes.longToString(newLm));
						targetNode.markModified();
					}
				}

				//すでにリンクされた
				return false;
			}

			// A new link renames the node after the linked file's name and rewrites both link
			// attributes.
			targetNode.setName(FileHelper.getFileName(orgFilePath));

			//相対リンク

			ddNode.setAttribute("System.Link", "FileLink", flink);
			ddNode.setAttribute("System.Link", "TargetLastModified", CharTypes.longToString(newLm));

			// Image files are additionally flagged to be treated as content body.
			if (FileHelper.isImageFile(orgFilePath))
			{
				ddNode.setTreatAsContentBody(true);
			}


			targetNode.markModified();
			return true;
		} else
		{
			return false;
		}
	}

	public final static boolean setUrlLink(TWMNode targetNode, String url)
	{
		// For a directory node, the name, text and URLLink attribute are all set to the url.
		if (targetNode != null && !targetNode.isFile())
		{
			String msg = "リンクされたURL：" + url;
			AppEnvironment.logDebug(msg, 1);
			targetNode.markModified();
			targetNode.setName(url);
			targetNode.setText(url);

			DataDirNode ddNode = (DataDirNode) targetNode;
			ddNode.setAttribute("System.Link", "URLLink", url);

			return true;
		} else
		{
			return false;
		}

	}

	/**
	 * Returns the raw stored value, normally a path relative to the base directory passed to
	 * setFileLink; null for a null node.
	 */
	public final static String getFileLink(TWMNode sourceNode)
	{
		if (sourceNode == null)
		{
			return null;
		} else
		{
			return sourceNode.getAttribute("System.Link", "FileLink");
		}
	}

	public final static String getUrlLink(TWMNode sourceNode)
	{
		if (sourceNode == null)
		{
			return null;

		} else
		{
			return sourceNode.getAttribute("System.Link", "URLLink");
		}
	}

	public final boolean isTreatAsContentBody()
	{
		return getBoolAttribute("System.Serialize", "TreatAsContentBody");
	}

	public final void setTreatAsContentBody(boolean flgTreatAsContentBody)
	{
		setBoolAttribute("System.Serialize", "TreatAsContentBody", flgTreatAsContentBody);
	}

	public final boolean isIgnoreInSerialize()
	{
		return getBoolAttribute("System.Serialize", "IgnoreInSerialize");
	}

	public final void setIgnoreInSerialize(boolean flgIgnoreInSerialize)
	{
		setBoolAttribute("System.Serialize", "IgnoreInSerialize", flgIgnoreInSerialize);
	}


	////////////////////////////
	//ほかで使う共通メソッド
	//
	// id=>TWMNode のマップを構成する
	private static Map collectNodeMap(TWMNode root)
	{
		// NodeMapCollector gathers nodes into the map handed to it via setData. A
		// TreeWalkException is printed and whatever was collected up to then is returned.
		Map m = new HashMap();
		NodeWalker nw = new NodeWalker();

		NodeVisitor nv = new NodeMapCollector();
		nw.reset();
		nv.setData(m);
		nv.reset();
		try
		{
			nw.walk(root, nv);

		} catch (TreeWalkException e)
		{
			e.printStackTrace();
		}

		return m;
	}

	/**
	 * Entries from the subtree overwrite entries with the same key in map.
	 */
	public final static void putAllNodes(Map map, TWMNode root)
	{
		Map nodeMap = collectNodeMap(root);

		map.putAll(nodeMap);
	}

	/**
	 * Only keys found in the subtree are removed from map; the temporary map is then cleared.
	 */
	public final static void removeAllNodes(Map map, TWMNode root)
	{
		Map ret = collectNodeMap(root);

		Set keys = ret.keySet();

		for (Iterator i = keys.iterator(); i.hasNext(); )
		{
			String key = (String) i.next();

			map.remove(key);
		}
		ret.clear();
	}
	////////////////////
	//リンク系

	/**
	 * リンクのチェックは行うが、自動復旧は行わない
	 */
	public final static Set findMissingLinks(Map map, boolean autoRepair)
	{
		// A link counts as dangling when its target id is not a key of map. clearLinkTarget is
		// called first, and the link is removed from its node and recorded only if its target is
		// still null afterwards. If a target remains, the link is only logged as found by its old
		// id. The result is null when nothing was recorded, never an empty set.
		Set missingLinks = new HashSet();


		String linkId = null;

		for (Iterator i = map.entrySet().iterator(); i.hasNext(); )
		{

			Map.Entry e = (Map.Entry) i.next();

			TWMNode cell = (TWMNode) e.getValue();


			NodeLink[] nls = cell.getLinks();

			if (nls != null)
			{
				for (NodeLink nl : nls)
				{
					if (nl != null && (linkId = nl.getLinkTargetId()) != null)
					{
						if (!map.containsKey(linkId))
						{
							nl.clearLinkTarget();
							if (nl.getLinkTarget() == null)
							{
								missingLinks.add(nl);
								String msg = "Removing missing arrow-link: LinkTarget:"
										+
										linkId;
								AppEnvironment.logDebug
										(msg, 1);
								cell.removeLinkId(linkId);

								String msg2 = "Removed arrow-link[" +
										linkId + "] from [" + cell.getName() +
										"]";
								AppEnvironment.logDebug(msg2, 1);
							} else
							{
								String msg = "Found link-target by Old-Id: " +
										nl.getLinkTarget().getId() + " , nodename=" + nl.getLinkTarget().getName();
								AppEnvironment.logDebug
										(msg, 1);
							}
						}
					}
				}
			}

		}

		if (missingLinks.isEmpty())
		{
			return null;
		} else
		{
			return missingLinks;
		}

	}

	/**
	 * Adds each recorded link back onto its source node, so it can follow findMissingLinks to put
	 * back what was removed. An exception stops the loop and returns false, which can leave some
	 * links restored and others not.
	 */
	public final static boolean repairLinks(Set missingLinks)
	{
		if (missingLinks == null || missingLinks.isEmpty())
		{
			return false;
		}

		try
		{
			for (Iterator i = missingLinks.iterator(); i.hasNext(); )
			{
				NodeLink nlink = (NodeLink) i.next();
				TWMNode src = nlink.getLinkSource();
				src.addLink(nlink);
			}
			return true;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			AppEnvironment.logDebug("Exception:" +
					ex.getLocalizedMessage(), 1);
			return false;
		}
	}

	/**
	 * A relative FileLink is joined to basePath and re-expressed relative to newRoot; for example
	 * base /a with link img/x.png gives /a/img/x.png before that step. An absolute link is
	 * returned unchanged. Null is returned for file nodes, nodes without a link, or a null
	 * basePath or newRoot. The node itself is not modified.
	 */
	public static String resolveLinkPath(TWMNode n, String basePath, String newRoot)
	{
		if (basePath == null || newRoot == null)
		{
			return null;
		}

		String base = FileHelper.normalizePath(basePath);
		String newRootNormalized = FileHelper.normalizePath(newRoot);

		String fl_rel = null;

		if (n.isDirectory())
		{
			DataDirNode dd = (DataDirNode) n;
			if ((fl_rel = dd.getAttribute("System.Link", "FileLink")) != null)
			{
				if (!FileHelper.isAbsolutePath(fl_rel))
				{
					//リンクは相対
					//newDir,entryは絶対
					String normalizedRel = FileHelper.joinPaths(base, fl_rel);
					String relPath = FileHelper.getRelativePath(newRootNormalized, normalizedRel);
					return relPath;
				} else
				{
					return fl_rel;
				}

			} else
			{
				return null;
			}

		}
		return null;
	}

	/**
	 * tnに関係するFILE_LINKを修正する。
	 */
	public static void convertFileLinks(TWMNode tn, String orgBaseDir, String newBaseDir)
	{
		// Applies only to tn itself, not to its descendants.
		convertRelativeLinks("System.Link", "FileLink", tn, orgBaseDir, newBaseDir);
	}


	/**
	 * tnに関係する相対リンクを修正する。FILE_LINKと同じロジック。
	 */
	public static void convertRelativeLinks(String linkNamespace, String linkKey, TWMNode tn, String orgBaseDir, String newBaseDir)
	{
		// A relative value is joined to orgBaseDir and written back relative to newBaseDir. An
		// absolute value is rewritten only when getRelativePath returns a non-null value that
		// differs from it; otherwise it is kept and only logged.
		String fl_rel = null;

		if (tn.isDirectory())
		{
			DataDirNode dd = (DataDirNode) tn;
			if ((fl_rel = dd.getAttribute(linkNamespace, linkKey)) != null)
			{
				if (!FileHelper.isAbsolutePath(fl_rel))
				{
					//リンクは相対
					//newDir,entryは絶対
					String normalizedRel = FileHelper.joinPaths(orgBaseDir, fl_rel);
					String relPath = FileHelper.getRelativePath(newBaseDir, normalizedRel);
					dd.setAttribute(linkNamespace, linkKey, relPath);
					String msg = "Convert relative link path　on [" + linkNamespace + ":" + linkKey + "] : [" + fl_rel + "] -> [" + relPath + "] (orgBase=" + orgBaseDir + " , newbaseDir=" + newBaseDir + ")";
					AppEnvironment.logDebug(msg, 1);
				} else
				{
					String tmpAbsPath = fl_rel;

					String convertedPath = FileHelper.getRelativePath(newBaseDir, tmpAbsPath);

					if (convertedPath == null || convertedPath.equals(tmpAbsPath))
					{
						String msg = "No Convert relative link path: [" + fl_rel + "] ";
						AppEnvironment.logDebug(msg, 1);
					} else
					{
						dd.setAttribute(linkNamespace, linkKey, convertedPath);
						String msg = "Convert relative link path　on [" + linkNamespace + ":" + linkKey + "] : [" + fl_rel + "] -> [" + convertedPath + "] (orgBase=" + orgBaseDir + " , newbaseDir=" + newBaseDir + ")";
						AppEnvironment.logDebug(msg, 1);
					}
				}
			}
		}

	}


	/**
	 * Despite the similar name, this variant walks the whole subtree via convertLinks, without
	 * honoring the never-convert flag.
	 */
	public static void convertFileLinksOnly(TWMNode tn, String orgBaseDir, String newBaseDir)
	{
		convertLinks("System.Link", "FileLink", tn, orgBaseDir, newBaseDir);
	}

	//階層があるリンク修正
	public static void convertFileLinksRecursive(TWMNode root, String orgBaseDir, String newBaseDir, boolean dummy)
	{
		// Walks the whole subtree with the never-convert flag honored; the boolean argument is not
		// read.
		convertLinksImpl("System.Link", "FileLink", root, orgBaseDir, newBaseDir, true);
	}

	public static void convertLinks(String linkNamespace, String linkKey, TWMNode root, String orgBaseDir, String newBaseDir)
	{
		convertLinksImpl(linkNamespace, linkKey, root, orgBaseDir, newBaseDir, false);
	}

	/**
	 * honorNeverConv is true only for the convertFileLinksRecursive path. A TreeWalkException is
	 * printed, and nodes already converted stay converted.
	 */
	private static void convertLinksImpl(String linkNamespace, String linkKey, TWMNode root, String orgBaseDir, String newBaseDir, boolean honorNeverConv)
	{
		NodeWalker nw = new NodeWalker();

		try
		{
			nw.walk(root, new RelPathConverter(linkNamespace, linkKey, honorNeverConv, orgBaseDir, newBaseDir));

		} catch (TreeWalkException e)
		{
			e.printStackTrace();
		}

	}

	////////////
	//属性

	public static void removeProperties(TWMNode root, String keys)
	{
		// keys is a comma-separated list of entries such as "System.UI:VirtualNode".
		removePropertiesImpl(root, keys, false);
	}

	/**
	 * A null keys string throws inside the try and is printed, so nothing is removed. The split
	 * entries are passed to VirtualRootFilter, which is applied to each node the walker visits.
	 */
	public static void removePropertiesImpl(TWMNode root, String keys, boolean convUrl)
	{
		NodeWalker nw = new NodeWalker();

		try
		{
			String[] keyArray = keys.split(",");
			VirtualRootFilter filter = new VirtualRootFilter(false ,root, keyArray);
			nw.walk(root, filter);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void setProperty(TWMNode root, String key, String value)
	{
		NodeWalker nw = new NodeWalker();

		try
		{
			// AttributeSetter is applied to every node the walker visits from root.
			AttributeSetter as = new AttributeSetter(key, value);
			nw.walk(root, as);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	////////////////////
	//検索系

	public static TWMNode findNode(TWMNode root, String targetId)
	{
		// Matching by name is off, so only the id is compared.
		return findNodeImpl(root, targetId, false);
	}

	public static TWMNode findNodeImpl(TWMNode root, String targetId, boolean matchName)
	{
		NodeWalker nw = new NodeWalker();

		try
		{
			NodeFinderById nfb = new NodeFinderById(targetId, nw, matchName);

			nw.walk(root, nfb);
			// The result is read from the walker's visitor after the walk; any exception gives
			// null.
			return (TWMNode) nw.visitor.getData();
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	public static String getLinkedOriginalPath(TWMNode node)
	{
		return node.getAttribute("System.UI.VirtualNode", "LinkedOriginalPath");
	}

	//VirtualNodeのリンク解除
	public static boolean unlinkVirtualNode(TWMNode node)
	{
		// The linked original path must be read before removePropertiesImpl, because
		// LinkedOriginalPath is one of the keys it strips. The saved value then becomes the node's
		// FileLink. Nodes without that attribute are left alone and false is returned.
		boolean isSuccess = false;
		String linkedOriginalPath = null;

		if ((linkedOriginalPath = getLinkedOriginalPath(node)) != null)
		{
			String keys = "System.UI:VirtualNode,System.UI.VirtualNode:LinkToOrgNode,System.UI.VirtualNode:OrgNodeId,System.UI.VirtualNode:Root,System.UI.VirtualNode:LinkedOriginalPath,System.UI.VirtualNode:MapLastModified,System.Link.FileLink:NeverConvRelPath,System.Edit.FileLink:NeverConvRelPath,System.Link:OpenMode";

			removePropertiesImpl(node, keys, false);

			node.setAttribute("System.Link", "FileLink", linkedOriginalPath);
			node.setBoolAttribute("System.UI", "VirtualNode", false);

			isSuccess = true;
		}
		return isSuccess;
	}


	//ROOTまでのパス

	public static String getNodePath(TWMNode virtualNode)
	{
		// Names are pushed from the node upward, and the parentless root's own name is never
		// pushed; ObjectStack then builds the path.
		if (virtualNode == null)
		{
			return null;
		}

		ObjectStack stack = new ObjectStack();
		stack.reset();

		appendPath(virtualNode, stack);

		return stack.buildPath(true);

	}

	/**
	 * Stops at the first ancestor with no parent, so a root node on its own pushes nothing.
	 */
	private static void appendPath(TWMNode node, ObjectStack stack)
	{

		TWMNode c = node;

		while (c.getParent() != null)
		{
			stack.push(c.getName());
			c = c.getParent();
		}

	}

	/**
	 * Removes the same virtual-node keys as unlinkVirtualNode, but no FileLink is restored.
	 */
	public final static void stripVirtualProperties(TWMNode dn){
		String keys = "System.UI:VirtualNode,System.UI.VirtualNode:LinkToOrgNode,System.UI.VirtualNode:OrgNodeId,System.UI.VirtualNode:Root,System.UI.VirtualNode:LinkedOriginalPath,System.UI.VirtualNode:MapLastModified,System.Link.FileLink:NeverConvRelPath,System.Edit.FileLink:NeverConvRelPath,System.Link:OpenMode";
		removePropertiesImpl(dn, keys, false);
	}

	/**
	 * Applies OrgIdRestorer to every node under node; a null node does nothing, and walk failures
	 * are printed.
	 */
	public final static void clearAttributes(TWMNode node)
	{
		if (node == null)
		{
			return;
		}
		NodeWalker nw = new NodeWalker();

		try
		{
			nw.walk(node, new OrgIdRestorer());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * NodeCollector fills the insertion-ordered set during the walk. Null is returned for null
	 * arguments, for any exception, or when nothing was collected.
	 */
	public final static synchronized Set collectLinkedNodes(Set sources, TWMNode rootDir)
	{
		if (sources == null || rootDir == null)
		{
			return null;
		}

		NodeWalker nw = new NodeWalker();

		Set ret = new LinkedHashSet();
		try
		{
			NodeCollector ns = new NodeCollector(rootDir, sources, ret);
			nw.walk(rootDir, ns);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		if (ret.size() != 0)
		{
			return ret;
		} else
		{
			return null;
		}

	}

	public static final boolean isVirtualNode(TWMNode n)
	{
		if (n == null)
		{
			return false;
		} else
		{
			return n.getBoolAttribute("System.UI", "VirtualNode");
		}

	}

	public static final boolean isVirtualRoot(TWMNode n)
	{
		if (n == null)
		{
			return false;
		} else
		{
			return n.getBoolAttribute("System.UI.VirtualNode", "Root");
		}

	}

	/**
	 * True only when n has a parent, that parent is not marked virtual, and n itself is marked as
	 * a virtual root; a parentless node is always false.
	 */
	public static final boolean isVirtualRootChild(TWMNode n)
	{
		if (n == null)
		{
			return false;
		}

		DataDirNode pt = null;
		if ((pt = n.getParent()) == null)
		{
			return false; //ルートと等しい
		} else
		{
			boolean ptIsVirtual = isVirtualNode(pt);
			boolean nIsRoot = isVirtualRoot(n);

			if (ptIsVirtual == false && nIsRoot == true)
			{
				return true;
			} else
			{
				return false;
			}
		}

	}

}
