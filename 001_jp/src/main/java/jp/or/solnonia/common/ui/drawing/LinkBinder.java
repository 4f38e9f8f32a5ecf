/*
 * Visitor used while a document's model tree is loaded: it wraps each model node in a drawable
 * figure, links figures into a parent-child structure under ContentNode roots, and moves legacy
 * link and attribute properties into their current form. bind turns a node into a NodeFigure child
 * of its tree's root, while attach handles tree nodes, giving their inner links the traverser's
 * visited map and creating or reusing a ContentNode. Both register the figure back on the model
 * node and mark it updated. getState and setState neither save nor restore anything, and detach
 * does nothing.
 */
package jp.or.solnonia.common.ui.drawing;

import java.util.HashMap;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.NodeTraverser;
import jp.or.solnonia.common.util.search.TwmStringNode;
import jp.or.solnonia.common.util.search.tree.MapNode;
import jp.or.solnonia.common.util.search.tree.NodeVisitor2;
import jp.or.solnonia.common.util.search.tree.TwmNodeType;

/**
 *
 * 文書中身を読み込み中の図形モデルの
 * 内部リンクをバインディングします。
 *
 */
public final class LinkBinder implements NodeVisitor2 {

	public LinkBinder() {
		this.firstNode = null;
		this.rootNode = null;

        /**
         * Internal state 初期化
         */
		this.reset();
    }

    /**
     * Reset state
     *
     */
    @Override
    public final void reset() {

    	this.firstNode = null;
    	this.rootNode = null;
    }

    /**
     * Needs the node's tree to already have a ContentNode root; the new NodeFigure becomes that
     * root's child and points back to it as parent.
     */
    @Override
    public final void bind(
            MapNode node     ,
            NodeTraverser downStream
            ) {
        NodeFigure figure = new NodeFigure(node);
        node.setFigure(figure);
        figure.setUpdated(true);

        // ルートノードを親として
        // 追加しておきます。
        DataModelTree tree = node.getTree();
        ContentNode  root =
            (ContentNode)tree.getRoot();
        root.putChild(figure);
        figure.setParent(root);
    }

