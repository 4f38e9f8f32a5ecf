package jp.or.solnonia.common.ui.swing.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.io.DocumentStore;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.model.MapNode;

/**
 * When user start drag&drop operation, this handler work to provide data will be transfered to drop target application.
 */
public final class TreeViewTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 7632713896780162340L;
    /**
     * Drag&Drop operation create java object data, not file or pure text.
     */
    private static DataFlavor localFlavor = null;

    static {
        // The MIME type comes from the same builder as LocalObjectTransferable's object flavor, so
        // the two flavors compare equal. On ClassNotFoundException this stays null and matches no
        // offered flavor.
        try {
            localFlavor = new DataFlavor(LocalObjectTransferable.createFlavorMimeType());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts when an offered flavor is the local GraphNode flavor, or is the one
     * selectBestTextFlavor picks from the whole offered array. A null component is never accepted.
     */
    @Override
    public final boolean canImport(JComponent arg0, DataFlavor[] flavors) {
        Logger.log(" ", 1);
        if (arg0 == null)
            return false;
        for (DataFlavor flavor : flavors) {
            if (flavor.equals(localFlavor)
                    || flavor.equals(DataFlavor.selectBestTextFlavor(flavors))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create a Transferable to use as the source for a data transfer. Returns the representation of the data to be transferred, or
     * null if there is no node to drag, the dragged map is not saved or its linked file does not exist.
     * 
     * @param c The component holding the data to be transfered. This argument is provided to enable sharing of TransferHandlers by
     *            multiple components.
     * @return The representation of the data to be transfered.
     */
    @Override
    protected final Transferable createTransferable(JComponent c) {
        // Returns null to cancel the drag in three cases: no node to drag, an unsaved map, or a missing linked file.
        // Otherwise the node travels as an object, and where possible also as a file.
        Logger.log("*** ", 1);
        GraphNode binded = null;
        if (c instanceof TreeViewPanel) {
            GraphNode node = ((TreeViewPanel) c).mapModel.currentNode;
            if (node != null) {
                String dir = PathUtil.getDirectory(((TreeViewPanel) c).bindedFilePath);
                // An empty directory from the bound path means the map was never saved. A null
                // directory does not stop the drag.
                if (dir != null && dir.equals("")) {
                    Logger.alert("マップが未保存の場合はドラッグできません。", "ドラッグ失敗");
                    return null;
                }
                node.bindFile(((TreeViewPanel) c).bindedFilePath);
                binded = node;
                Logger.log(" binded UIViewTreeElemIntf Object. ", 1);
            }
        }
        if (binded == null)
            return null;
        LocalObjectTransferable exportOrig = new LocalObjectTransferable(binded);

        MapNode mnode = (MapNode) binded.getModel();
        if (mnode != null) {
            String title = mnode.getTitle();
            String text = mnode.getText();
            // Title and text are joined with a newline whenever both are non-null. Examples:
            // "A","B" gives "A\nB"; "A","" gives "A\n"; null,"B" gives "B"; "","B" gives "\nB".
            StringBuilder buf = new StringBuilder();
            if (title != null && !title.equals("")) {
                buf.append(title);
            }
            if (title != null && text != null) {
                buf.append('\n');
            }
            if (text != null && !text.equals("")) {
                buf.append(text);
            }
            // The joined text is only logged. The transferable is not given it.
            text = buf.toString();
            Logger.log("exportingText:" + text, 1);
            if (mnode.isFileNode()) {
                // A file node with a linked file exports that file. A file node without one
                // exports the current map, saved to a temporary file.
                String m = DataModelTree.getLinkedFile(mnode);
                if (m != null) {
                    String bindedFilePath = ((TreeViewPanel) c).bindedFilePath;
                    if (bindedFilePath != null) {
                        String dirPath = PathUtil.getDirectory(PathUtil.normalize(bindedFilePath));
                        // A map path with no directory part resolves the linked file against
                        // PathUtil's default directory.
                        if (dirPath.equals(""))
                            dirPath = PathUtil.getDefaultDirectory();
                        String absPath = null;
                        // A missing linked file cancels the drag with an alert, so no file list is
                        // offered for a path that does not exist.
                        if (PathUtil.exists(absPath = PathUtil.join(dirPath, m))) {
                            exportOrig.setFilePath(absPath);
                            Logger.log("set filepath for creating fileflavor:" + absPath, 1);
                        } else {
                            Logger.alert("ドラッグ元のファイルが存在しません。", "ドラッグ失敗");
                            return null;
                        }
                    }
                } else {
                    // 現在開かれているマップを一時的にtmpディレクトリに保存してD&Dできるようにする処理
                    String path = Logger.getWorkDirectory();
                    String mapfileName = PathUtil.getFileName(PathUtil.normalize(((TreeViewPanel) c).bindedFilePath));
                    try {
                        // Each drag gets a new "tmp"-prefixed directory under the work directory's
                        // ".s4s" folder. The saved map keeps its own file name there.
                        Path tmpDirPath = Files.createTempDirectory(Paths.get(path + ".s4s"), "tmp");
                        String filepath = PathUtil.appendSeparator(tmpDirPath.toString()) +  mapfileName;
                        DocumentStore.saveDocument(filepath, mnode);
                        exportOrig.setFilePath(filepath); // トランスファーに、マップデータコンテキストのファイルパスを設定
                        File filepathObj = new File(filepath);
                        File tmpDirPathObj = new File(tmpDirPath.toString());
                        // deleteOnExit removes entries in reverse order of registration. The
                        // directory is registered first, so the file is deleted before it, and the
                        // directory is empty by then.
                        tmpDirPathObj.deleteOnExit();
                        filepathObj .deleteOnExit();
                        Logger.log("set map-filepath for creating fileflavor:" + filepath, 1);
                    } catch (Exception e) {
                        // After a failure the transferable is still returned, with no file path.
                        // Only the object and text flavors are then offered.
                        e.printStackTrace();
                    }
                }
            }
        }
        return exportOrig;
    }

    /**
     * Logs and starts the drag operation as {@link TransferHandler#exportAsDrag} does.
     * 
     * @param comp The component holding the data to be transfered. This argument is provided to enable sharing of TransferHandlers
     *            by multiple components.
     * @param e The original MouseEvent that triggered the drag operation.
     * @param action The transfer action initially requested as the type of gesture - either MOVE or COPY.
     */
    @Override
    public final void exportAsDrag(JComponent comp, InputEvent e, int action) {
        Logger.log(" ", 1);
        super.exportAsDrag(comp, e, action);
    }

    /**
     * Only COPY is offered.
     * 
     * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
     */
    @Override
    public final int getSourceActions(JComponent arg0) {
        // With only COPY offered, a drop target cannot ask to move the node.
        return COPY;
    }

    /**
     * 
     * @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
     */
    @Override
    protected final void exportDone(JComponent comp, Transferable data, int action) {
        Logger.log(" ", 1);
        // This runs for every ending of the drag, a cancelled one included. Navigation is
        // re-enabled, and the last focused node is scrolled back into view.
        if (comp instanceof TreeViewPanel) {
            ((TreeViewPanel) comp).setNavigationEnabled(true);

            // refresh dragged node location
            GraphNode oldFocus = ((TreeViewPanel) comp).getLastFocusedNode();
            if (oldFocus != null) {
                ((TreeViewPanel) comp).scrollIntoView(oldFocus);
            }
        }
    }

    @Override
    public final boolean importData(JComponent component, Transferable t) {
        Logger.log(" ", 1);
        // Only reports whether the local flavor yields a GraphNode. Nothing is inserted into the
        // component here, and a null result gives false.
        if (canImport(component, t.getTransferDataFlavors())) {
            try {
                Object data = t.getTransferData(localFlavor);
                if (data != null) {
                    return data instanceof GraphNode;
                }
            } catch (UnsupportedFlavorException ufe) {
                return false;
            } catch (IOException ieo) {
                return false;
            }
        }
        return false;
    }
}
