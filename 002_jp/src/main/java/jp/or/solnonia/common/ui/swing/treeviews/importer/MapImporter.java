/*
 * Replaces a linked node in a tree view with the branch it points to, read from another map file.
 * The branch comes in either as a temporary virtual root (the VMM path) or as a plain copy.
 * importBranch finds the linked roots under a branch and passes each to importMapNode.
 * importMapNode resolves the source file and decides whether the branch already in the tree can be
 * reused, by comparing its stored modification time with the file watcher's entry. It then reads
 * the map, imports nested links first, and swaps the node's view under the main loader's write
 * lock. Two stacks are shared across that recursion: one guards against import cycles and one
 * gives the base directory for rewriting relative links.
 */
package jp.or.solnonia.common.ui.swing.treeviews.importer;

import java.awt.Graphics;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.core.time.TimeFormat;
import jp.or.solnonia.common.ui.MappingHelper;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;
import jp.or.solnonia.common.ui.tree.NodeLoader;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.view.MapNodeView;
import jp.or.solnonia.common.ui.view.NodeInsertion;
import jp.or.solnonia.common.util.CsvCell;
import jp.or.solnonia.common.util.DebugStack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.freemind.FreeMindIo;
import jp.or.solnonia.common.util.freemind.LayoutState;
import jp.or.solnonia.common.util.html.HtmlFileProcessor;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.NodeContext;
import jp.or.solnonia.common.util.node.NodeWalker;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * マインドマップの取り込み時の共通処理を定義するクラス
 * <p>ノードに設定された属性 System.Link/OpenMode に"ImportTemporarily"が
 * 指定されていれば、一時的なインポートが実行される。(VMM取り込み)
 * 
 * <p><i>VMM Links, VirtualNode and Temporary/Link attributes</i><br>
 * <dl>
 *     <dt><b>System.Link/OpenMode</b></dt><dd> <b>"ImportTemporarily"</b> </dd>
 * <dt>System.UI.VirtualNode/Root</dt><dd><strong>"true"</strong> : set on a virtual node represents root-level of data.</dd>
 *     <dt>System.UI.VirtualNode/LinkedOriginalPath</dt><dd>relative-linkpath of imported map data, optionally followed by "#" and the node ID.</dd>
 * <dt>System.UI.VirtualNode/OrgNodeId</dt><dd>ID of the node in the linked-origin map.</dd>
 * <dt>System.UI.VirtualNode/LinkToOrgNode</dt><dd><strong>address of linked-origin node</strong></dd>
 * <dt>System.UI.VirtualNode/MapLastModified</dt><dd><b>datetime of original data when origin-node is a root of included data.</b> </dd>
 *
 * </dl>
 */
public final class MapImporter {
	/**
	 * The view whose map path, file watcher, main loader, model and selection each import works
	 * on. It stays null with the no-argument constructor, and then updateBoundMapPath does
	 * nothing.
	 */
	private TreeView treeView = null;

	private String boundMapPath = null;

	/**
	 * Localized texts for the import error dialogs, looked up once when the instance is created.
	 */
	private final LangEntry importMessages = AppEnvironment.getInstance().getResources().getSection("/Messages/File/Import");

	/**
	 * Set only by the TreeView constructor; null otherwise.
	 */
	private MappingHelper mappingHelper = null;
	public final MappingHelper getMappingHelper() { return mappingHelper; }
	/**
	 * Normalized paths of the maps currently being imported, one per recursion level. A path found
	 * here again means a cycle. importBranch clears it before each top-level run, and each return
	 * after a push pops the entry again.
	 */
	private DebugStack importLoopGuard = new DebugStack();
	/**
	 * The top entry is the directory of the map whose nested links are being imported. When peek
	 * gives null, "./" is used as the base instead.
	 */
	private DebugStack parentPaths = new DebugStack();

    /**
     * 初回の取り込み後のフォーカス設定が済んでいるか
     */
    private boolean initialFocusDone = false;

