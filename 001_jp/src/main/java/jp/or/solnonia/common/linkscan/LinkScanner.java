/*
 * Walks a directory tree and mirrors it as DataModelTree nodes carrying file, directory or
 * URL-shortcut links relative to a configured root path. scan validates the start path and hands
 * off to the recursive scanPath. For each entry scanPath gets a node from createNode and links it
 * through linkFile or DataModelTree.addLink. It then either adds the node to its model parent or,
 * when view binding is on, attaches a ContentNode under the parent's GraphNode. The setters must
 * run before scan: with no root path nothing is scanned, and binding also needs a tree context.
 * The recursion depth is kept on the instance, raised and restored around each directory.
 */
package jp.or.solnonia.common.linkscan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import jp.or.solnonia.common.exception.PreferenceException;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

public final class LinkScanner {
    
    /**
     * Current recursion level, raised on entering a directory and lowered on leaving it.
     */
    private int depth = 0;
    /**
     * The constructor sets this to -1, which means no depth limit.
     */
    private int maxDepth = 0;
    private boolean bindViews = false;
    private ComponentModel treeContext = null;
    private boolean enabled = false;
    private boolean allowAnyFile = false;
    /**
     * Base for relative link keys; scanPath returns at once while this is null.
     */
    private String rootPath = null;
    /**
     * Existing nodes are looked up for reuse only when this is false.
     */
    private boolean checkExisting = true;
    private boolean syncNonExistence = false;

    /**
     * Rejects an invalid path with PreferenceException and does nothing when node is empty; node
     * must actually be a DataModelTree, since it is cast before scanning.
     */
    public final void scan(String filePath, MapNode node) throws PreferenceException {
    	if(!PathUtil.isValidPath(filePath)){
    		throw new PreferenceException();
    	}

    	if(node.isEmpty()) {
    		return;
    	}

    	scanPath(new File(filePath), (DataModelTree)node);
    }

