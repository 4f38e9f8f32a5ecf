/*
 * Handles drops on a tree view panel: it finds the node under the drop point, reads the transfer
 * and turns it into new nodes through the panel's editor. A drop that ends a local drag inside the
 * view is rejected and passed to the panel's dropNode instead. The flavor branches mostly record
 * droppedPath, droppedUrl and dragSourceNode, and plain text adds a node at once. The code after
 * the branches builds file-link and URL-link nodes from those fields and then clears them.
 * setTreeView must be called before any drop, because view and treeView start null.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.linkscan.LinkScanner;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.transfer.LocalObjectTransferable;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeSearchUtil;
import jp.or.solnonia.common.util.search.node.MapNode;

/** Viewへのドロップ時の、ドロップ後の処理や、成功した場合のアクセプトを行う */
public final class TreeViewDropHandler extends DropTargetAdapter {

	private jp.or.solnonia.common.ui.view.DiagramView view = null;
	private TreeViewPanel treeView = null;

	/**
	 * This holds a pending file path or a 'file#nodeId' reference set by a flavor branch; it is
	 * used later in the same drop and then reset to null.
	 */
	private String droppedPath = null;
	private String droppedUrl  = null;
	private MapNode dragSourceNode = null;

	/**
	 * These are built once when the class loads; if a constructor throws ClassNotFoundException,
	 * the stack trace is printed and that flavor stays null.
	 */
	private static DataFlavor urlFlavor = null;
	private static DataFlavor nodeFlavor = null;
	static {
		try {
			urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
			nodeFlavor = new DataFlavor(LocalObjectTransferable.createFlavorMimeType());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}


	// ノードがドロップされたときに呼び出される
	@Override
	public final void drop(DropTargetDropEvent e) {
		Logger.log("drop", 1);

		//ローカルドラッグ時のDropも拾う
		if(view.localDragging) {
			Logger.log("Detected End of Local-Dragging. DropEvent was ignored.", 1);
			Point p = new Point(e.getLocation());
			e.rejectDrop();

			Point pp = view.toLocal(p);

			GraphNode nn = view.currentNode;
			MapNode mn =(MapNode) nn.getData();
			Logger.log("ドラッグ終了(DropTarget) from:["+mn.getName()+"]", 1);

			treeView.dropNode(pp, nn);
			view.localDragging = false;
			return;
		}

		Logger.log("", 1);
		Point p = new Point(e.getLocation());

		// ドロップ位置のノードを探す
		Point pp = view.toLocal(p);
		// startView of the search result is the node under the point and is the drop target for
		// every step below.
		NodeSearchUtil rsu = view.findNodeAt("Main", pp, true, treeView.touchZoomStep);
		GraphNode startView = rsu.startView;

		// ドロップ先ノード
		GraphNode targetNode = startView;
		// Rejecting returns at once, since nothing can be inserted without a target.
		if(targetNode == null  ||  targetNode.isDropRejected()) {
			e.rejectDrop();
			return;
		}

		// This flag is set by the first file in a list, so only that file's path is kept and later
		// files are only logged.
		boolean flgExpandEnable = false;

		try {
			//ドロップされたものを受け取る。貼付の動作。
			Logger.log("getting transferable...", 1);
			Transferable t = e.getTransferable();
			Logger.log("done.", 1);
			for(DataFlavor f : t.getTransferDataFlavors()) {
				Logger.log("dropped flavors:"+f.getHumanPresentableName()+"("+f.toString()+")", 1);
			}

			// 他フレームからのノードのドロップのとき
			if((t.isDataFlavorSupported(nodeFlavor))) {
				e.acceptDrop(DnDConstants.ACTION_MOVE);
				Logger.log("Drop from another frame.", 1);
				if(e.getSource().equals(this)) {
					Logger.log("reject drop: same frame.", 1);
					e.rejectDrop();
				}
				else {
					GraphNode nn = (GraphNode) t.getTransferData(nodeFlavor);
					if(nn != null) {
						MapNode mn =(MapNode) nn.getData();
						Logger.log("imported:["+mn.getName()+"]", 1);
						String srcFileName = nn.getSourceFileName();
						String nodeId = mn.getNodeId();
						if( (srcFileName != null)  &&  (nodeId != null) )
						{
							// For example, source file 'a.s4s' and node id 'N1' give 'a.s4s#N1';
							// dragSourceNode is kept so the map-file step below can use its name
							// and description.
							this.droppedPath = srcFileName + '#' + nodeId;
							dragSourceNode = mn;
						}
						nn.setSourceFileName((String) null);
					}
					else {
						Logger.log("imported:[null]", 1);
					}
					e.dropComplete(true);
				}
			}
			else if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

				// ファイルのドロップ
				@SuppressWarnings("rawtypes")
				List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
				ListIterator li = files.listIterator();

				while(li.hasNext()){
					File file =(File)li.next();
					Logger.log("/ Dragged: "+file.getAbsolutePath(), 1);
					if(flgExpandEnable == false) {
						droppedPath = file.getAbsolutePath();
						flgExpandEnable = true;
					}
				}
				e.dropComplete(true);
			}
			else if(t.isDataFlavorSupported(urlFlavor)  &&  Logger.isExtendedMode()) {
				// URLのドロップ
				e.acceptDrop(DnDConstants.ACTION_MOVE);
				URL url = (URL) t.getTransferData(urlFlavor);
				Logger.log("Dragged URL: "+url.toString(), 1);
				e.dropComplete(true);
				if( (droppedUrl == null)  ||  (droppedUrl.equals(url.toString()) == false) ) {
					droppedUrl = url.toString();
				}

			}
			else if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				// テキストを選択してのドラッグ
				// ドロップ先にノードを作成してそこに貼り付ける
				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

				view.rootNode = startView;
				if(startView != null) {
					try {
						// ドロップされたのが URL だったらノード作成時に解析と文字書き込みをする
						String str = (String) t.getTransferData(DataFlavor.stringFlavor);
						// Text starting with 'http' is treated as a URL and left to the URL-link
						// step at the end; any other text, including null, becomes the description
						// of a new child node of the target.
						if( (str != null)  &&  (str.startsWith("http")) ) {
							droppedUrl = str;
						}
						else {
							Logger.log("dropped string:["+str+"]", 1);
							DataModelTree dmt = new DataModelTree();
							dmt.setDescription(str);
							ContentNode n = TreeEditor.createNode(dmt);
							treeView.getEditor().execute("addChildNode",  startView, n,  false, "文字情報ドロップによるノード作成", false);
							treeView.repaint();

						}
					} catch(Exception ex) {
						// Failures here are logged while painting is enabled, and printed
						// otherwise.
						if(treeView.isPaintEnabled()) {
							Logger.log(""+ex.getLocalizedMessage(), 1);
						}
						else {
							ex.printStackTrace();
						}
					}
				}
				e.dropComplete(true);
			}
			else {
				// Unsupported flavors are only logged here.
				for(DataFlavor f : e.getCurrentDataFlavors()) {
					Logger.log("Unsupported dropped flavors:"+f.getHumanPresentableName()+"("+f.toString()+")", 1);
				}

			}
		} catch(Exception ee) {
			Logger.log("EXCEPTION:"+ee.toString()+","+ee.getMessage(), 1);
			ee.printStackTrace();
		}
		// This step runs for a path recorded either by the node branch or by the file-list branch.
		if(droppedPath != null) {
			final GraphNode drn = targetNode;
			if(drn != null) {
				MapNode mn = (MapNode)drn.getData();
				Logger.log("ファイルドロップ先["+mn.getName()+"]", 1);
				// A read-only target gets no new node, but the view is still repainted and the
				// path cleared.
				if( (drn == null)  ||  (drn.isReadOnly()) ) {
				}
				else {
					Logger.log("/ Appending　DraggedFileASNode: ", 2);
					Logger.log("Dropped File's path = " + droppedPath, 1);

					TreeViewPanel tv = treeView;
					// Links are resolved against the directory of the panel's bound file; when
					// that directory comes back empty, the current working directory is used.
					String mapFilePath = PathUtil.getDirectory(tv.bindedFilePath);
					if(mapFilePath.equals("")) {
						mapFilePath = PathUtil.getCurrentDir();
						Logger.log("#### abspMapFileDir is unset. set current working dir instead. ["+mapFilePath+"]", 1);
					}

					DataModelTree dmtCompressed = new DataModelTree();

					String ext = PathUtil.getExtension(droppedPath);

					Logger.log("Dropped File's extension = " + ext, 1);
					// .url and .website files are read as internet shortcuts, and a node is
					// inserted only when readUrlShortcut returns true.
					if(  (ext != null)
							&& (ext.equalsIgnoreCase("url")  ||  ext.equalsIgnoreCase("website") ) ){
						//WebSite or 		Internet Shortcut .url
						if(LinkScanner.readUrlShortcut(dmtCompressed, droppedPath)) {
							ContentNode nd = TreeEditor.createNode(dmtCompressed);
							treeView.getEditor().execute("insertUserIndicatedPos",  drn, nd, false, "URLリンクの作成(ショートカットファイルより)", true);
						}

					}
					else if(PathUtil.isMapFileExtension(ext, false)  &&  (dragSourceNode != null)) {
						//他フレーム(ファイル)からのドラッグ&ドロップのとき
						boolean writeEnabled = DataModelTree.loadFileLink(dmtCompressed, droppedPath, mapFilePath, false);
						// A map-file path with a recorded source node gets that node's name and a
						// description of '[@relative path]', followed by the source description on
						// a new line when there is one.
						if(writeEnabled) {
							//新しいノードを生成し、S4Sファイルへのリンクを挿入する

							// [ノード名（ファイル名）]
							// [@S4sファイル名#ScenarioID]
							String scenarioName = dragSourceNode.getName();
							String relativeS4sPath = PathUtil.toRelativePath(droppedPath);		//絶対パスから自分に対するs4sファイルの相対パスを求める
							StringBuilder cm =  new StringBuilder();
							String cmm = dragSourceNode.getDescription();
							if(scenarioName != null) {
								dmtCompressed.setName(scenarioName);
							}
							cm.append("[@"+relativeS4sPath+"]");
							if(cmm != null) {
								cm.append("\n");
								cm.append(cmm);
							}
							dmtCompressed.setDescription(cm.toString());

							ContentNode nd = TreeEditor.createNode(dmtCompressed);
							mn =(MapNode) drn.getData();
							Logger.log("ファイルドロップ先["+mn.getName()+"]", 1);
							treeView.getEditor().execute("insertUserIndicatedPos", drn, nd, false, "S4Sファイルリンクの作成", true);

							String openMode = dmtCompressed.getAttribute("System.Link", "OpenMode");
							// openNodeWithMode is called only when no OpenMode attribute is set;
							// the inserted node stays when OpenMode is present or that call
							// returns true, and otherwise the insert is undone.
							if( (openMode != null)  ||  (treeView.openNodeWithMode(dmtCompressed)) ) {

								//次フレーム遷移リンク

							}
							else {
								//何もしなかったときはUndoする
								treeView.getEditor().undo();

							}
						}
					}
					else {
						//エントリへリンク書き込み
						boolean writeEnabled = DataModelTree.loadFileLink(dmtCompressed, droppedPath, mapFilePath, false);
						// Any other path, or a map file with no source node, becomes a plain file
						// link; when isMapFileExtension(ext, true) holds, the node must also open
						// through openNodeWithMode or the insert is undone.
						if(writeEnabled) {
							ContentNode nd = TreeEditor.createNode(dmtCompressed);
							mn =(MapNode) drn.getData();
							Logger.log("ファイルドロップ先["+mn.getName()+"]", 1);
							treeView.getEditor().execute("insertUserIndicatedPos", drn, nd, false, "ファイルリンクの作成", true);

							if(PathUtil.isMapFileExtension(ext, true)) {
								//次フレーム遷移リンク
								dmtCompressed.getAttribute("System.Link", "OpenMode");
								if(treeView.openNodeWithMode(dmtCompressed) == false) {
									//何もしなかったときはUndoする
									treeView.getEditor().undo();
								}
							}
						}
					}
				}
				treeView.repaint();
			}
			// The path is cleared whether or not a node was inserted, so the next drop starts
			// empty.
			droppedPath = null;
		}

