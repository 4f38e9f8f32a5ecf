/*
 * Gives shell-like navigation and editing over a tree of DataDirNode directories and other TWMNode
 * leaves, addressed by slash-separated paths. Absolute paths start at the root and relative ones
 * at the current directory. resolvePath is the walker under findNode, changeDirectory and
 * resolveDirectory: it can move the current directory, keeping pathStack in step with the names
 * entered, and it can create missing directories through a ShellDirectoryCreator. Successful
 * writes set modified, which ShellStore reads to decide whether to write the tree back, and the
 * whole tree is read from and written to XML through TreeXmlFile.
 */
package jp.or.solnonia.common.system.shell.basic;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.StringNode;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

public class Shell {

	private DataDirNode currentDir =    null;
	private DataDirNode root =    null;
	/**
	 * Holds the names of the directories entered from the root, pushed and popped only by walks
	 * with cw set. getCwdName builds the displayed path from it.
	 */
	private ObjectStack pathStack =  null;

	protected boolean  modified = false;
	/**
	 * Made on first need by resolveDirectory and reused afterwards.
	 */
	private DirectoryCreator dirCreator = null;


	/**
	 * Moves the current directory to the new root but leaves pathStack as it was;
	 * ShellStore.openShell calls reset right after.
	 */
	public final void setRoot(DataDirNode dir) {
      this.root = dir;
      this.currentDir = dir;

	}


	/**
	 * Keeps an existing root and makes an empty one only when none is set.
	 */
	public final void reset() {
		if(this.root == null)  this.root = new DataDirNode();
		this.currentDir = this.root;
		this.modified = false;
		this.pathStack = new ObjectStack();
	}

	public Shell () {
		reset();
	}
	


	public final DataDirNode getCurrentDir() {
	  return this.currentDir;
	}

	/**
	 * Works on the current directory only. A missing key gets a new StringNode, and an existing
	 * TWMString node has its value replaced. Any other node type under that name returns false and
	 * changes nothing. modified is set only when putChild reports success.
	 */
	public final boolean setString(String key, String entry) {

		DataDirNode cwd = this.currentDir;
		StringNode b_record = null;
		TWMNode existent = this.currentDir.getChildByName(key);
		boolean rc = false;
		if(existent == null) {
			b_record = new StringNode(key, entry);
			b_record.setParent(cwd);
			rc = cwd.putChild(key, b_record);
		}
		else {
			if(existent.getNodeType() == NodeType.TWMString) {
				b_record = (StringNode)existent;
				b_record.setValue(entry);
				rc = cwd.putChild(key, b_record);
			} else
				rc = false;
		}
		if(rc)
			this.modified |= true;
		return rc;

	}



	/**
	 * Null when the current directory has no child of that name.
	 */
	public final String getValue(String key) {
		TWMNode node = this.currentDir.getChildByName(key);
		if(node == null) return null;
		return node.getText();
	}



	/**
	 * These setters write an attribute in the null namespace of the node at path, with the value
	 * turned into text by CharTypes. They return false if the node is not found.
	 */
	public final boolean setBoolean(String path, String name, boolean bvalue) {
		return setNodeEntry(path, null, name, CharTypes.booleanToString(bvalue));
	}

	public final boolean setInteger(String path, String name, int num) {
		return setNodeEntry(path, null, name, CharTypes.intToString(num));
	}

	public final boolean setEntry(String path, String name, String value) {
		return setNodeEntry(path, null, name, value);
	}

	public final boolean setDescription(String path, String description) {
		return setNodeAttribute(path, null, description);
	}

	/**
	 * setDescription comes here, so a description is stored as the node's text rather than as an
	 * attribute.
	 */
	private boolean setNodeAttribute(String path, String ns, String value) {
		TWMNode node = this.findNode(path);
		if (node == null) return false;
		node.setText(value);
		this.modified |= true;
		return true;
	}

	private boolean setNodeEntry(String path, String ns, String key, String value) {
		TWMNode node = this.findNode(path);
		if (node == null) return false;
		node.setAttribute(ns, key, value);
		this.modified |= true;
		return true;
	}

	public final String getAttribute(String path, String ns, String key) {
		TWMNode node = this.findNode(path);
		if (node == null) return null;
		return node.getAttribute(ns, key);
	}

	/**
	 * True when the attribute holds "true" (any case); false when it or its node is missing.
	 */
	public final boolean getBoolean(String path, String ns, String key) {
		return "true".equalsIgnoreCase(getAttribute(path, ns, key));
	}

	public final boolean getBoolAttribute(String path, String ns, String key) {
		TWMNode node = this.findNode(path);
		if (node == null) return false;
		return node.getBoolAttribute(ns, key);
	}


