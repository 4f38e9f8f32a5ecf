/*
 * Handles drops on a DropDesktopPane. Only drags that offer a Java file list are accepted; each
 * dropped file is logged, and the first file's absolute path is then passed to the pane's
 * listener.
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

import jp.or.solnonia.common.core.AppEnv;

final class FileDropListener extends DropTargetAdapter {

	private DropDesktopPane owner;

	/* package */ FileDropListener(DropDesktopPane dp) {
		super();
		owner = dp;
	}

	@Override
	public final void drop(
			final DropTargetDropEvent evt) {

		String fpath = null;
		boolean touchedone = false;
		boolean accepted = false;

		try {
			final Transferable t = evt.getTransferable();
			final DataFlavor df = DataFlavor.javaFileListFlavor;

			// Any other flavor, such as plain text, is rejected and no listener call follows.
			if (t.isDataFlavorSupported(df)) {
				evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				accepted = true;

				final List fl = (List) t.getTransferData(df);
				for (final ListIterator it = fl.listIterator(); it.hasNext();) {
					final File f = (File) it.next();
					AppEnv.logAtLevel("/ Dragged: " + f.getAbsolutePath(),
							1);

					if (!touchedone) {
						fpath = f.getAbsolutePath();
						touchedone = true;
					}
				}
				evt.dropComplete(true);
			} else {
				evt.rejectDrop();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// dropComplete is only valid once the drop has been accepted, hence the flag.
			if (accepted) {
				evt.dropComplete(false);
			}
		}

		// The callback runs after the drop is finished and outside the try, so its exceptions are
		// not caught here. A path found before a later failure is still reported.
		if (fpath != null) {
			if (this.owner.listener != null) {
				this.owner.listener.onFileDropped(fpath);
			}
		}
	}

} // end.
