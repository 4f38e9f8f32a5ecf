/*
 * A callback that creates a named child directory under a given directory node.
 */
package jp.or.solnonia.common.system.shell.basic;

import jp.or.solnonia.common.util.treemodel.DataDirNode;

interface DirectoryCreator {
	abstract void createDirectory(final DataDirNode parent, final String child);
}
