/*
 * Defines the callback that the shell's path walk uses to create a missing directory under a given
 * parent node.
 */
package jp.or.solnonia.common.shell;

import jp.or.solnonia.common.util.node.TwmDataDirNode;

/**
 * ディレクトリ作成ポリシーを決める為のインタフェースです。
 * 指定パスが存在しないディレクトリを要求した時に、作成します。
 */
interface IntermediateDirCreator {
	
	public void createIntermediateDir(TwmDataDirNode parentDirNode, String createNodeName);
	
}