	/**
	 * -1 stands for a missing node, which is the same value a stored -1 would give.
	 */
	public final int getIntValue(String path, String key) {
		String ns = null;
		TWMNode node = this.findNode(path);
		if (node == null) return -1;
		return node.getIntAttribute(ns, key);

	}

	/**
	 * The part before the last name is resolved without moving the current directory or creating
	 * anything. The last name is then looked up in that directory, where "." means the directory
	 * itself. A failed walk or a missing name gives null.
	 */
	public final TWMNode findNode(String path) {
	      TWMNode dir_or_file = null;

	      String ppath  = FileHelper.getParentPath(path);
	      String fname  = FileHelper.getFileName(path);
	      DataDirNode dnode = null;

	      try {
	       dnode = this.resolvePath(ppath, false, null);
	      } catch (ConfigException e) {
	    	  return null;
	      }
	      if(dnode == null) return null;
	      TWMNode fldrnode = null;
	      if(fname.equals(".")) {
	    	  fldrnode = dnode;
	      } else {
	       fldrnode = dnode.getChildByName(fname);
	      }
	      dir_or_file = fldrnode;
	      if(dir_or_file == null) return null;
	      return dir_or_file;
	}




	public final String getText(String path) {
		TWMNode node =	this.findNode(path);
		if(node == null) return null;
		return node.getText();
	}

	public final boolean setValue(String path, String value) {
		TWMNode node =	this.findNode(path);
		if(node == null) return false;
		node.setText(value);
		this.modified |= true;
		return true;
	}

	public final boolean exists(String path) {
		TWMNode node =	this.findNode(path);
		if(node == null) return false;
		return true;
	}

	/**
	 * Joins the root name with the pathStack path, so it is right only while pathStack matches
	 * currentDir.
	 */
	public final String getCwdPath() {
		String ref_name = this.getCwdName();
		if(ref_name != null) return "/" + this.root.getName() + ref_name;
		else return "/" + this.root.getName() + "/";
	}

	public final String getCwdName() {
		return FileHelper.normalizePath("/" +pathStack.toPath());
	}

	public final void printCwd() {
	  AppEnvironment.logDebug("CWD=" + this.getCwdPath() , 1);
	}





	/**
	 * Passes cw false, so intermediate directories must already exist, yet resolveDirectory still
	 * adds the last name as a new child.
	 */
	public final DataDirNode getDirectory(String path) throws ConfigException, DuplicateNodeException {
		return this.resolveDirectory(path, false);
	}


		public final void printCwdListing() {
		  AppEnvironment.logDebug(this.listCwd() , 1);
		}


		/**
		 * Passes cw true, so missing intermediate directories are created too; either exception
		 * becomes null.
		 */
		public final DataDirNode findDirectory(String path) {
	      try {
			  return this.resolveDirectory(path, true);
	      } catch (ConfigException e) {
			return null;
		  } catch (DuplicateNodeException e) {
			return null;
		  }
		}

		public final boolean isModified() {
			AppEnvironment.logDebug("**  Referred if modified ['"+modified + "'] on Shell has root["+ root.getName() +"] " , 1);
			return this.modified;
		}


		/**
		 * Throws when a segment is missing, is a file, or climbs above the root. currentDir
		 * changes only after the whole walk succeeds.
		 */
		public final DataDirNode changeDirectory(String path) throws ConfigException {
			return this.resolvePath(path, true, null);
		}


