package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import jp.or.solnonia.common.system.AppEnvironment;

class TWMPicturePreviewFrame$TWMImageClipBoardOwner implements ClipboardOwner {
	/**
	 * Only logs; losing clipboard ownership needs no cleanup here.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		AppEnvironment.logDebug("image lost ownership.", 1);
	}
}
