/*
 * Builds an HTML document of nested unordered lists from a configuration tree. toHtml wraps a
 * traversal in an outer list. The traversal calls openList and closeList to nest child lists and
 * visitItem to add one list item per node, all writing to the shared html buffer.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.tree.NodeSearcher;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * <p>ノードを HTML のリストとして出力する。</p>
 */
public final class HtmlSerializer extends NodeSearcher {

    private StringBuilder html = new StringBuilder();

    private HtmlSerializer self = this;

    public final String toHtml(final ConfigSource source) {
        // Clearing first lets one instance render repeatedly without carrying over earlier output.
        html.setLength(0);
        html.append("<html><body><ul>");
        traverse(source, 0);
        html.append("</ul></body></html>");
        return html.toString();
    }

    @Override
    public final boolean visitItem(final ConfigSource source, final int num) {
        Labeled value = (Labeled) source.getNode();

        String label = value.getName();
        String comment = value.getComment();
        // Nodes without a name produce no list item, and their comment is dropped too.
        if (label != null) {
            label = escapeHtml(label);
            if (comment != null && Settings.get().multiLine) {
                // Escaping happens before newlines become <br>, so the inserted tags survive while
                // any markup in the comment is shown as text; for example "x<y\nz" becomes
                // "x&lt;y<br>z".
                String comment2 = escapeHtml(comment).replaceAll("\n", "<br>");
                html.append("<li>" + label + "<br>" + comment2 + "</li>");
            } else {
                html.append("<li>" + label + "</li>");
            }
        }
        return false;
    }

    @Override
    public final boolean visitChildren(final ConfigSource source, final int num) {
        return false;
    }


    @Override
    public final void openList() {
        html.append("<ul>");
    }

    @Override
    public final void closeList(final int num) {
        html.append("</ul>");
    }

    /**
     * Replaces the five HTML-special characters one at a time. For example, "a<b & 'c'" becomes
     * "a&lt;b &amp; &#39;c&#39;".
     */
    private static String escapeHtml(final String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
