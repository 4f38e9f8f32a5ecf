/*
 * Replaces link nodes in a tree view with the content of the external maps they point to. A link
 * can be pulled in as a virtual branch, marked with its source path and modification time, or as a
 * permanent copy. importAll collects the link nodes and passes each to importNodeImpl, which
 * recurses through importChildren for links nested in the loaded content. Two stacks are shared
 * across that recursion: importStack holds the map paths being imported, to stop cycles, and
 * pathStack holds the base directory for rebasing links of nested imports. Each return of
 * importNodeImpl after its push pops importStack again.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Graphics;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.gantt.CalendarDate;
import jp.or.solnonia.common.ui.ArrowLinkCreator;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.resources.MessageBundle;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.format.MindMapXml;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.node.LicenseChecker;
import jp.or.solnonia.common.util.node.NodeWalker;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 外部マップのインポートおよび参照を行うクラスです。
 */
public final class VirtualNodeImporter {
	/** 所属するマップ・ビュー */
	private TreeViewComponent treeView = null;
	/**
	 * Directory of the bound map file, set by updateMapPath. It is the base for relativizing link
	 * paths and falls back to the current directory during rebasing when still null.
	 */
	private String mapPath = null;

	/**
	 * Import message bundle, looked up once in the no-arg constructor and used for the error
	 * dialog texts.
	 */
	private final MessageBundle messages;

	/**
	 * Created only by the tree-view constructor; with the no-arg constructor it stays null.
	 */
	private ArrowLinkCreator view = null;

	/**
	 * Returns null when the importer was built without a tree view.
	 */
	public final ArrowLinkCreator getView() {
		return this.view;
	}

	/** 取りこみ中のマップのパスを記録し、取りこみのループを検出します。 */
	private ObjectStack importStack = null;
	/** 子の取りこみ時に基準とするパスを記録します。 */
	private ObjectStack pathStack = null;

	/**
	 * Set by the first importAll pass, so the initial focus is applied only once per importer.
	 */
	private boolean focusInitialized;

	/**
	 * Both stacks start empty; treeView, mapPath and view stay null with this constructor.
	 */
	public VirtualNodeImporter() {
		this.messages = AppEnv.getApplication().getUiResources().getBundle("/Messages/File/Import");
		this.importStack = new ObjectStack();
		this.pathStack = new ObjectStack();
		this.focusInitialized = false;
	}

	/**
	 * Chaining to this() first builds the bundle and stacks; updateMapPath must follow the
	 * treeView assignment because it does nothing while treeView is null.
	 */
	public VirtualNodeImporter(final TreeViewComponent treeView) {
		this();
		this.treeView = treeView;
		updateMapPath();

		this.view = new ArrowLinkCreator();
		this.view.setTreeView(treeView);
		this.view.reset();
	}

	/**
	 * 関連付けられたマップのファイルの場所から、マップのディレクトリを更新します。
	 */
	public final void updateMapPath() {
		if (this.treeView != null)
		{
			// When treeView is null the method leaves mapPath at its previous value.
			this.mapPath = FileUtils.getParentDirectory(this.treeView.bindedFilePath);
			AppEnv.logAtLevel("updated bound mappath=" + this.mapPath, 1);
		}
	}

	/**
	 * 外部マップをインポートします。
	 * @param targetNode 取り込むトピックノード
	 * @param makeChildOfRoot 真なら仮想ノード(一時取りこみ)として取り込む
	 * @return インポートに成功した場合に真
	 */
	public final boolean importNode(final Labeled targetNode, final boolean makeChildOfRoot) {
		// The host map's own path is the first cycle key and the base for resolving the node's
		// link; error dialogs are shown.
		return this.importNodeImpl(this.treeView.bindedFilePath, targetNode, makeChildOfRoot, false);
	}

