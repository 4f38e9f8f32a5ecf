/*
 * Visitor that rewrites relative file links stored in one attribute, named by namespace and key,
 * from one base path to another through DataDirNode.convertRelativeLinks. It works only in
 * visitBranch, so under NodeWalker only nodes with children are converted and leaves are passed
 * over. A per-node NeverConvRelPath flag blocks conversion when honorNeverConv is set.
 */
package jp.or.solnonia.common.util.treemodel;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class RelPathConverter
    implements NodeVisitor
{
    private String linkNamespace;
    private String linkKey;
    private boolean honorNeverConv;
    private String fromBase;
    private String toBase;

    /**
     * 相対パスの親ノード依存コンバータオブジェクトの初期化.
     *
     */
    RelPathConverter(String linkNamespace
            , String linkKey
            , boolean honorNeverConv
            , String fromBase
            , String toBase) {
        this.linkNamespace = linkNamespace;
        this.linkKey = linkKey;
        this.honorNeverConv = honorNeverConv;
        this.fromBase = fromBase;
        this.toBase = toBase;
    }

    /**
     * 相対パスの親ノード依存変換処理を指定ファイルリンクに対して適用.
     *
     *<br />
     *
     * @param node 評価対象ノード
     *
     */
    @Override
    public final void visitBranch(final TWMNode node, final NodeWalker ignore) {
        // Nodes without the link attribute are skipped, and their flag is left untouched.
        final String path = node.getAttribute(linkNamespace, linkKey);
        if (path == null) {
            return;
        }

        final boolean neverConv =
            node.getBoolAttribute("System.Link.FileLink", "NeverConvRelPath");
        if (honorNeverConv && neverConv) {
            /**
             *  変換禁止フラグが立っている場合は変換しない
             */
            AppEnvironment.logDebug("Skip rel-path conversion: " + node.getName(), 1);
        } else {
            // After conversion the flag is set to honorNeverConv. With honorNeverConv true, a
            // converted node is marked and a later pass with honorNeverConv true skips it; with
            // false, the flag is cleared and later passes convert it again.
            DataDirNode.convertRelativeLinks(
                linkNamespace, linkKey, node
                    , fromBase, toBase
            );

            /**
             *  変換禁止フラグを明示的に設定
             */
            node.setBoolAttribute("System.Link.FileLink", "NeverConvRelPath", honorNeverConv);
        }
    }// end "visitBranch()"

    @Override
    public final void visitLeaf(final TWMNode n, final NodeWalker w) {
    }

    @Override
    public final void visit(final TWMNode n) {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setData(Object o) {
    }

    @Override
    public final Object getData() {
        return null;
    }
}// end "RelPathConverter class"
