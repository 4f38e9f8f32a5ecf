/*
 * Callback Shell's path walk uses to create a missing intermediate directory.
 */
package jp.or.solnonia.common.shell;

import jp.or.solnonia.common.util.node.DataDirNode;

/**
 * 中間ディレクトリを作成するためのインターフェース
 *
 *
 */

interface DirectoryCreator {

	void createDirectory( final DataDirNode parentDir, final String childPath );

}