	/**
	 * 外部マップを仮想ノードとして、エラーメッセージを出さずにインポートします。
	 * makeChildOfRoot と suppressErrorMessages の値は使われません。
	 * @param targetNode 取り込むトピックノード
	 * @return インポートに成功した場合に真
	 */
	private synchronized boolean importNodeSync(final Labeled targetNode, final boolean makeChildOfRoot, final boolean suppressErrorMessages) {
		// Used by importAll for each collected link node.
		return this.importNodeImpl(this.treeView.bindedFilePath, targetNode, true, true);
	}

	/**
	 * 外部マップのインポート処理の実装部です。
	 * @param targetMapPath インポートするトピックが属するマップの場所
	 * @param root 取り込むトピックノード
	 * @param makeChildOfRoot 真なら仮想ノード(一時取りこみ)として取り込む
	 * @param suppressErrorMessages 真ならエラーダイアログを表示しない
	 * @return インポートに成功した場合は真
	 */
	private boolean importNodeImpl(final String targetMapPath, final Labeled root, final boolean makeChildOfRoot, final boolean suppressErrorMessages) {
		// 真なら外部マップを読み込み直さず、既存のノードをそのまま使う
		boolean systemInvalidate = false;
		// Stamp returned by tryLock; nonzero means the Main lock is held, and the finally block
		// releases it if still set.
		long sel = 0L;
		final Labeled linkedRoot = root;
		if (linkedRoot == null) {
			return false;
		}
		// Normalizing separators lets the same map written with backslashes or slashes match the
		// same cycle key.
		final String extMapPath = FileUtils.toSlashes(targetMapPath);
		// 既に読み込まれているか (無限ループを避ける).
		if (this.importStack.contains(extMapPath)) {
			// The map is already being imported by an enclosing call, so a chain such as A to B to
			// A stops here.
			AppEnv.logAtLevel("********** Detected import loop. terminated import: " + extMapPath, 1);
			this.importStack.dump();
			return false;
		}
		// From here on every return pops this entry again.
		this.importStack.push(extMapPath);

		// Root属性を持っているノードならば外す
		if (!makeChildOfRoot && TwmDataDirNode.isRootVirtualChild(linkedRoot)) {
			// For a permanent import, a node marked as virtual root is detached before its link is
			// read.
			TwmDataDirNode.detachVirtualNode(linkedRoot);
		}

		// May be replaced below by the original path recorded on an existing virtual root.
		String fileLink = TwmDataDirNode.getFileLink(linkedRoot);

		// The top entry is the base pushed by an enclosing import; a null top falls back to "./".
		String basePath = (String) this.pathStack.peek();
		if (basePath == null) {
			basePath = "./";
		}
		// An existing temporary import decides here whether its cached subtree can be reused
		// (systemInvalidate true) or the source map must be read again.
		if (linkedRoot.getBooleanProperty("System.UI.VirtualNode", "Root")) {
			final String openMode = linkedRoot.getTextProperty("System.Link", "OpenMode");
			if (openMode != null && openMode.equals("ImportTemporarily")) {
				// Starts as reuse; the checks below switch to a re-read when the source may have
				// changed.
				systemInvalidate = true;
				final String linkedOriginalPath = FileUtils.toSlashes(linkedRoot.getTextProperty("System.UI.VirtualNode", "LinkedOriginalPath"));

				// The recorded path is relative to the map that holds this node, so a value such
				// as "sub/b.twm#n5" in a node of "/m/a.twm" is looked up under "/m" without its
				// fragment.
				final String linkedFilePath = FileUtils.resolvePath(FileUtils.getParentDirectory(extMapPath), FileUtils.stripFragment(linkedOriginalPath));
				fileLink = linkedOriginalPath;
				// Map-relative key under which the file watcher registers and reports this source.
				final String relativeToMap = FileUtils.relativize(this.mapPath, linkedFilePath);

				// No recorded path or no file: the branch is skipped, with a dialog unless
				// suppressed.
				if (fileLink == null || !FileUtils.exists2(linkedFilePath)) {
					final String format = messages.getMessage("仮想合成対象のノードの実体情報がありません。取りこみはスキップされました。(%s)", "Errors/VMMEntityInfoBrokenError/Message");
					final String title = messages.getMessage("一時取りこみエラー", "Errors/VMMEntityInfoBrokenError/Title");
					String nodeLabel = linkedRoot.getLabel();
					if (nodeLabel == null) {
						nodeLabel = "";
					}
					if (!suppressErrorMessages) {
						// エラーメッセージ
						AppEnv.showErrorDialog(String.format(format, nodeLabel), title);
					}
					this.importStack.pop();
					return false;
				}

				if (root != null) {
					LicenseChecker.registerToWatcher(root, this.treeView.getFileWatcher(), relativeToMap, true);
				}

				// Timestamp written by a previous import.
				final String lastModifiedStr = linkedRoot.getTextProperty("System.UI.VirtualNode", "MapLastModified");
				// 関連マップの更新日時を比較し、更新されていれば読み込み直す
				if (this.treeView != null && lastModifiedStr != null) {
					// Reuse is kept only when the watcher is idle and holds a sealed, existing
					// entry that is not newer. Example: recorded 1000 and entry 1500 means a
					// re-read and the stored time is cleared; entry 800 means reuse.
					final long vmm_lastmod = StringUtil.parseMillis(lastModifiedStr);
					final FileWatcher checker = this.treeView.getFileWatcher();
					if (checker == null) {
						AppEnv.logAtLevel("! Failed to get file update checker. :" + linkedFilePath, 1);
						this.importStack.pop();
						return false;
					}
					// When the watcher is running, the 203 branch leaves systemInvalidate true.
					if (!checker.isRunning()) {
						final TwmXmlCodec entry = checker.getEntry(relativeToMap);
						if (entry != null) {
							if (entry.isSealed()) {
								if (entry.exists()) {
									final long mapupdate = entry.getModifiedTime();
									if (mapupdate > vmm_lastmod) { // 関連マップの更新チェック
										systemInvalidate = false;
										AppEnv.logAtLevel("!! Detected change: "
												+ CalendarDate.formatTime(mapupdate, false)
												+ ">" + CalendarDate.formatTime(vmm_lastmod, false), 1);
										TwmDataDirNode.filterProperties(root, "System.UI.VirtualNode:MapLastModified");
									} else {
										systemInvalidate = true;
									}
								} else {
									// On this branch systemInvalidate keeps the value true set at
									// 140.
									AppEnv.logAtLevel("! Force update: map does not exist (FUC info). " + linkedFilePath, 1);
								}
							} else {
								AppEnv.logAtLevel("! Force update: skipped check due to FUC Running now. " + linkedFilePath, 1);
								systemInvalidate = false;
							}
						} else {
							AppEnv.logAtLevel("! Force update: map haven't been registered to FUC. " + linkedFilePath, 1);
							systemInvalidate = false;
						}
					} else {
						AppEnv.logAtLevel("! Force update: can't check due to FUC Running. " + linkedFilePath, 1);
					}
				} else {
					AppEnv.logAtLevel("! Force update: no lastmod info on the node. System.UI.VirtualNode:MapLastModified: " + linkedFilePath, 1);
					systemInvalidate = false;
				}
			} else {
				// Virtual roots with any other open mode are always read again.
				systemInvalidate = false;
			}
		}

		// リンクとなっている値からマップのパスとトピックのIDを分離する
		final String nodeID = FileUtils.getFragment(fileLink);
		// For a link like "sub/b.twm#n5" the fragment is the topic ID and the rest the map path
		// whose extension picks the reader.
		final String extension = FileUtils.getExtension(fileLink);
		final String relativePath = FileUtils.stripFragment(fileLink);
		// Resolved against the map that contains the link, not the bound map.
		final String extMapAbsPath = TreeEditor.resolveName(extMapPath, relativePath);

		final DocumentWindow doc = (DocumentWindow)root.getUserData();

		// 取りこみ後に選択を復元するため、現在の選択ノードの情報を保持しておく
		final ConfigSource cfg = this.treeView.getConfigSource();
		Labeled cfgData = null;
		String selectedIdOrigin = null;

		if (cfg != null) {
			cfgData = (Labeled)cfg.getData();
			selectedIdOrigin = cfgData.getToken();
		}
		String nodeIdOrg = null;
		if (cfgData != null) {
			// A selected virtual node keeps its stored token, which survives copying where the
			// live token may not.
			if (TwmDataDirNode.isVirtualNode(cfgData)) {
				nodeIdOrg = cfgData.getStoredToken();
			} else {
				nodeIdOrg = cfgData.getToken();
			}
		}

		final Labeled parent = root.getParent();
		// The view's root node is never replaced; importing it fails.
		if (root.equals(this.treeView.getRootNode())) {
			this.importStack.pop();
			return false;
		}

		Labeled dataNodeRoot = null;
		// Parent's view; null leads to a model-only replacement further down.
		final DocumentWindow older = (DocumentWindow)parent.getUserData();

		try {
			if(doc != null)
			{
				// Only when re-reading: a missing source clears the node's displayed children
				// under the Main lock and ends editing.
				if (!systemInvalidate && !FileUtils.exists2(extMapAbsPath)) {
					final String format = messages.getMessage("取りこみ対象のノードのあるマップの実体が見つかりません。取りこみはスキップされました。\n(%s)", "Errors/VMMEntityNotFoundError/Message");
					final String title = messages.getMessage("一時取りこみエラー", "Errors/VMMEntityNotFoundError/Title");
					String pathLabel = extMapAbsPath;
					if (extMapAbsPath == null) {
						pathLabel = "";
					}
					// Children are removed only when the view reports a child set.
					final Set setInstance = doc.getChildren();
					if(setInstance != null) {
						TreeEditor.removeChildren(doc, this.treeView.getMapLock("Main"));
					}
					doc.setEditing(false);
					if (!suppressErrorMessages) {
						// エラーメッセージ
						AppEnv.showErrorDialog(String.format(format, pathLabel), title);
					}
					this.importStack.pop();
					return false;
				}
			}

			// Reuse: the node's current subtree is taken as it is, without reading a file.
			if (systemInvalidate) {
				dataNodeRoot = root;
			} else {
				try {
					// The reader is chosen by extension; any other extension leaves dataNodeRoot
					// null and fails below.
					if(FileUtils.isTargetType(extension, false)) {
						dataNodeRoot = TwmXmlCodec.read(extMapAbsPath);
					} else if (extension.equalsIgnoreCase("mm")) {
						dataNodeRoot = MindMapXml.read(extMapAbsPath);
					}
				} catch (final Exception ex) {
					doc.setEditing(false);
					AppEnv.logAtLevel("Failed external map import: " + extMapAbsPath + " Exception: " + ex.toString() + " , Message: " + ex.getLocalizedMessage(), 1);
					this.importStack.pop();
					return false;
				}
				if(dataNodeRoot==null)
				{
					this.importStack.pop();
					return false;
				}
				if(makeChildOfRoot)
				{
					TwmDataDirNode.clearTreeLinks(dataNodeRoot);
				}
				TwmDataDirNode.filterPropertyList(dataNodeRoot, "System.UI.VirtualNode:LinkToOrgNode", false);
			}
			// Only container nodes can be imported.
			if(dataNodeRoot==null || !dataNodeRoot.isContainer())
			{
				this.importStack.pop();
				return false;
			}
			// アンカーがある場合、トピックを検索
			Labeled target;
			// With an anchor only the matching topic of the loaded tree is imported; an unknown ID
			// fails the import.
			if(nodeID != null) {
				target = TwmDataDirNode.findNode(dataNodeRoot, nodeID, true);
				if(target==null) {
					AppEnv.logAtLevel("\nFAILED TO IMPORT: Doesn't exist nodeID:" + extMapAbsPath, 1);
					this.importStack.pop();
					return false;
				}
			} else {
				target = dataNodeRoot;
			}
			FileUtils.normalizePath(FileUtils.getParentDirectory(extMapPath));
			// Source map directory, from which links inside the imported nodes are rebased below.
			final String extMapPathParent = FileUtils.normalizePath(FileUtils.getParentDirectory(extMapAbsPath));
			// 取り込むノードの中の取りこみノードも取り込む
			if(makeChildOfRoot) {
				FileUtils.getParentDirectory(extMapPath);
				// Base for nested imports, relative to the bound map's directory; nested calls
				// read it through peek, and the pop restores the previous base.
				final String mapPathFromParentNode = FileUtils.relativize(this.mapPath, FileUtils.getParentDirectory(extMapPath));
				this.pathStack.push(mapPathFromParentNode);
				// Nested links are imported in place before the branch is copied, with the source
				// map as their cycle key.
				this.importChildren(target, extMapAbsPath, suppressErrorMessages);
				this.pathStack.pop();
			}

			Labeled importedRoot;
			if(makeChildOfRoot)
			{
				// 仮想ノードとして取り込み、元のマップの場所と更新日時を記録する
				final String bindedMapDir = FileUtils.normalizePath(FileUtils.getParentDirectory(this.treeView.bindedFilePath));
				final String extMapLastModifiedStr = StringUtil.formatMillis(FileUtils.getLastModified(extMapAbsPath));
				// The visitor receives the source map path relative to the bound map's directory.
				this.traverseImport(target, FileUtils.relativize(bindedMapDir, extMapAbsPath));
				if(!systemInvalidate) {
					AppEnv.logAtLevel("Update : Duplicate imported-branch : " + relativePath, 1);
					// Only freshly read content is copied; a reused branch is marked in place.
					target = TwmDataDirNode.copyTree(target, false);
				}
				// These markers are the ones read back at the top of this method on the next
				// import, so they must keep the same keys.
				TwmDataDirNode.updateProperty(target, "System.UI:VirtualNode", "true");
				target.setBooleanProperty("System.UI.VirtualNode", "Root", true);
				String originalNodePath = relativePath;
				if (nodeID != null) {
					originalNodePath = originalNodePath + "#" + nodeID;
				}
				target.setTextProperty("System.UI.VirtualNode", "LinkedOriginalPath", originalNodePath);
				target.setTextProperty("System.Link", "OpenMode", "ImportTemporarily");
				target.setTextProperty("System.UI.VirtualNode", "MapLastModified", extMapLastModifiedStr);
				final FileWatcher checker = this.treeView.getFileWatcher();
				// Tells the watcher there is now at least one source to watch.
				if (checker != null && !checker.hasAnyTarget()) {
					checker.setHasAnyTarget(true);
					AppEnv.logAtLevel("fuc hasAnyTarget:" + checker.hasAnyTarget() + ", running:" + checker.isRunning() + ", onPost: " + checker.isOnPost(), 1);
				}
				importedRoot = target;
			}
			else
			{
				// Permanent copy: virtual markers are removed and the branch's IDs are compared
				// with the keys of the Main map.
				TwmDataDirNode.stripVirtualProperties(target);
				final MapLock mapLock = this.treeView.getMapLock("Main");
				final Map map = mapLock.getMap();
				final Set overlapped = TwmDataDirNode.findNodesMatching(map.keySet(), target);
				final boolean renewIds;
				if(overlapped!=null) {
					AppEnv.logAtLevel("!! Detected overlapped ID(s). nums=" + overlapped.size(), 1);
					// The overlap is shown as a dialog only when AppEnv.isDevel() is true.
					if (AppEnv.isDevel()) {
						AppEnv.showErrorDialog("Detected overlapped ID(s). nums=" + overlapped.size(), "Warning");
					}
					renewIds = false;
				}
				else
				{
					renewIds = true;
				}
				importedRoot = TwmDataDirNode.copyTree(target, renewIds);
			}

			// A reused branch is already in place, so rebasing and swapping run only for new
			// content.
			if(!systemInvalidate)
			{
				// A relative base is resolved against the map directory, for example "./" becomes
				// the bound map's directory.
				String prevPath = basePath;
				if (basePath != null && !FileUtils.isAbsolute(prevPath)) {
					if (this.mapPath == null) {
						this.mapPath = FileUtils.getCurrentDir();
					}
					prevPath = FileUtils.resolvePath(this.mapPath, prevPath);
				}

				// 取り込んだノードのリンクを、取りこみ先から見たパスに直す
				TwmDataDirNode.rebaseFileLinks(importedRoot, extMapPathParent, prevPath, true);
				// Links inside the branch were written relative to the source map and must point
				// from the importing map instead.
				HtmlLinkConverter.convertTaskLinks(importedRoot, extMapPathParent, prevPath, true);

				// The parent has no view, so only the model children are swapped at the same
				// index.
				if (older == null)
				{
					AppEnv.logAtLevel("ExtMap Changed: vparent == null: " + relativePath, 1);
					final int idx = root.getLevel();
					((TwmDataDirNode) parent).removeChild(root);
					((TwmDataDirNode) parent).insertChildAt(idx, importedRoot);
				}
				// 表示中のノードを差し替える
				else
				{
					final MapLock mapLock = this.treeView.getMapLock("Main");
					AppEnv.setStatusMessage("VMM update...");
					AppEnv.logAtLevel("VMM update...", 1);
					// tryLock yields 0 on failure; the swap is skipped, but selection restore and
					// repaint still run.
					if ((sel = mapLock.tryLock(100L))==0L)
					{
						AppEnv.setStatusMessage("VMM update... Skipped due to write-lock failure.");
						AppEnv.logAtLevel("VMM update... Skipped due to write-lock failure.", 1);
					}
					else
					{
						AppEnv.logAtLevel("ExtMap Changed: Sync model & view: " + relativePath, 1);
						final int idx = root.getLevel();
						// The old view is removed, a new view for the imported root is inserted at
						// the same index, and the map is applied to it.
						TreeEditor.removeNode(doc, mapLock);
						TreeEditor.insertNode(older, idx, new DocumentWindow(importedRoot), this.treeView.getMapLock("Main"));
						this.treeView.mapController.applyMap(importedRoot, "Main", null, false);
						mapLock.release(sel);
						// Cleared so the finally block does not release the same stamp twice.
						sel = 0L;
						AppEnv.setStatusMessage("VMM update... Done.");
						AppEnv.logAtLevel("VMM update...  Done.", 1);
					}
					// 差し替えたノードの下が選択されていた場合は選択し直す
					if (cfgData != null && cfgData.isDescendantOf(root)) {
						if (nodeIdOrg != null) {
							final Labeled vnode = TwmDataDirNode.findNode(importedRoot, nodeIdOrg, true);
							if (vnode != null)
							{
								AppEnv.logAtLevel("VMM refresh branch : Re-Select node by new ID obtained with orgID("
										+ vnode.getToken() + ")" + relativePath, 1);
								this.treeView.selectNode(vnode.getToken(), false, true);
							}
							else
							{
								AppEnv.logAtLevel("VMM refresh branch : Re-Select node by orgID(" + nodeIdOrg + ")" + relativePath, 1);
								this.treeView.selectNode(nodeIdOrg, false, true);
							}

						} else if (selectedIdOrigin != null) {
							AppEnv.logAtLevel("VMM refresh branch : No org nodeID : Re-Select node by prev selected node ID(" + selectedIdOrigin + ")" + relativePath, 1);
							this.treeView.selectNode(selectedIdOrigin, false, true);
						} else {
							final String tid = importedRoot.getToken();
							AppEnv.logAtLevel("VMM refresh branch : No org/selectedID : Re-Select node by virtual root ID(" + tid + ")" + relativePath, 1);
							this.treeView.selectNode(tid, false, true);
						}
					}
					this.treeView.repaint((Graphics)null);
					this.treeView.repaint((Graphics)null);
				}
			}
			// Success re-enables editing; failure paths above turn it off.
			if(doc!=null) {
				doc.setEditing(true);
			}
			this.importStack.pop();
			return true;
		} catch (final Exception ex) {
			this.importStack.pop();
			ex.printStackTrace();
		} finally {
			// Releases the lock if an exception left it held after tryLock.
			final MapLock mapLock = this.treeView.getMapLock("Main");
			if(sel!=0L) {
				mapLock.release(sel);
			}
		}
		return false;
	}