    private void scanPath(File file, DataModelTree node) {
    	if (node == null || this.rootPath == null) {
    		return;
    	}
    	Logger.log("file=" + file.getAbsolutePath() + " depth=" + depth, 1);

    	// The check runs on entry. With maxDepth 0 the start directory's entries are all handled
    	// in its loop, including links for subdirectories, but each subdirectory call sees depth 1
    	// > 0 and stops.
    	if (this.maxDepth != -1 && depth > maxDepth) {
    		Logger.log(" Exceed max scan depth("+ maxDepth +"). exit.", 1);
    		return;
    	}

    	// A single file given as the start path is linked and attached under the tree root, not
    	// under node itself.
    	if (file.isFile()) {
    		String fpath = file.getAbsolutePath();

    		DataModelTree childTreeNode = createNode(node.getTreeRoot(), fpath); 
    		boolean isLinked = linkFile(fpath, childTreeNode);
			if (isLinked && this.bindViews) {
				bindToView(node.getTreeRoot(), childTreeNode);
			} else if (isLinked) {
				node.getTreeRoot().addChild(childTreeNode);
    		}  
    		return;
    	} else {
    		depth++;

    		// list() returns null for an unreadable directory; that exception, like any other in
    		// the loop, is caught below and ends this directory's loop early, and depth is still
    		// restored afterwards.
    		String[]fdlist = file.list();
    		try {
    			for (int i=0; i<fdlist.length; i++) {
    				File file2 = new File(file, fdlist[i]);
    				String fpath2 = PathUtil.normalizePath( file2.getAbsolutePath() );

    				if(file2.isDirectory()){
    					Logger.log("dir=" + fpath2, 1);

    					DataModelTree childTreeNode = createNode(node, fpath2); 
    					// Directories are linked directly, without the extension check, and are
    					// scanned whether or not the link was created.
    					boolean isLinked = DataModelTree.addLink(childTreeNode, fpath2, this.rootPath, false);
    					if (isLinked) {
    						if (this.bindViews) {
    							bindToView(node, childTreeNode);
    						} else {
    							node.addChild(childTreeNode);
    						}
    						Logger.log("file(dir)link created!", 1);
    					}

    					scanPath(file2, childTreeNode);
    				}
    				else{
    					DataModelTree childTreeNode = createNode(node, fpath2); 
    					boolean isLinked = linkFile(fpath2, childTreeNode);

    					if (isLinked) {
    						if (this.bindViews) {
    							bindToView(node, childTreeNode);
    						} else {
    							node.addChild(childTreeNode);
    						}
    						Logger.log("urllink created!", 1);
    					}

    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		depth--;
    	}
	}

	/**
	 * When checkExisting is false and the parent already holds a present node whose FileLink
	 * matches the path relative to the root, that node is reused. Otherwise a fresh node is made
	 * and, when syncNonExistence is set, flagged for update checking.
	 */
	private DataModelTree createNode(DataModelTree node, String path) {
		MapNode[] founds; 
		if (checkExisting == false &&
				(founds = node.findNodes("System.Link", "FileLink", PathUtil.relativeKey(PathUtil.toKey(this.rootPath), path))) != null) {
			if (founds[0]!= null && founds[0].isPresent()) {
				DataModelTree foundNode = (DataModelTree) founds[0];
				Logger.log("Detected the node which already has the same link. path=["+ path +"], nodename=["+ foundNode.getName() +"]", 1);
				return foundNode;
			}
		}
				
				
		Logger.log("Created new node. path=["+ path +"] ", 1);
		DataModelTree childNode = new DataModelTree();

        if (syncNonExistence) {
            childNode.setAttribute("System.Link.UpdateCheck", "SyncNonExistence", true);    
            childNode.setAttribute("System.Link.UpdateCheck", "AutoSync", true);
            childNode.setAttribute("System.Link.UpdateCheck", "Enable", true);
            Logger.log("#########################!! SyncNonExistence flag is set.", 
                    1);    
        }			
		return childNode;
	}

	/**
	 * No extension means no link; a url extension in any letter case is read as an internet
	 * shortcut; any other file must pass PathUtil.isLinkable unless allowAnyFile is set, and then
	 * succeeds only if addLink does.
	 */
	private boolean linkFile(String fpath, DataModelTree node) {
		boolean isacceptable = false;

		String extension = PathUtil.getExtension(fpath);
		Logger.log("file=" + fpath, 1);
		Logger.log("ext=" + extension, 1);

		if(extension == null){
			return isacceptable;
		}

		if(extension.equalsIgnoreCase("url")) {
			isacceptable = readUrlShortcut(node, fpath);
		} else {
			if (this.allowAnyFile == false && !PathUtil.isLinkable(fpath)) {
				return isacceptable;
			}
			if (DataModelTree.addLink(node, fpath, this.rootPath, false)) {
				isacceptable = true;
			}
		}
		return isacceptable;
	}

	/**
	 * Skips a child that already has a ContentNode view, and logs and skips when the tree context
	 * or the parent's view is missing; a null parent does nothing.
	 */
	private void bindToView(DataModelTree parent, DataModelTree child) {
		if (child.getView() != null && child.getView() instanceof ContentNode) {
			Logger.log("### the node attempting to bind UIView is already exists. [" + child.getName() +"]", 1);
			return;
		}

		GraphNode parentView = null;
		if (parent != null) {
			parentView = (GraphNode) parent.getView();
			if (this.treeContext == null || parentView == null) {
				if (this.treeContext == null) Logger.log("Fatal: TreeCtx node not found.  skipped binding.", 1);
				if (parentView == null) Logger.log("Fatal: Parent node not found.  skipped binding.", 1);
				return;
			};
			ContentNode childNode = TreeEditor.createNode(child);
			Logger.log("attemt to binding TWMDataDirNode to TWMDataNodeView. [" + child.getName() + "]", 1);
			if(TreeEditor.appendChild(parentView, childNode, this.treeContext)) {
				Logger.info("Succeeded to binding.");
			} else {
				Logger.log("### Failed binding: model child node already exists.[" + child.getName() + "]", 1);
			}
		} 
	}


	// Reads an internet shortcut file and sets its URL and title on the node.
	public static boolean readUrlShortcut(DataModelTree node, String filePath) {
		boolean isfound = false;

		String title = "No Title";
		String shortcutTitle = null;
		String shortcutUrl = null;

		String csvFile = filePath;
		FileInputStream fs = null;
		BufferedReader br = null;

		try {
			fs = new FileInputStream(csvFile);
			br = new BufferedReader(new InputStreamReader(fs, "UTF-8"));
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		try {
			String line;
			// Only a URL= line after a line containing [InternetShortcut] counts, and the first
			// one ends the read; a file lacking either returns false and leaves the node
			// untouched.
			while((line = br.readLine()) != null) {
				if(line.contains("[InternetShortcut]")) {
					isfound = true;
					Logger.log("detect :[InternetShortcut]", 1);
					continue;
				} else if(isfound && line.startsWith("URL=")) {
					shortcutUrl = line.replaceFirst("^URL=","");
					// The title from PathUtil.readTitle is URL-decoded, or kept as it is if
					// malformed, and loses a trailing .url, .URL, .website or .WEBSITE, so
					// Docs%20Home.url becomes Docs Home; a null title leaves No Title.
					shortcutTitle = PathUtil.readTitle(filePath);

					if(shortcutTitle != null) {
						Logger.log("Shortcut Title(before URL decoded):" + shortcutTitle, 1);
						try {
							shortcutTitle = URLDecoder.decode(shortcutTitle, "UTF-8");
						} catch (IllegalArgumentException iae) {
							iae.printStackTrace();
						}
						Logger.log("Shortcut Title(URL decoded):" + shortcutTitle, 1);

						String extension = "url";
						if(shortcutTitle.endsWith(".url")) {
							extension = "url";
						} else if(shortcutTitle.endsWith(".URL")) {
							extension = "URL";
						} else if(shortcutTitle.endsWith(".website")) {
							extension = "website";
						} else if(shortcutTitle.endsWith(".WEBSITE")) {
							extension = "WEBSITE";
						}
						title = shortcutTitle.replaceFirst("\\." + extension + "$", "");
					}

					DataModelTree.setUrl(node, shortcutUrl);
					node.setTitle(title);

					try {
						fs.close();
						br.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
						br.close();
					}

					Logger.log("Title: [" + title + "], URL: [" + shortcutUrl + "]", 1);
					return true;
				}
			}
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		} finally {
			try {
				fs.close();
				br.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * maxDepth -1 leaves recursion unlimited, checkExisting true turns node reuse off, and
	 * syncNonExistence keeps its default false.
	 */
	public LinkScanner() {
		this.bindViews = false;
		this.enabled = false;
		this.treeContext = null;
		this.rootPath = null;
		this.allowAnyFile = false;
		this.maxDepth = -1;
		this.depth = 0;
		this.checkExisting = true;
	}

	public final void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Binding also needs setTreeContext; without it each bind is skipped and logged, and the
	 * linked node is not added to the model parent either.
	 */
	public final void setBindViews(boolean enabled) {
		this.bindViews = enabled;
	}

	public final void setTreeContext(ComponentModel context) {
		this.treeContext = context;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = false;
	}

	public final void setAllowAnyFile(boolean enabled) {
		this.allowAnyFile = enabled;
	}

	/**
	 * Pass -1 for no limit; 0 stops after the start directory's own entries.
	 */
	public final void setMaxDepth(int max) {
		this.maxDepth = max;
	}

	public final void setCheckExisting(boolean checkExisting) {
		this.checkExisting  = checkExisting;
	}

	public final void setSyncNonExistence(boolean syncNonExistence) {
		this.syncNonExistence  = syncNonExistence;
	}

}
