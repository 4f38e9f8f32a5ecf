/*
 * Handles files dropped on a WatermarkDesktopPane: a drop is accepted only when it offers a Java
 * file list, every dropped path is logged, and only the absolute path of the first file is handed
 * to the pane's Checker, if one is set, after the drop has been completed.
 */
package jp.or.solnonia.common.ui.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;
import java.util.ListIterator;

import jp.or.solnonia.common.core.AppEnvironment;

/**
 * ファイルのドロップを扱うリスナ。
 */
final class FileDropListener extends DropTargetAdapter {

    private WatermarkDesktopPane desktop = null;

    FileDropListener(final WatermarkDesktopPane w) {
        desktop = w;
    }

    @Override
    public final void drop(final DropTargetDropEvent dtde) {

        String menuSelStr = null;
        boolean hasfile = false;
        // Records whether acceptDrop was called; only an accepted drop may be finished with
        // dropComplete, so the catch block checks this flag.
        boolean accepted = false;
        try {
            Transferable tr = dtde.getTransferable();
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                accepted = true;
                // Get all data loaded (flavor javaFileListFlavor)
                List flist = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
                for (ListIterator it = flist.listIterator(); it.hasNext();) {
                    File f = (File)it.next();
                    AppEnvironment.logDebugAt("/ Dragged: " + f.getAbsolutePath(), 1);

                    if (!hasfile) {
                        menuSelStr = f.getAbsolutePath();
                        hasfile = true;
                    }
                }
                dtde.dropComplete(true);
            } else {
                dtde.rejectDrop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (accepted) {
                dtde.dropComplete(false);
            }
        }
        // Runs outside the try, so a path recorded before an exception is still passed to the
        // checker; with a.txt and b.txt dropped together, only the path of a.txt arrives.
        if (menuSelStr != null) {
            if (desktop.listener != null) {
                desktop.listener.check(menuSelStr);
            }
        }
    }
}