	/**
	 * コンストラクタ
	 */
	public MapImporter() {}

	/**
	 * コンストラクタ、対応するTreeViewを指定する
	 * @param tv {@code TreeView} このインスタンスの現在のコンテキストとなるTreeView
	 */
	public MapImporter(TreeView tv) {
		this.treeView = tv;
		// The bound path is taken from the view before any import can run, because watcher keys
		// and link bases are built from it.
		this.updateBoundMapPath();
		mappingHelper = new MappingHelper();
		mappingHelper.attach(tv);
		mappingHelper.initialize();
	}

	/**
	 * このクラスの内部で保持する、現在のコンテキストとなるTreeViewのbound-mapフォルダ
	 * を更新する。
	 * TreeViewのマップパスの親フォルダをbound-mapパスとする。
	 */
	public final void updateBoundMapPath() {
		if (null != treeView) {
			this.boundMapPath = FileUtils.getParentPath(treeView.mapPath);
			AppEnvironment.logDebug("updated bound mappath=" + this.boundMapPath, 1);
		}
	}

	/**
	 * TreeViewのマップパスを基準にノードを取り込む。
	 *
	 * @param importedLink 取り込み対象のノード
	 * @param updateOnly trueの場合はVMM取り込み（仮想ルートとして取り込む）
	 * @return 取り込みの正常終了の場合は成功(true)を返す
	 */
	public final boolean importNode(NodeLinkApi importedLink, boolean updateOnly) {
		// Uses the view's own map as the destination and lets error dialogs show, since localize
		// is false.
		return this.importMapNode(treeView.mapPath, importedLink, updateOnly, false);
	}

    /**
     * 引数に関わらず、VMM取り込みとしてメッセージ表示なしで取り込む。
     */
    private synchronized boolean importNodeSynchronized(NodeLinkApi importedLink, boolean updateOnly, boolean localize) {
        // Both this method and importBranch lock the same instance, so calls made from
        // importBranch re-enter the monitor they already hold.
        return this.importMapNode(treeView.mapPath, importedLink, true, true);
    }


