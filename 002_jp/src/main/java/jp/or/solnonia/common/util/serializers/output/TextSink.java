/*
 * Declares a text output target that opens blocks, takes a layout format, maps tree nodes to URLs,
 * checks link support, exposes a text style and accepts text and runs.
 */
package jp.or.solnonia.common.util.serializers.output;

import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public interface TextSink {
    void startBlock();
    void setFormat(LayoutContainer p0);
    String resolveUrl(TreeNode p0);
    boolean isSupported(NodeLinkApi p0);
    Shell getTextStyle();
    boolean hasBullet();
    void addText(String p0);
    void addRun(String p0);
}