		// A URL from the URL flavor or from 'http' text becomes a link node under the target;
		// view.rootNode is set to the target first.
		if(droppedUrl != null) {
			final GraphNode drn = targetNode;
			view.rootNode = drn;
			if( drn != null) {
				DataModelTree dmt = new DataModelTree();
				// loadUrlLink fills dmt on this thread first; only then does a separate thread start
				// on the same dmt, without being waited for, and the node is created from dmt
				// right away.
				boolean writeEnabled = DataModelTree.loadUrlLink(dmt, droppedUrl);
				loadUrlAsync(dmt, droppedUrl);
				if(writeEnabled) {
					ContentNode nd = TreeEditor.createNode(dmt);
					treeView.getEditor().execute("insertUserIndicatedPos", drn, nd, false, "URLリンクの作成(ショートカットファイルより)", true);

				}
				treeView.repaint();
			}
			droppedUrl = null;
		}
		// Every drop that passes the target check clears the source node here, so a later file
		// drop cannot reuse it.
		dragSourceNode = null;
	}


	public final void setTreeView(TreeViewPanel v) {
		this.treeView = v;
		view = this.treeView.mapModel;
	}

	/**
	 * Starts a thread that is never joined, running UrlLoadTask with the URL and the shared
	 * DataModelTree; synchronized covers only creating and starting the thread, not the task's own
	 * work.
	 */
	public static synchronized void loadUrlAsync(DataModelTree dmt, String dropedUrl) {
		Thread t = new Thread(new UrlLoadTask(dropedUrl, dmt));
		t.start();
	}
}