	/**
	 * マップノードのインポートによる処理を実施する。
	 *
	 * @param mapPath 取り込み先のマップのパス
	 * @param importedLink 取り込み対象のノード
	 * @param updateOnly trueの場合はVMM取り込み（仮想ルートとして取り込む）
	 * @param localize trueの場合はエラーメッセージを表示しない
	 * @return 不具合がなく正しく処理終了の場合はtrue
	 */
	private boolean importMapNode(String mapPath, NodeLinkApi importedLink, boolean updateOnly, boolean localize) {
		// The flag stays true only for a temporary virtual root whose stored time is not older
		// than the watcher's. Every other case sets it false, so the file is read again.
		boolean overwrite = false;	// ノードの一時取り込み
		// Non-zero only while the loader's write lock is held. The finally block releases it if an
		// exception escapes between lock and unlock.
		long localLockStamp = 0L;
		if(null == importedLink) return false;
		mapPath = FileUtils.normalizePath(mapPath);
		// Paths are normalized before the check so two spellings of one map count as the same. A
		// map already on the guard stack means it is being imported inside itself; the import stops,
		// and the enclosing imports pop their own entries.
		if (importLoopGuard.contains(mapPath)) {
			AppEnvironment.logDebug("********** Detected import loop. terminated import: " + mapPath, 1);
			return false;
		}
		importLoopGuard.push(mapPath);

		// For a regular import, a detached root is first turned back into a plain link so that its
		// file link can be read on the next line.
		if (!updateOnly && DataDirNode.isDetachedRoot(importedLink)) {
			DataDirNode.convertVirtualToLink(importedLink);
		}
		String file = DataDirNode.getFileLink(importedLink);
		String mapPathBase = (String) parentPaths.peek();
		if (mapPathBase == null) mapPathBase = "./";

		// VMMの仮想ルートノードの場合
		if (importedLink.getFlag("System.UI.VirtualNode", "Root")) {
			String openMode = importedLink.getAttribute("System.Link", "OpenMode");
			if ((openMode != null) && openMode.equals("ImportTemporarily")) {
				overwrite = true;	// 一時取り込み
				String dataFile = FileUtils.normalizePath(importedLink.getAttribute("System.UI.VirtualNode", "LinkedOriginalPath"));
				// The "#id" fragment is dropped and the rest is resolved against the destination
				// map's folder. For example, with mapPath /m/main.mm and LinkedOriginalPath
				// sub/b.mm#N1, sub/b.mm is resolved against /m.
				String checkPath = FileUtils.resolvePath(FileUtils.getParentPath(mapPath), FileUtils.stripFragment(dataFile));
				file = dataFile;
				// pPath is the key used with the file watcher, both for registering and for
				// looking up the entry.
				String pPath = FileUtils.combinePath(this.boundMapPath, checkPath);

				// 取り込み対象のノード情報が無い、または取り込み対象ファイルが無い場合にはエラーメッセージを表示して処理中断
				if ((file == null) || !FileUtils.exists(checkPath)) {
					String msgFormat = importMessages.localize(
							"仮想合成対象のノードの実体情報がありません。取りこみはスキップされました。(%s)",
							"Errors/VMMEntityInfoBrokenError/Message");
					String title = importMessages.localize("一時取りこみエラー", "Errors/VMMEntityInfoBrokenError/Title");
					String tag = importedLink.getLabel();
					if (tag == null) tag = "";
					if (!localize)
						AppEnvironment.showMessage(String.format(msgFormat, tag), title);
					// The guard entry pushed above is popped on this early return so that later
					// imports of the same map are not taken for a loop.
					importLoopGuard.pop();
					return(false);
				}
				if (importedLink != null)
					NodeContext.registerFileCheck(importedLink, treeView.getFileWatcher(), pPath, true);
				// The branch in the tree is reused only when the watcher exists, is not running,
				// and has a ready entry for pPath whose file exists and is not newer. For example,
				// a stored time of 1000 against an entry of 1200 forces a re-read and drops the
				// stored time. An entry of 1000 keeps the tree's branch.
				String dateStr = importedLink.getAttribute("System.UI.VirtualNode", "MapLastModified");
				if (treeView != null && dateStr != null) {
                    long lastMod = TextUtils.parseLong(dateStr);
                    FileWatcher fuc = treeView.getFileWatcher();
                    if(fuc == null) {
                        AppEnvironment.logDebug("! Failed to get file update checker. :" + checkPath, 1);
                        importLoopGuard.pop();
                        return false;
                    }
                    if(!fuc.isRunning()) {
                        CsvCell entry = fuc.getEntry(pPath);
                        if (entry != null) {
                            if(entry.isReady()) {
                                if (entry.exists()) {
                                    long orgLastMod = entry.getLastModified();
                                    if (orgLastMod > lastMod) {
                                        overwrite = false;
                                        AppEnvironment.log("!! Detected change: " + TimeFormat.format(orgLastMod, false) + ">" + TimeFormat.format(lastMod, false), 1);
                                        DataDirNode.removeAttributes(importedLink, "System.UI.VirtualNode:MapLastModified");
                                    }
                                    else {
                                        overwrite = true;	// 原本が更新されていなければ取り込み済みのノードをそのまま使う
                                    }
                                } else {
                                    AppEnvironment.logDebug("! Force update: map does not exist (FUC info). " + checkPath, 1);
                                    overwrite = false;
                                }
                            } else {
                                AppEnvironment.logDebug("! Force update: skipped check due to FUC Running now. " + checkPath, 1);
                                overwrite = false;
                            }
                        } else {
                            AppEnvironment.logDebug("! Force update: map haven't been registered to FUC. " + checkPath, 1);
                            overwrite = false;
                        }
                    } else {
                        AppEnvironment.logDebug("! Force update: can't check due to FUC Running. " + checkPath, 1);
                        overwrite = false;
                    }
                } else {
                    AppEnvironment.logDebug("! Force update: no lastmod info on the node. System.UI.VirtualNode:MapLastModified: " + checkPath, 1);
                    overwrite = false;
                }
			} else {
				overwrite = false;
			}
		}

		// The link may carry "#nodeId". For example, sub/b.mm#N7 gives target id N7, extension mm
		// and link sub/b.mm.
		String targetNodeId = FileUtils.getFragment(file);
		String mapExt = FileUtils.getExtension(file);
		String link = FileUtils.stripFragment(file);
		String importedPath = NodeInsertion.resolveImportPath(mapPath, link);
		MapNodeView vchild = (MapNodeView)importedLink.getView();
		// The selection is captured before the node is replaced so it can be found again in the
		// new branch. For a virtual node, the id from the source map is kept.
		String selectedNdId = treeView.getSelectedNodeId();
		NodeLinkApi selectedNd = null;
		if (selectedNdId != null) {
			selectedNd = DataDirNode.findNode(treeView.getRootNode(), selectedNdId, true);
		}
		String orgId = null;

		if (selectedNd != null) {
			if (DataDirNode.isVirtualNode(selectedNd)) {
				orgId = selectedNd.getOrgId();
			} else {
				orgId = selectedNd.getId();
			}
		}

		NodeLinkApi vpa = importedLink.getParent();
		// The new branch is inserted under importedLink's parent, so the view's root, which has
		// none here, cannot be replaced.
		if (importedLink.equals(treeView.getRootNode())) {
			importLoopGuard.pop();
			return(false);		// 読み込み対象がtreeViewのルートノードの場合は、処理終了
		}

		NodeLinkApi orgRoot = null;
		MapNodeView vparent = (MapNodeView)vpa.getView();
		try {
            // The missing-file error applies only when the file must be read. The view is disabled
            // and its included branches are detached, so stale content stops showing.
            if (vchild != null && !overwrite && !FileUtils.exists(importedPath)) {
				String msgFormat = importMessages.localize(
						"取りこみ対象のノードのあるマップの実体が見つかりません。取りこみはスキップされました。\n(%s)",
						"Errors/VMMEntityNotFoundError/Message");
				String title = importMessages.localize("一時取りこみエラー", "Errors/VMMEntityNotFoundError/Title");
				String tag = importedPath;
				if (importedPath == null) tag = "";
				Set<NodeLinkApi> links = vchild.getIncludes();
				if (links != null)
					NodeInsertion.detachIncludes(vchild, this.treeView.getLoader("Main"));
				vchild.setEnabled(false);	// Disabled 指定
				if (!localize)
					AppEnvironment.showMessage(String.format(msgFormat, tag), title);
				importLoopGuard.pop();
				return(false);
			}

			if (overwrite) {
				orgRoot = importedLink;
			} else {
				// ファイルから取り込み対象マップを読み込む
				try {
					// The reader is chosen by extension: native formats use LayoutState and "mm"
					// uses FreeMindIo. Any other extension leaves orgRoot null, and the import
					// returns false.
					if (FileUtils.isNativeExtension(mapExt, false)) {
						orgRoot = LayoutState.read(importedPath);
					} else if (mapExt.equalsIgnoreCase("mm")) {
						orgRoot = FreeMindIo.read(importedPath);
					}
                } catch(Exception e) {
                    vchild.setEnabled(false);	// Disabled 指定
                    AppEnvironment.logDebug("Failed external map import: " + importedPath + " Exception: " + e.toString()
                            + " , Message: " + e.getLocalizedMessage(), 1);
                    importLoopGuard.pop();
                    return(false);
                }
				if(orgRoot == null) {
					importLoopGuard.pop();
					return(false);
				}
				// A virtual import clears the attributes of the freshly read root. Every fresh
				// read drops its LinkToOrgNode so that applyOrgLinks can write a new one.
				if (updateOnly) {
					DataDirNode.clearAttributes(orgRoot);
				}
				DataDirNode.clearAttribute(orgRoot, "System.UI.VirtualNode:LinkToOrgNode", false);
			}

			if (orgRoot == null || !orgRoot.isValid()) {
				importLoopGuard.pop();
				return(false);
			}

			NodeLinkApi pTNI;
			// With a fragment, only that node's subtree is imported, and an id that is not found
			// fails the import. Without one, the whole map is imported.
			if (targetNodeId != null) {
				pTNI = DataDirNode.findNode(orgRoot, targetNodeId, true);
				if (pTNI == null) {
					AppEnvironment.logDebug("\nFAILED TO IMPORT: Doesn't exist nodeID:" + importedPath, 1);
					importLoopGuard.pop();
					return(false);
				}
			} else {
				pTNI = orgRoot;
			}
			FileUtils.toDirectoryPath(FileUtils.getParentPath(mapPath));
			String importedDir = FileUtils.toDirectoryPath(FileUtils.getParentPath(importedPath));

			// Nested links are imported into the source map's branch before it is copied, with
			// importedPath as their destination, so relative paths resolve from the source map.
			// Their results are not checked.
			if (updateOnly) {
				FileUtils.getParentPath(mapPath);
				String currentDir = FileUtils.combinePath(this.boundMapPath, FileUtils.getParentPath(mapPath));

				parentPaths.push(currentDir);
				// 取り込んだマップにさらに含まれる取り込みノードを再帰的に取り込む
				Set<NodeLinkApi> children = NodeContext.findLinkedRoots(pTNI);
				if (children != null) {
					for (NodeLinkApi child : children) {
						this.importMapNode(importedPath, child, true, localize);
					}
				}
				parentPaths.pop();
			}

			NodeLinkApi vRoot;
			if (updateOnly) {
				String mapRoot = FileUtils.toDirectoryPath(FileUtils.getParentPath(treeView.mapPath));
				long lm = FileUtils.getLastModified(importedPath);
				String newModDate = TextUtils.formatTimestamp(lm);

				// Stamps the source link and id on the nodes the walk reaches before any copy is
				// made. Values that are already present are kept.
				applyOrgLinks(pTNI, FileUtils.combinePath(mapRoot, importedPath));
				// A freshly read branch is copied, while a reused branch is marked in place.
				if (!overwrite) {
					AppEnvironment.logDebug("Update : Duplicate imported-branch : " + link, 1);
					pTNI = DataDirNode.copyTree(pTNI, false);
				}
				DataDirNode.eraseAttribute(pTNI, "System.UI:VirtualNode", "true");
				pTNI.setFlag("System.UI.VirtualNode", "Root", true);
				String sl = link;
				if (targetNodeId != null) sl = sl + "#" + targetNodeId;
				pTNI.setAttribute("System.UI.VirtualNode", "LinkedOriginalPath", sl);
				pTNI.setAttribute("System.Link", "OpenMode", "ImportTemporarily");
				pTNI.setAttribute("System.UI.VirtualNode", "MapLastModified", newModDate);

				FileWatcher fuc = this.treeView.getFileWatcher();
				// The watcher is started only when it has no targets yet.
				if (fuc != null && !fuc.hasAnyTarget()) {
					fuc.start(true);
					AppEnvironment.log("fuc hasAnyTarget:" + fuc.hasAnyTarget() + ", running:" + fuc.isRunning()
						+ ", onPost: " + fuc.isOnPost(), 1);
				}
				vRoot = pTNI;
			} else {
				// For a regular import the virtual markers are removed. If any node matches ids
				// already in the main loader's cache, the copy is made with newImport false and a
				// warning is shown in the GUI.
				DataDirNode.removeVirtualAttributes(pTNI);
				Map mapcache = this.treeView.getLoader("Main").getCache();
				Set<NodeLinkApi> overlappies = DataDirNode.findMatchingNodes(mapcache.keySet(), pTNI);
				boolean newImport;
				if (overlappies != null) {
					AppEnvironment.logDebug("!! Detected overlapped ID(s). nums=" + overlappies.size(), 1);
					if (AppEnvironment.isGuiEnabled()) AppEnvironment.showMessage("Detected overlapped ID(s). nums=" + overlappies.size(), "Warning");
					newImport = false;
				} else {
					newImport = true;
				}
				vRoot = DataDirNode.copyTree(pTNI, newImport);
			}

			// A reused branch is already in the tree, so link rewriting and the view swap apply
			// only to new content.
			if (!overwrite) {
				// ファイルリンクを取り込み先からの相対パスに変換する
				String vparentPath = mapPathBase;
				// A relative base is resolved against the bound folder so that links are rewritten
				// from importedDir to an absolute target.
				if (mapPathBase != null && !FileUtils.isAbsolutePath(vparentPath)) {
					if (this.boundMapPath == null) this.boundMapPath = FileUtils.getWorkingDirectory();
					vparentPath = FileUtils.resolvePath(this.boundMapPath, vparentPath);
				}
				DataDirNode.convertFileLinksDeep(vRoot, importedDir, vparentPath, true);
				HtmlFileProcessor.processDocument(vRoot, importedDir, vparentPath, true);

				if (vparent == null) {	// 親のビューが無い場合はデータ上で直接置き換える
					AppEnvironment.logDebug("ExtMap Changed: vparent == null: " + link, 1);
					// The index is taken before removal so the new branch fills the same slot.
					int cIdx = importedLink.getIndex();
					((DataDirNode) vpa).removeChild(importedLink);
					((DataDirNode) vpa).insertChild(cIdx, vRoot);
				} else {
					NodeLoader loader = this.treeView.getLoader("Main");
					AppEnvironment.showStatus("VMM update...");
					AppEnvironment.logDebug("VMM update...", 1);
					// A zero stamp means the lock was not obtained. The view then keeps its old
					// branch, but the selection restore and refresh below still run.
					if ((localLockStamp = loader.tryWriteLock(100L)) != 0L) {
						AppEnvironment.logDebug("ExtMap Changed: Sync model & view: " + link, 1);
						int cIdx = importedLink.getIndex();
						NodeInsertion.removeView(vchild, loader);
						NodeInsertion.insertView(vparent, cIdx, new MapNodeView(vRoot), this.treeView.getLoader("Main"));	// 取り込み
						this.treeView.model.registerNode(vRoot, "Main", null, false);
						loader.unlockWrite(localLockStamp);
						// The stamp is cleared right after unlocking so the finally block does not
						// unlock a second time.
						localLockStamp = 0L;
						AppEnvironment.showStatus("VMM update... Done.");
						AppEnvironment.logDebug("VMM update...  Done.", 1);
					} else {
						AppEnvironment.showStatus("VMM update... Skipped due to write-lock failure.");
						AppEnvironment.logDebug("VMM update... Skipped due to write-lock failure.", 1);
					}
					// The selection is restored only if it lay inside the replaced node. The order
					// tried is: the node found by source id in the new branch, then the source id
					// itself, then the previous id, then the new branch's root.
					if(selectedNd != null && selectedNd.isDescendantOf(importedLink)) {
						if(orgId != null) {
							// 取り込んだノードの中から原本のIDで選択ノードを探す
							NodeLinkApi selectNode = DataDirNode.findNode(vRoot, orgId, true);
							if (selectNode != null) {
								AppEnvironment.log("VMM refresh branch : Re-Select node by new ID obtained with orgID(" + selectNode.getId() + ")" + link, 1);
								treeView.selectNode(selectNode.getId(), false, true);
							} else {
								AppEnvironment.logDebug("VMM refresh branch : Re-Select node by orgID(" + orgId + ")" + link, 1);
								treeView.selectNode(orgId, false, true);
							}
						} else if (selectedNdId != null) {
							AppEnvironment.logDebug("VMM refresh branch : No org nodeID : Re-Select node by prev selected node ID(" + selectedNdId + ")" + link, 1);
							treeView.selectNode(selectedNdId, false, true);
						} else {
							String selectId;
							AppEnvironment.logDebug("VMM refresh branch : No org/selectedID : Re-Select node by virtual root ID(" + (selectId = vRoot.getId()) + ")" + link, 1);
							treeView.selectNode(selectId, false, true);
						}
					}
					treeView.refresh((Graphics)null);
					treeView.refresh((Graphics)null);
				}
			}

			// Re-enables a view that an earlier failed import disabled.
			if (vchild != null) vchild.setEnabled(true);

			importLoopGuard.pop();
			return(true);					// 成功、正常終了
		} catch (Exception e) {
			// Any exception in the steps above ends the import with false after its guard entry is
			// popped.
			importLoopGuard.pop();
			e.printStackTrace();
			return(false);
		} finally {
			NodeLoader mainLoader = this.treeView.getLoader("Main");
			if (localLockStamp != 0L) mainLoader.unlockWrite(localLockStamp);
		}
	}

