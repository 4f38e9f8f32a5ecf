/*
 * Receives drops on the tree view. drop first checks for the end of a local drag and moves the
 * node. Otherwise it hit-tests the drop point to a target view and reads the transferable by the
 * first matching flavor: node from another frame, file list, URL (Windows only), then string. Node
 * and file drops set droppedPath, URL and "http" strings set pendingUrl, and other strings become
 * a child node at once. Then droppedPath becomes an S4S, file or shortcut link node and pendingUrl
 * a URL link node, each inserted through the undo manager. setTreeView must run before any drop,
 * since drop dereferences treeView and viewController.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.link.FileLinkScanner;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.transfer.TreeNodeTransferable;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.serializers.ViewTreeElemHolder;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * TWMTreeViewComponentへのDnD(ノード、ファイル、URL、文字列)を受けるターゲット
 */
public final class TreeDropTarget extends DropTargetAdapter {

	/**
	 * Taken from treeView.mapController in setTreeView; null until then.
	 */
	private TreeViewController viewController = null;
	private TWMTreeViewComponent treeView = null;
	/**
	 * Either a filesystem path from a file drop or "basePath#id" from a node drop; set while
	 * reading flavors and consumed by the link phase.
	 */
	private String droppedPath = null;

	/**
	 * URL text from a URL flavor or an "http" string; turned into a URL link node after the
	 * file-link phase.
	 */
	private String pendingUrl = null;
	/**
	 * The node imported from another frame; being non-null is what selects the S4S link branch
	 * below.
	 */
	private TWMNode droppedNode = null;

	/**
	 * Built once in the static block; if building throws ClassNotFoundException, the exception is
	 * printed and the flavor stays null.
	 */
	private static DataFlavor urlFlavor = null;
	private static DataFlavor nodeFlavor = null;

