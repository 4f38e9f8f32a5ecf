/*
 * Node visitor that MapImporter.applyOrgLinks uses to stamp each visited node with its source-map
 * link and source id before a temporary import is copied.
 */
package jp.or.solnonia.common.ui.swing.treeviews.importer;

import jp.or.solnonia.common.util.node.NodeWalker;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.nodeapi.NodeStream;

/**
 * 取り込んだ各ノードに原本ノードへのリンクと原本のノードIDを設定する
 */
final class OrgLinkInitializer implements NodeStream {
    private MapImporter owner;
    private String linkPrefix;

    OrgLinkInitializer(MapImporter aowner, String path) {
        owner = aowner;
        linkPrefix = path;
    }

    @Override
    public void setResult(Object o) {

    }
    @Override
    public Object getResult() { return null; }


    @Override
    public void enterBranch(NodeLinkApi node, NodeWalker wk) {
    }

    @Override
    public void visit(NodeLinkApi node) {
        // Only missing values are written, so a node carrying links from an earlier import keeps
        // them. For example, node N3 under the prefix /m/sub/b.mm gets /m/sub/b.mm#N3.
        if(node.getAttribute("System.UI.VirtualNode", "LinkToOrgNode") == null)
            node.setAttribute("System.UI.VirtualNode", "LinkToOrgNode", linkPrefix + "#" + node.getId());
        if(node.getAttribute("System.UI.VirtualNode", "OrgNodeId") == null)
            node.setAttribute("System.UI.VirtualNode", "OrgNodeId", node.getId());
    }

    @Override
    public void leaveBranch(NodeLinkApi branch, NodeWalker wk) {
    }

    @Override
    public void begin() {

    }
}