    /**
     * Runs one top-level import of every linked root under a branch, with error dialogs
     * suppressed, then updates the model once. Focus is set after the first run that finds linked
     * roots, on the current selection or else the root.
     */
    public final synchronized void importBranch(NodeLinkApi root) {
        // A fresh run starts with an empty guard, so entries left by an earlier aborted run cannot
        // block it.
        importLoopGuard.reset();
        Set<NodeLinkApi> incChildren;
        if ((incChildren = NodeContext.findLinkedRoots(root)) != null) {
            for (NodeLinkApi incChild : incChildren) {
                importNodeSynchronized(incChild, true, true);
            }
            if(this.treeView != null) this.treeView.model.update();

            // 初回のみ取り込み後のフォーカスを設定する
            if (!initialFocusDone) {
                initialFocusDone = true;
                String sId;
                if ((sId = this.treeView.getSelectedNodeId()) == null) {
                    AppEnvironment.logDebug("initial focus for VMM included map: " + "Root", 1);
                    this.treeView.focusNode(this.treeView.getRootNode().getId(), true);
                } else {
                    AppEnvironment.logDebug("initial focus for VMM included map: " + "Node ID: " + sId, 1);
                    this.treeView.focusNode(sId, true);
                }
            }
        }
    }

    /**
     * Applies OrgLinkInitializer over the branch. A failed walk is only printed, and the import
     * goes on with whatever was stamped.
     */
    private void applyOrgLinks(NodeLinkApi vRoot, String originalPath) {
        NodeWalker walker = new NodeWalker();
        try {
            walker.walk(vRoot, new OrgLinkInitializer(this, originalPath));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Forces the linked roots under a branch to be re-read. Removing MapLastModified sends their
     * next import down the no-timestamp path, and displayed views have their included branches
     * detached.
     */
    public final void refreshLinkedViews(NodeLinkApi rootImported) {
        Set<NodeLinkApi> incs = NodeContext.findLinkedRoots(rootImported);
        if(incs == null) return;
        for(NodeLinkApi n: incs) {
            DataDirNode.removeAttributes(n,
                    "System.UI.VirtualNode:MapLastModified");
            TreeNode node = (TreeNode)n.getView();
            if(treeView != null && node != null) {
                if(node.isDisplayed())
                    NodeInsertion.detachIncludes((MapNodeView)node, this.treeView.getLoader("Main"));
            }
        }
    }

}
