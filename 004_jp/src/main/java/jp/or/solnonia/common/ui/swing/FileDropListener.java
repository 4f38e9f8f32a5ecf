/*
 * Handles drops onto a DesktopPane. It accepts only file lists and logs every dropped file. After
 * the drop is finished it passes the absolute path of the first file to the pane's dropHandler.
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

import jp.or.solnonia.common.system.AppEnvironment;

final class FileDropListener extends DropTargetAdapter {

	FileDropListener(DesktopPane desktop) {

		super(); this.desktop = desktop;
	}

	private DesktopPane desktop;

	/**
	 * ドロップされたファイルのうち最初のものをデスクトップのコールバックに渡す。
	 * @param dtde ドロップイベント
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final void drop(final DropTargetDropEvent dtde) {

    	String file = null;
		boolean accepted = false;
		try {

		    Transferable tr = dtde.getTransferable();

		    // Anything other than a file list is rejected, so the callback never runs for it.
		    if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

		    	dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		    	accepted = true;
		    	boolean firstTaken = false;

		    	// Get a useful list
		    	List<File> list = (List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
		    	ListIterator iter = list.listIterator();

		    	// Print out the list
		    	while(iter.hasNext()) {

			    	File f = (File)iter.next();
			    	AppEnvironment.logDebug("/ Dragged: " + f.getAbsolutePath(), 1);

			    	// Later files are only logged; an empty list leaves file null and skips the
			    	// callback.
			    	if (!firstTaken) {file = f.getAbsolutePath(); firstTaken = true;}
		    	}
		    	dtde.dropComplete(true);
		    } else {
		    	dtde.rejectDrop();
		    }
		} catch(Exception efile) {

			efile.printStackTrace();
			// dropComplete(false) is reported only when acceptDrop was called first, which the
			// flag tracks.
			if (accepted) dtde.dropComplete(false);
		}
    	// The callback runs after the drop is completed, and its boolean result is ignored.
    	if (file != null) {
    		if (this.desktop.dropHandler != null) this.desktop.dropHandler.test(file);
    	}
    }
}
