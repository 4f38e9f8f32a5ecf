/*
 * Pulls branches from other map files into virtual-composition parent nodes of the map bound to a
 * tree view. It then puts the imported copy into the data model or the "Main" view under a write
 * lock. importNode and importVirtualMaps both lead to doImport. doImport reads the file (tree XML
 * or .mm), optionally narrows it to a fragment node, and recursively imports virtual roots nested
 * in that branch. It marks the copy with link, open-mode and last-modified attributes, and
 * restores focus afterwards. Two stacks are shared across the recursion: importingPaths detects
 * import loops, and baseDirStack carries the relative base directory of the map being expanded.
 * refreshVirtualMaps drops the stored timestamps so the next import rereads the files.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import java.awt.Graphics;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.file.FileMonitor;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.ui.ArrowLinkHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeWalker;
import jp.or.solnonia.common.util.treemodel.TreeStore;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.format.MindMapXml;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

public final class VirtualMapImporter
{
    /**
     * Stays null with the no-argument constructor. importNode, importVirtualMaps and doImport
     * dereference it without a check, so they need the constructor that takes a view.
     */
    private TWMTreeViewComponent treeView = null;
	/**
	 * Directory of the bound map file. Monitor entries and nested base directories are expressed
	 * relative to it.
	 */
	private String mapPath = null;

    public final ArrowLinkHelper getResolver() {
		return resolver;
	}

	/**
	 * Localized titles and messages for the import error dialogs, looked up once when the object
	 * is created.
	 */
	private final TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/File/Import");
    private ArrowLinkHelper resolver = null;