    /**
     * Chooses by whether the node belongs to an enclosing tree: a top-level node gets a fresh
     * ContentNode, a nested tree reuses its root figure or makes one and hangs it under the
     * enclosing tree's root.
     */
    @Override
    public final void attach(
            MapNode node     ,
            NodeTraverser downStream
            ) {
        // ツリーノードの内部リンクに対し、
        // IdNodeMapをセットします。
        if (node != null && node.isTree()) {
            // The same visited map object is passed to every inner link; a null map is logged and
            // still passed.
            DataModelTree tree = (DataModelTree)node;
            NodeLink[] links     = tree.getLinks();
            if (links != null) {
                HashMap idMap = downStream.getVisited();
                if (idMap == null)
                    Logger.log("binding id-node map to innerLink obj failed.", 1);
                else
                    Logger.log("binding id-node map to innerLink obj succeeded.", 1);

                for (NodeLink link : links) {
                    link.setIdNodeMap(idMap);
                }
            }
        }

        // ソースノードをGraphNodeインタフェースで
        // wrapper
        if (node.getTree() == null) {
            // コンテントノード
            GraphNode cnode = new ContentNode((DataModelTree)node);
            // The ContentNode constructor already registers itself as the figure; this repeats it
            // and marks it updated. Both branches cast the node to DataModelTree, so attach
            // expects tree nodes.
            node.setFigure(cnode);
            cnode.setUpdated(true);

            // コンテントノードの
            // プロパティを評価します。
            DataModelTree tree = (DataModelTree)node;
            applyAttributes(cnode, node);
            convertLegacyLinks(node);

            // TWMAttr marks the node updated and TWMCtnr marks it loaded; either way the node is
            // unhidden, and both properties stay on the tree.
            if (tree.findProperty("TWMAttr")!= null) {
                ContentNode contentNode = (ContentNode)cnode;
                contentNode.markUpdated(true);
                contentNode.hide(false);
            }
            if (tree.findProperty("TWMCtnr")!= null) {
                ContentNode contentNode = (ContentNode)cnode;
                contentNode.markLoaded(true);
                contentNode.hide(false);
            }
            // TWMExp is consumed: a string value becomes the tree's expression, any other type
            // sets a null expression, then the property is removed; a removal failure is printed
            // and the expression stays set.
            if (tree.findProperty("TWMExp")!= null) {
                MapNode expNode = tree.findProperty("TWMExp");
                String value = null;
                if (expNode.getType() == TwmNodeType.TWMString) {
                    value = ((TwmStringNode)expNode).getValue();
                }
                tree.setExpression(value);
                try {
                    tree.removeProperty("TWMExp");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            convertLegacyLinks(node);

            // 作業ノード
            DataModelTree tree = (DataModelTree)node;
            ContentNode root =
                (ContentNode)tree.getRoot();
            // found records whether the tree already had a root figure; only a newly made one is
            // attached under the enclosing tree's root.
            boolean found = true;
            if (root == null) {
                root = new ContentNode(tree);
                found = false;
            }
            applyAttributes(root, node);

            node.setFigure(root);
            root.setUpdated(true);
            if (!found) {
                ContentNode  cNode =
                    (ContentNode)tree.getTree().getRoot();
                cNode.putChild(root);
                root.setParent(cNode);
            }
        }
    }

    @Override
    public final void detach (MapNode node) {
    }

    /**
     * ツリーノードの属性値を
     * ノードにセットします。
     *
     * @param node GraphNode instance.
     * @param onode MapNode instance.
     */
    private static final void applyAttributes(
            GraphNode node,
            MapNode onode) {
        // Copies four boolean flags from property group/key pairs onto the figure: link update
        // check, comment shown, comment enabled and virtual node.
        boolean setting =
            onode.getProperty(
                "System.Link.UpdateCheck",
                "Enable"
            );
        node.setLinkUpdate(setting);

        /**
         * コメント表示属性をnodeにセットします。
         */
        setting = onode.getProperty(
            "System.Comment",
            "Show"
        );
        node.setShowComment(setting);

        setting = onode.getProperty(
            "System.Comment",
            "Enable"
        );
        node.setCommentEnabled(setting);

        // 仮想ノード属性
        setting = onode.getProperty(
            "System.UI",
            "VirtualNode"
        );
        node.setVirtual(setting);

        Logger.log("", 3);
    }

    /**
     * 旧書式リンク情報を新しい形式の
     * プロパティ表記に変換します。
     *
     * @param node ProtoTree Node.
     */
    private final static void convertLegacyLinks(MapNode node) {
        // ノードチェック
        if (node.isConverted()) {
            // Nodes already marked converted are left as they are; this method does not set that
            // mark itself.
            return;
        }
        DataModelTree tree = (DataModelTree)node;

        // URLリンク
        TwmStringNode urlLink =
            TwmStringNode.find(
                tree,
                "__TWMEXT_URLLink"
                );

        // ファイルリンク
        TwmStringNode fileLink =
            TwmStringNode.find(
                tree,
                "__TWMEXT_FileLink"
                );

        // Each legacy key found is copied into the System.Link group as URLLink or FileLink and
        // then removed; the new property is already set when removal is attempted, and a removal
        // failure only prints the stack trace.
        if (urlLink != null) {
            Logger.log("URLLink convert to new format:"  + urlLink.getValue(), 1);
            tree.setProperty(
                    "System.Link",
                    "URLLink",
                    urlLink.getValue()
                );

            try {
                tree.removeProperty("__TWMEXT_URLLink");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileLink != null) {
            Logger.log("FileLink convert to new format:"  + fileLink.getValue(), 1);
            tree.setProperty(
                    "System.Link",
                    "FileLink",
                    fileLink.getValue()
                );

            try {
                tree.removeProperty("__TWMEXT_FileLink");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No traversal state is kept, so this returns null and setState ignores its argument.
     */
    @Override
    public final Object getState() {
        return null;
    }

    @Override
    public final void setState(Object state) {
    }


    /////////////////////
    // members
    /////////////////////

    private GraphNode firstNode = null;
    private GraphNode rootNode = null;
}
