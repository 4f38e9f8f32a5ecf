/*
 * Adds a missing directory under the given parent while a path walk runs, then marks the owning
 * shell modified. A DuplicateNodeException is printed and swallowed before that flag is set.
 */
package jp.or.solnonia.common.system.shell.basic;

import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.treemodel.DataDirNode;

final class ShellDirectoryCreator implements DirectoryCreator {

	private Shell shell = null;

	ShellDirectoryCreator(Shell shl) {
		this.shell = shl;
	}
	
	@Override 
	public final void createDirectory(final DataDirNode parent, final String child) {
		try {
		  parent.addNewChild(child);
		  AppEnvironment.logDebug("created intermidiate dir=["+child+"]", 1 );
		  this.shell.modified |= true;
		} catch (DuplicateNodeException e) { e.printStackTrace(); }
	}

}