	private String listCwd() {
		String childList = "";
		try {
			childList = this.formatDirectory(this.currentDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childList;
	}

	public final void printNode(String nodePath) {
		AppEnvironment.logDebug(this.getNodeListing(nodePath) , 1);
	}

	/**
	 * Gives null for a missing node, a file node or a formatting failure. The listing's header
	 * line still shows the shell's current directory, not nodePath.
	 */
	public final String getNodeListing(String nodePath) {
		TWMNode dnode = this.findNode(nodePath);
		if (dnode == null)	return null;
		if (dnode.isFile()) return null;

		String childList = null;
		try {
			childList = this.formatDirectory((DataDirNode) dnode);
		} catch (Exception e) {
			return null;
		}
		return childList;
	}

	public final String getAttributesList(String nodePath) {
		TWMNode tnode = this.findNode(nodePath);
		StringBuilder sb  = new StringBuilder();
		sb.append("\n\n---- Attributes List ("+nodePath+")\n\n");

		if(tnode == null) {
			sb.append("No attributes found.");
			return sb.toString();
		}
		sb.append("Node Name: "+tnode.getName()+"\n\n");
		String attrs = attributesToString(tnode);
		if(attrs != null) sb.append(attrs);
		return sb.toString();
	}

	/**
	 * Expects String keys and values, and each entry becomes a line such as "color=[red]". Returns
	 * null when the node has no attributes.
	 */
	private static String  attributesToString(final TWMNode node) {
		if(node == null) return null;
		final AttributeMap am = node.getAttributes();
		if(!am.hasEntries()) return null;
		final Map map = am.asMap();
        final Set  set   = map.entrySet();
        final StringBuilder sb = new StringBuilder();
        for(Iterator  it = set.iterator() ; it.hasNext();) {
            final Map.Entry pair = (Map.Entry)it.next();
      	  sb.append((String) pair.getKey()+"=["+ (String) pair.getValue() +"]\n");
        }
        return sb.toString();
	}

	private String formatDirectory(DataDirNode dnode) {
		StringBuffer sb = new StringBuffer();

		sb.append("CWD= " + this.getCwdPath() + "\n");

		DataDirNode  root = dnode;
		dnode = root;
        TWMNode[] children = dnode.toChildArray();
		if(children != null) {
				sb.append(formatNodes(children));
		}

		return sb.toString();
	}


	private static String formatNodes(TWMNode[] children) {
			StringBuffer sb = new StringBuffer();
				// children[0] requires a non-empty array, and this line runs outside the try below.
				sb.append("ディレクトリ内容一覧:\n[" + children[0].getParent().getName() + "]\n\t"
		                  + "ノード名\t\t説明\t\t[値]\t\t[Id]"
		                  + "\n\n");
			try {

				// Directories get a "./" prefix. Leaves print their text twice, once plain and
				// once in brackets, and a null text prints as "null" in the plain column. An
				// exception ends the loop, and the rows built so far are still returned.
				for (int i = 0; i < children.length; i++) {
				  TWMNode tr = children[i];
				  String nodeName = tr.getName();
				  String type = tr.getNodeType().name();
				  String attr = "";
				  String nodeId = tr.getId();
							if (nodeId == null)
								nodeId = "";

				  String prefix = "";

				  if(tr.isDirectory()) prefix = "./";
				  else {
					  String val = tr.getText();
					  if(val == null) {
					  } else {
					      attr = "[" + val +"]"  ;
					  }
				  }
							sb.append(" " + prefix + nodeName + "\t\t"
				                  + tr.getText() + "\t\t" +  attr
				                  + "\t\t" + nodeId + "\n");

				}
			} catch (Exception e) {
			}

			return sb.toString();
	}

	/**
	 * Writes the whole tree from root whatever the current directory is, and leaves modified as it
	 * was. Any exception is printed and gives false.
	 */
	public final boolean saveToFile(final String filePath) {

		try {
		  TreeXmlFile.writeFile(filePath, this.root);
		  return true;
		} catch (Exception e) { e.printStackTrace(); }

		return false;
	}

	public final boolean loadFromFile(final String filePath) {

		try {
		   // A read failure, a null result or a non-directory node gives false and leaves root,
		   // currentDir and pathStack untouched. modified is not cleared on success.
		   TWMNode rnode = TreeXmlFile.readFile(filePath) ;

				    	// root is replaced only by a directory node. currentDir and the path stack
				    	// are moved to the new root.
				    	if (rnode == null)  return false;
				        if (!rnode.isDirectory())  return false;
				        this.root = (DataDirNode) rnode;
				        this.currentDir = this.root;
				        this.pathStack.reset();

		  return true;
		} catch (Exception e)  { e.printStackTrace(); }
		return false;

	}

	public final  void  setModified(boolean bval) {
		AppEnvironment.logDebug("**  Set modified '"+ bval + "' on Shell has root["+ root.getName() +"] " , 1);
		  this.modified   = bval;
	}



	/**
	 * Resolves the parent part of path, then adds the last name as a new child and marks the shell
	 * modified when one is returned. A single-part path uses the current directory as parent.
	 * Otherwise cw chooses whether missing intermediate directories are created, and the current
	 * directory never moves because resolvePath gets cw false. An empty, "." or ".." last name
	 * returns the parent itself without adding anything.
	 */
	public final DataDirNode resolveDirectory(String path, boolean cw) throws ConfigException, DuplicateNodeException {
		      DataDirNode created = null;
			  String ppath  = FileHelper.getParentPath(path);
		      String[] parts = FileHelper.splitPath(path);
		      String fname  = FileHelper.getFileName(path);
               DataDirNode parent = null;
				if(parts.length < (2)){
		    	  parent = this.currentDir;
		       } else {
		    	 if(this.dirCreator == null) {
		    	  this.dirCreator = new ShellDirectoryCreator(this);
		    	 }
		    	 if(cw) {
		    	    parent = this.resolvePath(ppath, false, this.dirCreator);
		    	 }
		    	 else  {
		    		 parent = this.resolvePath(ppath, false, null);
		    	}
		    }
			  // ファイルネームがベースのパスの部分にあたる場合で、
			   //時にこの条件に合致
			  if(fname.equals("") || fname.equals(".") || (fname.equals(".."))) created = parent;
			  else {
				  created = parent.addNewChild(fname);
				  if(created != null)
					this.modified |= true;
		     }
			  return created;
	}


	/**
	 * Walks the path from the root or the current directory; with cw the shell moves there,
	 * and a given creator makes the directories that are missing.
	 */
	private DataDirNode resolvePath(String path, boolean cw, DirectoryCreator dcrt) throws ConfigException {
			  String aPath = FileHelper.toForwardSlashes(path);
		   	  // A bare "/" returns the root at once, and the stack is emptied even when cw is
		   	  // false.
		   	  if(aPath.equals("/")) {
		   		 	 this.pathStack.reset();
		   		 	if(cw) {
		   		 		this.currentDir = this.root;
		   		 		return this.currentDir;
		   		 	} else return this.root;
		   		}

		         DataDirNode dir = this.currentDir;
		         String[] segments = FileHelper.splitPath(aPath);
		         // Counts the names this walk pushed so that a failure can pop just those; a ".."
		         // pop lowers it.
		         int pushed = 0;
		         // An absolute path restarts from the root and empties pathStack whatever cw is.
		         if(aPath.startsWith("/")) {
		        	 this.pathStack.reset();
		        	 dir =  this.root;
		         }

		         TWMNode node = null;
		         loop : for(int k = 0; k < segments.length;k++) {
		             String seg = segments[k];
					// Stepping above the root throws. Otherwise the walk moves to the parent and,
					// with cw, pops one name. For example, from /a with cw, "b/../c" pushes b,
					// pops it and pushes c, ending in /a/c.
					if ((seg.equals(".."))
							|| (seg.equals("../")) ) {

						 AppEnvironment.logDebug( ".. at " + dir.getName() , 1);
						 node = dir.getParent();

						 if(node == null) {
							 if(cw)  this.popDirectories(pushed);
							 throw new ConfigException();
						 }
						 else {
							 if(cw)	{ this.pathStack.pop(); pushed--; }
							 dir = (DataDirNode) node;
							 continue loop;
						}

					  }
		            // Empty and "." segments leave the walk where it is.
		            if((seg.equals("")) || (seg.equals(".")) || (seg.equals("./")) ) {
		                 continue loop;
		            }

		            node = dir.getChildByName(seg);
		            if(node != null) {
	   				 if(node.isDirectory()) {
	  						if(cw) { this.pathStack.push(seg); pushed++; }
		  					dir = (DataDirNode) node;
	   				 		}
		   				 else {
		   					// With a creator, a same-named file leads to a creation attempt, and
		   					// the walk goes on only into a directory that then exists there.
		   					if(cw) this.popDirectories(pushed);
		   					if(dcrt == null)  throw new ConfigException();
		   					dcrt.createDirectory(dir, seg);
		   					node = dir.getChildByName(seg);
		   					if((node == null) || !node.isDirectory())  throw new ConfigException();
		   					dir = (DataDirNode) node;
		   				 }
		            }
		            else {
		            	// Without a creator a missing name fails the walk. With one, the walk goes
		            	// on only if a directory now exists under that name.
		            	if(dcrt == null) {
		            		if(cw) this.popDirectories(pushed);
		            		throw new ConfigException();
		            	}
		            	else {
             				dcrt.createDirectory(dir, seg);
	       					node = dir.getChildByName(seg);
		       				 if(node != null) {
				            		if(node.isDirectory()) {
					   					if(cw) { this.pathStack.push(seg); pushed++; }
						       			dir = (DataDirNode) node;
				   					}
					            	else {
					            		if(cw) this.popDirectories(pushed);
					            		throw new ConfigException();
					            	}
		            		}
		            		else {
			            		if(cw) this.popDirectories(pushed);
			            		throw new ConfigException();
			            	}
		            	}
		            }



		        }
		        // currentDir is assigned only here, so any throw above leaves it unchanged.
		        if(cw) {
		         this.currentDir = dir;
		        }
		        return dir;

		}

	/**
	 * Pops k entries, the ones this walk pushed. For example, k 2 pops two.
	 */
	private void popDirectories(int k) {
		for(int n = 0 ; n < k ; n++)  this.pathStack.pop();

	}
}