	/**
	 * Each link node under the given node is imported as a virtual branch; extMapPath becomes its
	 * targetMapPath, so cycles through the source map are detected.
	 */
	private void importChildren(final Labeled child, final String extMapPath, final boolean suppressErrorMessages) {
		final Set<Labeled> linkNodeList = LicenseChecker.collectNodes(child);
		if (linkNodeList == null) {
			return;
		}

		for(final Labeled fileLink : (Set<Labeled>)(linkNodeList)) {
			this.importNodeImpl(extMapPath, fileLink, true, suppressErrorMessages);
		}
	}

	/**
	 * マップ内の取りこみノードをすべてインポートします。
	 * @param rootNode 取りこみノードを探すノード
	 */
	public final synchronized void importAll(final Labeled rootNode) {
		// Each pass starts with an empty cycle stack.
		this.importStack.clear();
		final Set<Labeled> linkNodes = LicenseChecker.collectNodes(rootNode);
		if (linkNodes == null) {
			return;
		}

		// Results are not checked; a failing link does not stop the others.
		for(final Labeled extNode : (Set<Labeled>)(linkNodes)) {
			this.importNodeSync(extNode, true, true);
		}
		// 更新
		if (this.treeView != null) {
			// One refresh after all imports instead of one per node.
			this.treeView.mapController.refresh();
		}

		// 最初の取りこみ後に一度だけ初期フォーカスを設定する
		if (!this.focusInitialized) {
			this.focusInitialized = true;
			// Restores the previous focus path if there is one, otherwise focuses the root.
			final String nodeIDOfFocusRoutePrev = this.treeView.getFocusIdPath();
			if (nodeIDOfFocusRoutePrev == null) {
				AppEnv.logAtLevel("initial focus for VMM included map: Root", 1);
				this.treeView.focusNode(this.treeView.getRootNode().getToken(), true);
				return;
			}
			AppEnv.logAtLevel("initial focus for VMM included map: Node ID: " + nodeIDOfFocusRoutePrev, 1);
			this.treeView.focusNode(nodeIDOfFocusRoutePrev, true);
		}
	}