	static {
		try {
			// Naming java.net.URL as the representation class makes getTransferData return a URL,
			// which the URL branch casts.
			urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
			nodeFlavor = new DataFlavor(TreeNodeTransferable.getMimeType());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ドロップ操作を解釈し、ドロップ先ノードへリンク等のノードを追加する。
	 */
	@Override
	public final void drop(final DropTargetDropEvent event) {
		AppEnvironment.logDebug("drop", 1);

		//ローカルドラッグの後なら、ドロップそのものを無視する
		if (viewController.enabled) {
			AppEnvironment.logDebug("Detected End of Local-Dragging. DropEvent was ignored.", 1);
			Point lpoint = new Point(event.getLocation());
			event.rejectDrop();
			// The window-relative drop location is converted to content coordinates, which
			// moveNodeToPoint receives.
			Point contpoint = viewController.toContentPoint(lpoint);
			// ターゲットパネルを取り出す
			TWMUIViewTreeElemIntf tgtView = viewController.currentView;
			TWMNode xnode = (TWMNode) tgtView.getUserObject();

			AppEnvironment.logDebug("ドラッグ終了(DropTarget) from:[" + xnode.getName() + "]", 1);
			treeView.moveNodeToPoint(contpoint, tgtView);
			viewController.enabled = false; //最終的なドロップ処理だからフラグをfalseに設定。
			return;
		}

		AppEnvironment.logDebug("", 1);
		Point point = new Point(event.getLocation());
		// The same content-coordinate conversion is used for the hit test, which yields the
		// element under the point, or a null element when nothing is hit.
		Point cpoint = viewController.toContentPoint(point);
		// ターゲット収集
		ViewTreeElemHolder holder = viewController.hitTestWith(
				"Main",
				cpoint,
				true,
				treeView.hitDepth);

		TWMUIViewTreeElemIntf targetView = holder.element;
		// A missing or marked target rejects the drop and ends it, since nothing can be inserted.
		if (targetView == null || targetView.isMarked()) {
			event.rejectDrop();
			return;
		}

		try {
			AppEnvironment.logDebug("getting transferable...", 1);
			Transferable tr = event.getTransferable();
			AppEnvironment.logDebug("done.", 1);
			DataFlavor[] flavors = tr.getTransferDataFlavors();
			// check
			for (DataFlavor f : flavors) {
				AppEnvironment.logDebug("dropped flavors:" +
						f.getHumanPresentableName() +
						"(" + f.toString() + ")", 1);
			}
			// Flavors are tested in a fixed order and only the first supported one is handled, so
			// a transferable offering both a node and a string is treated as a node.
			if (tr.isDataFlavorSupported(nodeFlavor)) {
				event.acceptDrop(DnDConstants.ACTION_MOVE);
				AppEnvironment.logDebug("Drop from another frame.", 1);
				if (event.getSource().equals(this)) {
					//ドラッグ側と受け取り側が同一ならドロップ拒否
					AppEnvironment.logDebug("reject drop: same frame.", 1);
					event.rejectDrop();
				} else {
					//別ウィンドウからのインポートとして処理
					TWMUIViewTreeElemIntf view = (TWMUIViewTreeElemIntf) tr.getTransferData(nodeFlavor);
					if (view != null) {
						TWMNode node = (TWMNode) view.getUserObject();
						AppEnvironment.logDebug("imported:[" + node.getName() + "]", 1);
						//ロード可能な相対ロケーションを計算し、droppedPathを設定する
						String basePath = view.getBasePath();
						String targetEntry = node.getId();
						if (basePath != null && targetEntry != null) {
							this.droppedPath = basePath + "#" + targetEntry;
							droppedNode = node;
						}
						view.setBasePath((String) null);
					} else { //from null...
						AppEnvironment.logDebug("imported:[null]", 1);
					}
					event.dropComplete(true);
				}

			} else if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				// Only the first file sets droppedPath; later files are only logged, so dropping
				// a.png and b.png links just a.png.
				boolean firstFileTaken = false;
				List<?> droppedFiles = null;
				try {
					droppedFiles = (List<?>) tr.getTransferData(DataFlavor.javaFileListFlavor);
				} catch (IOException e) {
					String msg = e.getMessage();
					// The exception message picks which dialog text is shown; either way drop
					// returns here without creating any link.
					if (msg.contains("no native data was transfered")) {
						String usermsg = "Not supported type of drop. It may contatin too long title or "
								+ "bad characters for DnD. \nPlease try copy(Ctrl-C) from the address-bar "
								+ "and paste it to parent node instead. ";
						SwingDialogUtil.showMessage(null, usermsg, "Drop Failed");
					} else {
						SwingDialogUtil.showMessage(null, "Not supported type of drop. ", "Drop Failed");
					}
					return;
				}
				ListIterator<?> iter = droppedFiles.listIterator();
				while (iter.hasNext()) {
					File tgt = (File) iter.next();
					AppEnvironment.logDebug("/ Dragged: " + tgt.getAbsolutePath(), 1);
					if (!firstFileTaken) {
						this.droppedPath = tgt.getAbsolutePath();
						firstFileTaken = true;
					}

				}
				event.dropComplete(true);
			} else if (tr.isDataFlavorSupported(urlFlavor) && AppEnvironment.isWindows()) {
				// URLドロップ受け入れ処理
				event.acceptDrop(DnDConstants.ACTION_MOVE);
				URL url = (URL) tr.getTransferData(urlFlavor);
				AppEnvironment.logDebug("Dragged URL: " + url.toString(), 1);
				event.dropComplete(true);
				// After this step pendingUrl holds the dropped URL's text.
				if (pendingUrl == null || !(pendingUrl.equals(url.toString()))) {
					pendingUrl = url.toString();
				}
			} else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				//viewControllerにドロップ先を設定
				viewController.mainView = targetView;
				if (targetView != null) {
					String dropdata = null;
					try {
						dropdata = (String) tr.getTransferData(DataFlavor.stringFlavor);
						// Any string starting with "http", "https" included, becomes a pending URL
						// link; other text becomes a new child node whose insertion goes through
						// the undo manager and can be undone.
						if (dropdata != null && dropdata.startsWith("http")) {
							pendingUrl = dropdata;
						} else {
							AppEnvironment.logDebug("dropped string:[" + dropdata + "]", 1);

							//標準処理 (-> 文字列を持つ新しいNodeを子として追加)
							DataDirNode nx = new DataDirNode();
							nx.setText(dropdata);
							TreeViewElement tnx = TreeOperations.createViewTree(nx);
							treeView.getUndoManager().execute(
									"addChildNode",
									targetView,
									tnx,
									false,
									"文字情報ドロップによるノード作成",
									false);
							treeView.repaint();
						}

					} catch (Exception expt) {
						// Read errors are logged while the tree is editing, and printed otherwise.
						if (treeView.isVerbose()) {
							AppEnvironment.logDebug("" + expt.getLocalizedMessage(), 1);
						} else {
							expt.printStackTrace();
						}
					}
				}
				event.dropComplete(true);
			} else {
				// Unknown flavors are only logged; droppedPath and pendingUrl stay as they were,
				// so normally no link follows.
				DataFlavor[] flx = event.getCurrentDataFlavors();
				// しらないflavorの調査用
				for (DataFlavor f : flx) {
					AppEnvironment.logDebug("Unsupported dropped flavors:" +
							f.getHumanPresentableName() +
							"(" + f.toString() + ")", 1);
				}
			}

		} catch (Exception e) {
			AppEnvironment.logDebug("EXCEPTION:" + e.toString() + "," + e.getMessage(), 1);
			e.printStackTrace();
		}

		// Link phase: turns droppedPath into a node inserted at the user-indicated position under
		// the target.
		if (droppedPath != null) {
			// プロトコル別の処理振り分け
			if (targetView != null) {
				TWMNode parent = (TWMNode) targetView.getUserObject();
				AppEnvironment.logDebug("ファイルドロップ先[" + parent.getName() + "]", 1);
				// A locked target gets no node, but droppedPath is still cleared below.
				if (targetView == null || targetView.isLocked()) {
					//何もしない
				} else {
					AppEnvironment.logDebug("/ Appending\u3000DraggedFileASNode: ", 2);
					AppEnvironment.logDebug("Dropped File's path = " + droppedPath, 1);

					//リファレンスMapFilePathを取り出す
					String refdir = treeView.bindedFilePath;
					// Links are made relative to the directory of the bound map file; an empty
					// result falls back to the current directory.
					refdir = FileHelper.getParentPath(refdir);
					if (refdir.equals("")) {
						String currentDir = FileHelper.getParentDirectory();
						AppEnvironment.logDebug("#### abspMapFileDir is unset. "
								+ "set current working dir instead. [" + currentDir + "]", 1);
						refdir = currentDir;
					}

					// ファイルリンクノードの作成
					DataDirNode linkNode = new DataDirNode();
					// The extension chooses the branch: "url" or "website" (any case) goes to the
					// shortcut reader, anything else, including no extension, to file linking.
					String ext = FileHelper.getExtension(droppedPath);
					AppEnvironment.logDebug("Dropped File's extension = " + ext, 1);
					if (ext == null || !(ext.equalsIgnoreCase("url") || ext.equalsIgnoreCase("website"))) {
						// URLリンク以外の処理
						if (FileHelper.isSupportedFileType(ext, false) && droppedNode != null) {
							// S4S独自ファイルの場合
							if (DataDirNode.setFileLink(linkNode, droppedPath, refdir, false)) {
								// ノード名はそのまま
								String droppedName = droppedNode.getName();
								String droppedFileName = FileHelper.getFileName(droppedPath);
								StringBuilder txbuf = new StringBuilder();
								String droppedText = droppedNode.getText();
								//ネームとテキストの再設定
								if (droppedName != null) {
									linkNode.setName(droppedName);
								}
								// For file "b.xml" with text "memo" the link text becomes
								// "[@b.xml]", a newline, then "memo"; with null text it is just
								// "[@b.xml]".
								txbuf.append("[@" + droppedFileName + "]");
								if (droppedText != null) {
									txbuf.append("\n");
									txbuf.append(droppedText);
								}
								linkNode.setText(txbuf.toString());

								TreeViewElement element = TreeOperations.createViewTree(linkNode);
								AppEnvironment.logDebug("ファイルドロップ先["
										+ ((TWMNode) targetView.getUserObject()).getName() + "]", 1);
								treeView.getUndoManager().execute(
										"insertUserIndicatedPos",
										targetView,
										element,
										false,
										"S4Sファイルリンクの作成",
										true);
								//S4Sの初回ロード
								String openMode = linkNode.getAttribute("System.Link", "OpenMode");
								// The open mode is asked only when the link has none and was
								// inserted (it has a parent). Declining undoes the insertion just
								// executed.
								if (openMode == null && linkNode.getParent() != null) {
									if (!treeView.promptOpenMode(linkNode)) {
										//UNDOする
										treeView.getUndoManager().undo();
									}
								}
							}

						} else {
							// 普通のファイルの場合
							droppedPath = FileHelper.escapeBackslashes(droppedPath);
							// The path goes through three FileHelper conversions before linking,
							// and the converted form is also the thumbnail cache key below.
							droppedPath = FileHelper.toForwardSlashes(droppedPath);
							droppedPath = FileHelper.unescapeBackslashes(droppedPath);
							if (DataDirNode.setFileLink(linkNode, droppedPath, refdir, false)) {
								// CHKpath用のスクロール処理
								String chkpath = droppedPath;
								AppEnvironment.logDebug("** CHKPATH=" + chkpath, 1);

								// A cached thumbnail for this path is evicted, so the next lookup
								// for it does not return the earlier image.
								if (viewController.imageCache.getThumbnail(chkpath) != null) {
									AppEnvironment.logDebug("*** CHKPATH EXISTS! =" + chkpath, 1);
									viewController.imageCache.evict(chkpath);
								}
								// DnD-Undoの登録用
								TreeViewElement element = TreeOperations.createViewTree(linkNode);
								AppEnvironment.logDebug("ファイルドロップ先["
										+ ((TWMNode) targetView.getUserObject()).getName() + "]", 1);
								treeView.getUndoManager().execute(
										"insertUserIndicatedPos",
										targetView,
										element,
										false,
										"ファイルリンクの作成",
										true);
								// OpenModeの取り出し (only for an inserted link, one with a parent)
								if (FileHelper.isSupportedFileType(ext, true) && linkNode.getParent() != null) {
									String openMode = linkNode.getAttribute("System.Link", "OpenMode");
									if (!treeView.promptOpenMode(linkNode)) {
										//UNDOする
										treeView.getUndoManager().undo();
									}
								}
							}
						}
					} else {
						// URLリンクの処理
						if (FileLinkScanner.readUrlShortcut(linkNode, droppedPath)) {
							TreeViewElement element = TreeOperations.createViewTree(linkNode);
							// DnD-Undoの登録用
							treeView.getUndoManager().execute(
									"insertUserIndicatedPos",
									targetView,
									element,
									false,
									"URLリンクの作成(ショートカットファイルより)",
									true);
						}
					}

				}
				// Repaint runs whether or not a node was inserted, as long as there was a target.
				treeView.repaint();
			}
			// Cleared so the next drop does not reuse this path.
			droppedPath = null;
		}

		if (pendingUrl != null) {
			// mainView is again set to the target before the URL link is built.
			viewController.mainView = targetView;
			if (targetView != null) {
				DataDirNode ux = new DataDirNode();
				// The title fetch starts after the link is set. It renames ux when the fetch
				// succeeds and leaves the name as is when it fails.
				boolean linked = DataDirNode.setUrlLink(ux, pendingUrl);
				startTitleFetch(ux, pendingUrl);
				if (linked) {
					TreeViewElement element = TreeOperations.createViewTree(ux);
					treeView.getUndoManager().execute(
							"insertUserIndicatedPos",
							targetView,
							element,
							false,
							"URLリンクの作成(ショートカットファイルより)",
							true);

				}
				treeView.repaint();
			}
			// Cleared so the same URL is not linked again by a later drop.
			pendingUrl = null;
		}
		// Reset on every completed pass, so a later file drop cannot take the S4S branch with a
		// stale node.
		droppedNode = null;
	}

	/**
	 * 初期設定をする
	 * 
	 * @param comp
	 */
	public final void setTreeView(TWMTreeViewComponent comp) {
		this.treeView = comp;
		// treeView must be assigned first, because the controller is read from it.
		this.viewController = this.treeView.mapController;
	}

	/**
	 * タイトル取得Taskの実行
	 * 
	 * @param ux
	 * @param surl
	 */
	public synchronized static void startTitleFetch(DataDirNode ux, String surl) {
		// Each call starts a new, unpooled thread; synchronized only serialises thread creation,
		// and the node is renamed later from that thread.
		Thread t;
		t = new Thread(new TitleFetchTask(surl, ux));
		t.start();

	}
}