/**
 * 外部マップ参照の分離(仮想合成)用
 *
 */
	////////////////////////////////////////////////////////////
	private ObjectStack importingPaths = new ObjectStack();
	/**
	 * The top entry is the base directory, relative to mapPath, of the map whose nested virtual
	 * roots are being imported. When peek gives null, doImport falls back to "./".
	 */
	private ObjectStack baseDirStack = new ObjectStack();
	/**
	 * Makes the initial-focus step in importVirtualMaps run only on its first call.
	 */
	private boolean initialFocusDone = false;

	////////////////////////////////////////////////////////////
	// 仮想合成取り込み、マップ更新時処理系
	////////////////////////////////////////////////////////////

    public VirtualMapImporter()
    {
    	
    }

    /**
     * treeView must be assigned before updateMapPath, which reads its bound file path.
     */
    public VirtualMapImporter(TWMTreeViewComponent treeView)
	{
    	this.treeView = treeView;
    	updateMapPath();
		this.resolver = new ArrowLinkHelper();
		this.resolver.clear();
	}

	/**
 	*  仮想合成対象となるマップパスの更新
 	*
 	*/
	public final void updateMapPath()
	{
    	// With no view there is no bound file, so mapPath keeps its previous value.
    	if (this.treeView != null) {
    		this.mapPath = FileHelper.getParentPath(this.treeView.bindedFilePath);
			AppEnvironment.logDebug("updated bound mappath=" + mapPath, 1);
		}
	}

	/**
 	*  仮想合成にしたがい、仮想合成親ノードにマップの枝を取り込む。
 	*
 	* @param vparentNode		取り込み先となる仮想合成親ノード
 	* @return 取り込みに成功した場合 true
 	*/
	public final boolean importNode(TWMNode vparentNode, boolean setAsCompembed)
	{
		// silent is false here, so failures that have a dialog are shown to the user.
		return doImport( treeView.bindedFilePath, vparentNode, setAsCompembed, false);
	}

	private synchronized boolean importNodeSync(TWMNode vparentNode, boolean setAsCompembed, boolean silent)
	{
		// Always passes setAsCompembed and silent as true, whatever its own arguments are, so
		// batch imports compose and show no dialogs.
		return doImport( treeView.bindedFilePath, vparentNode, true, true);
	}

	/**
	 * Returns true only when the branch was read and handed on for attaching. Every exit after the
	 * path is pushed pops it again, including the exception handler.
	 */
	private boolean doImport(String bindedFilePath, TWMNode vparentNode, boolean setAsCompembed, boolean silent )
	{
		if (null == vparentNode) return false;

		String  bindedFilePathFwd = FileHelper.toForwardSlashes(bindedFilePath);
    	// The path is already on the stack when a map imports itself, directly or through other
    	// maps (A imports B, B imports A). That import is abandoned without pushing.
    	if (this.importingPaths.contains(bindedFilePathFwd)) {
    		AppEnvironment.logDebug("********** Detected import loop. terminated import: " + bindedFilePathFwd, 1);
    		this.importingPaths.dumpStack();
			return false;
    	}
    	this.importingPaths.push(bindedFilePathFwd);

		// When not composing, an existing virtual link on the target is undone first so the branch
		// is replaced rather than composed.
		if (!setAsCompembed) {
			// 既に合成されている場合は、その合成を解除
			if (DataDirNode.isVirtualRootChild(vparentNode)) {
				DataDirNode.unlinkVirtualNode(vparentNode);
			}
		}
		String fileLink = DataDirNode.getFileLink(vparentNode);

		// Base directory of the enclosing import when this call is a nested one. It is later the
		// destination for rewritten file links.
		String relationBaseDir = (String) this.baseDirStack.peek();
		if (relationBaseDir == null) relationBaseDir = "./";

		boolean tempImport = false;
		// A virtual root marked ImportTemporarily by an earlier import may keep its current
		// content (tempImport true). The code below decides whether the source file must be reread
		// instead.
		if (vparentNode.getBoolAttribute("System.UI.VirtualNode", "Root")) {
			String openMode = vparentNode.getAttribute("System.Link", "OpenMode");
			if ((openMode != null) && openMode.equals("ImportTemporarily")) {
				// 強制更新(一時取り込み)
				tempImport = true;
				// The original link is resolved against the bound file's directory; its fragment
				// is dropped for the file test. mapNewPath, relative to mapPath, is the key used
				// with the file monitor.
				String orgLink = FileHelper.toForwardSlashes(vparentNode.getAttribute("System.UI.VirtualNode", "LinkedOriginalPath"));
				String basePath = FileHelper.getParentPath(bindedFilePathFwd);
				String importPathImpl = FileHelper.stripFragment(orgLink);
				importPathImpl = FileHelper.resolvePath(basePath, importPathImpl);
				fileLink = orgLink;
				String mapNewPath = FileHelper.getRelativePath( mapPath, importPathImpl);
				boolean exists = (null != fileLink) && FileHelper.fileExists(importPathImpl);
				if (!exists) {
					String message = messages.localize("仮想合成対象のノードの実体情報がありません。取りこみはスキップされました。(%s)",
																		"Errors/VMMEntityInfoBrokenError/Message");
					String title   = messages.localize("一時取りこみエラー", "Errors/VMMEntityInfoBrokenError/Title");
					String nodeName = vparentNode.getName();
					if (null == nodeName) nodeName = "";
					if (!silent) AppEnvironment.showError(String.format(message, nodeName), title);
					this.importingPaths.pop();
					return false;
				} else {
					// 取り込み対象のマップを更新監視の対象に登録する。
					if (vparentNode != null) {
						// Registers the source map with the file monitor so later changes to it
						// can be detected.
						TreeStore.findOrCreateRootEntry(vparentNode, treeView.getFileMonitor(), mapNewPath, true);
					}
					// 変更を検知(再読み込み制御)
					String mapLastModified = vparentNode.getAttribute("System.UI.VirtualNode", "MapLastModified");
					// Without a stored MapLastModified there is nothing to compare, so the file is
					// reread.
					if ((treeView != null) && (mapLastModified != null)) {
						long lastModified = CharTypes.parseLong(mapLastModified);
						FileMonitor fileChecker = treeView.getFileMonitor();
						if (null == fileChecker) {
							AppEnvironment.logDebug("! Failed to get file update checker. :" + importPathImpl, 1);
							this.importingPaths.pop();
							return false;
						}
						// While the monitor is running, no check is made and the map is read again.
						if (fileChecker.isRunning()) {
							tempImport = false;
	    					AppEnvironment.logDebug("! Force update: can't check due to FUC Running. " + importPathImpl, 1);
						}
						else {
							TreeOperations check = fileChecker.getEntry(mapNewPath);
							if (null != check) {
								// Only an entry that is both expanded and hidden is compared by
								// timestamp. A missing entry, one not expanded, or one not hidden
								// forces a reread.
								if (!check.isExpanded()) {
	    							tempImport = false;
	    							AppEnvironment.logDebug("! Force update: skipped check due to FUC Running now. " + importPathImpl, 1);
	    						}
	    						else {
	    							if (check.isHidden()) {
	    								long lastModified2 = check.getTimestamp();
	    								// Example: stored 1000 and monitor 1500 means the file
	    								// changed, so it is reread and the stale attribute
	    								// removed. Stored 1000 and monitor 1000 keeps the current
	    								// content.
	    								if (lastModified2 > lastModified) {
	    									// 変更済ということで、再読み込みを対象とする。
	    									tempImport = false;
	    									AppEnvironment.logDebug("!! Detected change: "+CalendarDate.formatMillis(lastModified2, false) + ">" + CalendarDate.formatMillis(lastModified, false), 1);
	    									DataDirNode.removeProperties(vparentNode, "System.UI.VirtualNode:MapLastModified");
	    								}
	    								else {
		    								tempImport = true;
	    								}
	    							} else {
	    								tempImport = false;
	    								AppEnvironment.logDebug("! Force update: map does not exist (FUC info). " + importPathImpl, 1);
	    							}
	    						}
							} else {
								// map entry not exist.
								tempImport = false;
	    						AppEnvironment.logDebug("! Force update: map haven't been registered to FUC. " + importPathImpl, 1);
							}
						}
					} else {
						tempImport = false;
						AppEnvironment.logDebug("! Force update: no lastmod info on the node. System.UI.VirtualNode:MapLastModified: " + importPathImpl, 1);
					}
				}
			}
		}
		
		// A "#fragment" in the link names one node of the target map to import instead of the
		// whole map. importPath is resolved against the bound file.
		String fragment   = FileHelper.getFragment(fileLink);
		String extension        = FileHelper.getExtension(fileLink);
		String linkPath   = FileHelper.stripFragment(fileLink);
		String importPath = TreeOperations.resolveFilePath(bindedFilePathFwd, linkPath);
		
		TreeViewElement vparent = (TreeViewElement)vparentNode.getViewElement();
		TWMNode   elementNode   = null;
		String    elementNodeID = null;
		// The focused node is noted before the branch is replaced so focus can be restored. For a
		// virtual node its LinkToOrgNode value is kept as the lookup key.
		TWMUIViewTreeElemIntf focusElem = treeView.getFocusedElement();
		if (null != focusElem) {
			elementNode   = (TWMNode)focusElem.getUserObject();
			elementNodeID = elementNode.getId();
		}
		String elementNodeOrgID = null;
		if (null != elementNode) {
			if (DataDirNode.isVirtualNode(elementNode)) {
				elementNodeOrgID = elementNode.getAttribute("System.UI.VirtualNode", "LinkToOrgNode"); // LinkToOrgNode
			}
			else {
				elementNodeOrgID = elementNode.getId();
			}
		}

		TWMNode parentNode = vparentNode.getParent();
		// Importing into the node shown as the current root is refused.
		if (vparentNode.equals(treeView.getCurrentNode())) {
			this.importingPaths.pop();
			return false;
		}
		TWMNode importedMap = null;
		TreeViewElement parelem = (TreeViewElement)parentNode.getViewElement();
		String title   = null;
		String message = null;
		long mapTimeout = 0L;
		TWMUIElemMapIntf mapIntf = null;
		try {
			// The else branch runs only when vparent is non-null, so it can use vparent directly.
			if ((null == vparent) || tempImport || FileHelper.fileExists(importPath)) {
				// 取り込みファイルを取り出す。
				boolean importRoot = true;
				// Reusing the temporary node skips reading and the root clean-up below.
				if (tempImport) {
					// 一時取り込み状態のノードを流用する。
					importedMap = vparentNode;
					importRoot = false;
				}
				else {
					try {
						// Supported types go through TreeXmlFile and "mm" files through
						// MindMapXml. Any other extension leaves importedMap null, which returns
						// false just below.
						if (FileHelper.isSupportedFileType(extension, false)) {
							importedMap = TreeXmlFile.readFile(importPath);
						}
						else if (extension.equalsIgnoreCase("mm")) {
							importedMap = MindMapXml.read(importPath);
						}
					}
					catch (Exception e) {
						if (vparent != null) vparent.setImported(false);
						String info = "Failed external map import: "  + importPath + " Exception: " + e.toString() + " , Message: " + e.getLocalizedMessage();
						AppEnvironment.logDebug(info, 1);
						this.importingPaths.pop();
						return false;
					}
				}
				// A read that gives no tree, or a tree without children, ends the import with
				// false.
				if (null == importedMap) {
					this.importingPaths.pop();
					return false;
				}
				// LinkToOrgNode is removed from the freshly read tree because OrgNodeLinker only
				// fills absent values.
				if (importRoot) {
					if (setAsCompembed) {
						DataDirNode.clearAttributes(importedMap);
					}
					DataDirNode.removePropertiesImpl(importedMap, "System.UI.VirtualNode:LinkToOrgNode", false);
				}

				if (!importedMap.hasChildren()) {
					this.importingPaths.pop();
					return false;
				}
				TWMNode nodeFound = null;
				// A fragment naming an ID that is not in the imported map fails the whole import.
				if (null != fragment) {
					nodeFound = DataDirNode.findNodeImpl(importedMap, fragment, true);
					if (null == nodeFound) {
						AppEnvironment.logDebug("\nFAILED TO IMPORT: Doesn't exist nodeID:" + importPath, 1);
						this.importingPaths.pop();
						return false;
					}
				}
				else {
					nodeFound = importedMap;
				}
				FileHelper.normalizePath(FileHelper.getParentPath(bindedFilePathFwd));
				// Directory of the imported file, used as the source directory when file links are
				// rewritten.
				String basePath2 = FileHelper.normalizePath(FileHelper.getParentPath(importPath));
				if (setAsCompembed) {
					 /////////////////////////////////////////////////////////
					 // 取り込んだ枝に含まれる仮想合成ノードを再帰的に取り込む
					 /////////////////////////////////////////////////////////
					String baseDir = FileHelper.getParentPath(bindedFilePathFwd);
					// Pushed so that nested doImport calls see it as their relationBaseDir. It is
					// popped once the nested roots are done.
					baseDir = FileHelper.getRelativePath(mapPath, FileHelper.getParentPath(bindedFilePathFwd));
					this.baseDirStack.push(baseDir);
					Set<?> importedRootNodes = TreeStore.collectRootNodes(nodeFound);
					if (null != importedRootNodes) {
						Iterator<?> e = importedRootNodes.iterator();
						while (e.hasNext()) {
							TWMNode rootFile1 = (TWMNode) e.next();

							// importPath is passed as the bound path, so nested links resolve
							// against the imported file and loop detection sees this file's path.
							doImport(importPath, rootFile1, true, silent);
						}
					}
					this.baseDirStack.pop();
				}

				if (setAsCompembed) {
					importedMap = nodeFound;
					String basePath = FileHelper.normalizePath(FileHelper.getParentPath(treeView.bindedFilePath));
					// The file's current modification time is stored on the virtual root so a
					// later import can compare it with the monitor.
					long lastModified = FileHelper.getLastModified(importPath);
					String mapLastModified  = CharTypes.longToString(lastModified);
					// 取込元のMapファイルへのファイルリンクを作成する
					linkToOrgNode(importedMap, FileHelper.getRelativePath(basePath, importPath));
					
					// A reused temporary node is updated in place. A freshly read branch is
					// deep-copied.
					if (!tempImport) {
						AppEnvironment.logDebug("Update : Duplicate imported-branch : " + linkPath, 1);
						importedMap = DataDirNode.deepCopy(importedMap, false);
					}
					
					// These attributes send the next doImport on this node into the
					// temporary-import check above.
					DataDirNode.setProperty(importedMap, "System.UI:VirtualNode", "true");
					importedMap.setBoolAttribute("System.UI.VirtualNode", "Root", true);
					// 全体マップではなく、下位の子ノードを指すことがある。
					String linkedPath = linkPath;
					if (fragment != null) linkedPath = linkedPath + "#" + fragment;
					importedMap.setAttribute("System.UI.VirtualNode", "LinkedOriginalPath", linkedPath);
					importedMap.setAttribute("System.Link", "OpenMode", "ImportTemporarily");
					importedMap.setAttribute("System.UI.VirtualNode", "MapLastModified", mapLastModified);
					FileMonitor fileChecker = treeView.getFileMonitor();
					// A monitor with no registered entries is marked finished.
					if ((fileChecker != null) && !fileChecker.hasEntries()) {
						fileChecker.setFinished(true);
						AppEnvironment.logDebug("fuc hasAnyTarget:" + fileChecker.hasEntries()
									+ ", running:" + fileChecker.isRunning()
									+ ", onPost: " + fileChecker.getOnFinish(), 1);
					}
				} else {
					// Plain import: virtual markers are stripped and the branch becomes ordinary
					// content.
					importedMap = nodeFound;
					DataDirNode.stripVirtualProperties(importedMap);
					{
						mapIntf = treeView.getView("Main");
						Map dstTreeIDTable = mapIntf.getProps();
						// Compares the branch's IDs against the main view's ID table. When any
						// overlap, deepCopy is called with false, otherwise with true.
						Set<?> idConflicted = DataDirNode.collectLinkedNodes(dstTreeIDTable.keySet(), importedMap);
						if (idConflicted != null) {
							AppEnvironment.logDebug("!! Detected overlapped ID(s). nums=" + idConflicted.size(), 1);
							if (AppEnvironment.isDevel()) {
								AppEnvironment.showError("Detected overlapped ID(s). nums=" + idConflicted.size(), "Warning");
							}
							importedMap = DataDirNode.deepCopy(importedMap, false);
						}
						else {
							importedMap = DataDirNode.deepCopy(importedMap, true);
						}
					}
				}
				
				// 更新 ///////////////////////////////////////////////
				if (!tempImport) {
					String baseDir = relationBaseDir;
					// A relative base directory is resolved against mapPath, which falls back to
					// getParentDirectory when unset. File and task links are rewritten from the
					// source file's directory to it.
					if ((baseDir != null) && !FileHelper.isAbsolutePath(baseDir)) {
						if (mapPath == null) mapPath = FileHelper.getParentDirectory();
						baseDir = FileHelper.resolvePath(mapPath, baseDir);
					}
					DataDirNode.convertFileLinksRecursive(importedMap, basePath2, baseDir,  true /*saveMode*/);
					HtmlLinkConverter.convertTaskLinks(importedMap,   basePath2, baseDir, true /*saveMode*/);
					
					// With no view element for the parent, the node is swapped in the model at the
					// same child index.
					if (parelem == null) {
						AppEnvironment.logDebug("ExtMap Changed: vparent == null: " + linkPath, 1);
						
						int index = vparentNode.getIndex();
						((DataDirNode)parentNode).removeChild(vparentNode);
						((DataDirNode)parentNode).insertChildAt(index, importedMap);
					}
					else {
						mapIntf = treeView.getView("Main");
						String message1 = "VMM update...";
						AppEnvironment.showStatus(message1);
						AppEnvironment.logDebug(message1, 1);
						// A non-zero result means the write lock was taken. It is released with
						// releaseWriteLock and then zeroed, so the finally block does not release it
						// twice. An exception in between still gets it released there.
						mapTimeout = mapIntf.acquireWriteLock(100L);
						// When the lock is not granted, neither model nor view is changed, yet the
						// method still returns true below.
						if (mapTimeout != 0L) {
							AppEnvironment.logDebug("ExtMap Changed: Sync model & view: " + linkPath, 1);
							int index = vparentNode.getIndex();
							TreeOperations.removeNode(vparent, mapIntf);
							TreeOperations.insertChild(parelem, index, new TreeViewElement(importedMap), treeView.getView("Main"));
							treeView.mapController.buildIdMap(importedMap, "Main", null, false);
							mapIntf.releaseWriteLock(mapTimeout);
							mapTimeout = 0L;
							AppEnvironment.showStatus("VMM update... Done.");
							AppEnvironment.logDebug("VMM update...  Done.", 1);
						} else {
							message1 = "VMM update... Skipped due to write-lock failure.";
							AppEnvironment.showStatus(message1);
							AppEnvironment.logDebug(message1, 1);
						}
						// 更新後のノードを再選択する。
						if (null != elementNode) {
							// Focus is restored only when the previously focused node lay inside
							// the replaced branch. The order tried is the original-ID match in the
							// new branch, then that key itself, then the old ID, then the new
							// virtual root.
							if (elementNode.isDescendantOf(vparentNode)){
								TWMNode node; 
								if (null != elementNodeOrgID) {
									node = DataDirNode.findNodeImpl(importedMap, elementNodeOrgID, true);
									if (null != node) {
										// 新旧IDを維持して引き継ぎ。
										AppEnvironment.logDebug("VMM refresh branch : Re-Select node by new ID obtained with orgID(" + node.getId() + ")" + linkPath, 1);
										treeView.focusNodeId(node.getId(), false, true);
									}
									else {
										// 元ノードで代替
										AppEnvironment.logDebug("VMM refresh branch : Re-Select node by orgID(" + elementNodeOrgID + ")" + linkPath, 1);
										treeView.focusNodeId(elementNodeOrgID, false, true);
									}
								}
								else if (null != elementNodeID) {
									// 前回と同じIDを保持
									AppEnvironment.logDebug("VMM refresh branch : No org nodeID : Re-Select node by prev selected node ID(" + elementNodeID + ")" + linkPath, 1);
									treeView.focusNodeId(elementNodeID, false, true);
								}
								else {
									// 仮想合成ルートを選択
									node = importedMap;
									AppEnvironment.logDebug("VMM refresh branch : No org/selectedID : Re-Select node by virtual root ID(" + node.getId() + ")" + linkPath, 1);
									treeView.focusNodeId(node.getId(), false, true);
								}
							}
						}
						// 再描画...
						treeView.paintMap((Graphics) null);
						treeView.paintMap((Graphics) null);
					}
				}
				//---------
				if (null != vparent) {
					// Marks the view element as holding imported content.
					vparent.setImported(true);
				}
				this.importingPaths.pop();
				return true;
			}
			else {
				// The source map file was not found: the placeholder's displayed children are
				// removed and an error is shown unless silent.
				message = messages.localize("取りこみ対象のノードのあるマップの実体が見つかりません。取りこみはスキップされました。\n(%s)", "Errors/VMMEntityNotFoundError/Message");
				title   = messages.localize("一時取りこみエラー", "Errors/VMMEntityNotFoundError/Title");
				String pathToDisplay = importPath;
				if (null == pathToDisplay) pathToDisplay = "";
				Set<?> children = vparent.getChildElements();
				if (null != children) {
					TreeOperations.removeChildren(vparent, treeView.getView("Main"));
				}
				vparent.setImported(false);
				if (!silent) AppEnvironment.showError(String.format(message, pathToDisplay), title);
				this.importingPaths.pop();
				return false;
			}
		}
		catch (Exception e) {
			// Any other failure is printed and reported as false; the finally block still releases
			// a held lock.
			this.importingPaths.pop();
			e.printStackTrace();
			return false;
		}
		finally {
			// Releases the write lock when an update was interrupted after acquireWriteLock succeeded.
			mapIntf = treeView.getView("Main");
			if (mapTimeout != 0L) {
				mapIntf.releaseWriteLock(mapTimeout);
			}
		}

    }

	/**
	 * Starts a fresh loop-detection stack, then silently imports every virtual root collected
	 * under vroot. The map controller is then flagged as refreshed.
	 */
	public final synchronized void importVirtualMaps(TWMNode vroot)
	{
		this.importingPaths.reset();
		Set<?> set = TreeStore.collectRootNodes(vroot);
		if (null != set) {
            Iterator<?> e = set.iterator();

            while (e.hasNext()) {
                TWMNode vm = (TWMNode) e.next();
                // 取り込みのみ行う。
            	importNodeSync(vm, true, true);
            }
            if (null != treeView) {
            	treeView.mapController.refreshed = true;
            }

            // 初期選択ノードの指定があるか。
            if (!initialFocusDone) {
            	initialFocusDone = true; // 再度このメッセージに来ない
            	
            	// On the first call, focus goes to the view's initial focus ID if it has one,
            	// otherwise to the current root node.
            	String initialFocusId = treeView.getInitialFocusId();
            	if (null == initialFocusId) {
                	AppEnvironment.logDebug("initial focus for VMM included map: Root", 1);
                	treeView.focusIdAndCenter(treeView.getCurrentNode().getId(), true);
            	}
                else {
					AppEnvironment.logDebug("initial focus for VMM included map: Node ID: " + initialFocusId, 1);
					treeView.focusIdAndCenter(initialFocusId, true);
                }
            }
		}
	}

	/**
	 * 取り込んだ枝の各ノードに、取込元ノードへのリンクと元のノードIDを設定する。
	 */
	private void linkToOrgNode(TWMNode vroot, String bindedFilePath)
    {
    	// Sets the link prefix (here a path relative to the bound file's directory) and original
    	// ID on every node the walker visits. Exceptions are printed and swallowed so the import
    	// continues.
    	NodeWalker iterator = new NodeWalker();
    	
    	NodeVisitor worker = new OrgNodeLinker(bindedFilePath);
		try {
	    	iterator.walk(vroot, worker);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     *  仮想合成ノードの更新情報を破棄し、表示中の枝を再構築させる。
     */
	public final void refreshVirtualMaps(TWMNode parent)
	{
		// For each virtual root under parent, removing MapLastModified makes the next doImport
		// reread its file. Clearing the children of an enabled view element makes the branch
		// rebuild when it is next loaded.
		Set<?> set = TreeStore.collectRootNodes(parent);
		if (null != set) {
	        Iterator<?> e = set.iterator();
		 	while (e.hasNext()) {
		 		// parent is reused as the loop variable from here on.
		 		parent = (TWMNode) e.next();
		 		// 更新属性を削除
				DataDirNode.removeProperties(parent, "System.UI.VirtualNode:MapLastModified");

				TWMUIViewTreeElemIntf rootElem = parent.getViewElement();
	   			if (treeView != null) {
	   				if ((null != rootElem) && rootElem.isEnabled()) {
		   				TreeViewElement vNode = (TreeViewElement)rootElem;
		   				TreeOperations.removeChildren(vNode, treeView.getView("Main")); // レイジーローディングで再構築
	        		}
	   			}
		 	}
		}
	 }

}
