package jp.or.solnonia.common.ui.swing.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.ui.model.GraphNode;

/**
 * Local object Tranferable. To tranfer GraphNode java objects via drag&drop operation, this class provide content (including
 * dataflavor mimetype). Exported as file, when a file path is set. If Dropping data is text, no string content will be provided.
 * 
 */
public final class LocalObjectTransferable implements Transferable {
    /**
     * Java Object instance data of TreeNode.
     */
    private GraphNode node = null;
    private String name = null;
    private String filePath = null;
    /***
     * DataFlavor represents java instance object, it can not get by getTransferData() return value, locally used only.
     */
    private static DataFlavor objectFlavor = null;
    /***
     * DataFlavor represents text contents.
     */
    private static DataFlavor textFlavor = null;

    static {
        try {
            // Built from createFlavorMimeType(), the same MIME type TreeViewTransferHandler uses
            // for localFlavor.
            objectFlavor = new DataFlavor(createFlavorMimeType());
            textFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public LocalObjectTransferable() {
        super();
    }

    /**
     * 
     * @param node Hierarchical node object will be transfered.
     */
    public LocalObjectTransferable(GraphNode node) {
        super();
        // instanceof is false for null, so a null node leaves the field null.
        if (node instanceof GraphNode)
            this.node = node;
    }

    /**
     * Any non-null path, existing or not, ends up stored. It then makes javaFileListFlavor appear
     * in getTransferDataFlavors().
     */
    public final void setFilePath(String path) {
        if (PathUtil.exists(path)) {
            this.filePath = path;
        }
        this.filePath = path;
    }

    /**
     * Returns an object which represents the data to be transferred. The class of the object returned is defined by the
     * representation class of the flavor.
     * 
     * @param flavor the requested flavor for the data
     * @return an object which represents the data to be transferred.
     * @exception UnsupportedFlavorException if the requested data flavor is not supported.
     * @see java.awt.datatransfer.DataFlavor#getRepresentationClass
     */
    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // selectBestTextFlavor on a one-element array returns that flavor only if it is a text
        // flavor. So the third branch catches every text request, and its answer is null: no text
        // content.
        DataFlavor bestFlavor = DataFlavor.selectBestTextFlavor(new DataFlavor[] { flavor });
        if (flavor.equals(objectFlavor)) {
            return node;
        } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
            ArrayList<File> list = new ArrayList<File>(1);
            // The file list always holds exactly one file, built from filePath.
            list.add(new File(filePath));
            return list;
        } else if (flavor.equals(bestFlavor)) {

            Logger.log("bestTextFlavor:" + bestFlavor.toString(), 1);
            return null;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        if (filePath != null) {
            return new DataFlavor[] { objectFlavor, DataFlavor.javaFileListFlavor, textFlavor };
        } else {
            return new DataFlavor[] { objectFlavor, textFlavor };
        }
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(objectFlavor) || flavor.equals(DataFlavor.selectBestTextFlavor(new DataFlavor[] { flavor }))
                || (flavor.equals(DataFlavor.javaFileListFlavor) && filePath != null)) {
            return true;
        }
        return false;
    }

    /**
     * Example result:
     * "application/x-java-jvm-local-objectref;class=jp.or.solnonia.common.ui.model.GraphNode". This
     * type passes the object reference only within the same JVM.
     */
    public static String createFlavorMimeType() {
        String nodeClazz = GraphNode.class.getName();
        Logger.log("TxHandler-class: " + nodeClazz, 1);
        String mimePrefix = new StringBuilder().append("application/x-java-jvm-local-objectref;class=").append(nodeClazz)
                .toString();
        Logger.log("TxHandler-DataFlavor initiator: " + mimePrefix, 1);
        return mimePrefix;
    }
}