	/**
	 * Walk errors are printed and swallowed so the import continues.
	 */
	private void traverseImport(final Labeled rootNode, final String extMapPath) {
		final NodeWalker walker = new NodeWalker();
		try {
			walker.walk(rootNode, new ImportVisitor(this, extMapPath));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取りこみノードの更新日時の記録を消し、読み込み済みの表示から子ノードを取り除きます。
	 * @param rootNode 取りこみノードを探すノード
	 */
	public final void refreshViews(final Labeled rootNode) {
		// After this, each link node has no recorded time, so the next import reads its source
		// again.
		final Set<Labeled> linkNodeList = LicenseChecker.collectNodes(rootNode);
		if (linkNodeList == null) {
			return;
		}

		final Iterator<Labeled> iterator = linkNodeList.iterator();
		while(iterator.hasNext()) {
			final Labeled node = iterator.next();
			TwmDataDirNode.filterProperties(node, "System.UI.VirtualNode:MapLastModified");
			final ConfigSource config = (ConfigSource)node.getUserData();
			// Only views that report themselves loaded have their children removed, under the Main
			// lock.
			if (this.treeView != null && config != null && config.isLoaded()) {
				final DocumentWindow v = (DocumentWindow)config;
				TreeEditor.removeChildren(v, this.treeView.getMapLock("Main"));
			}
		}
	}
}
