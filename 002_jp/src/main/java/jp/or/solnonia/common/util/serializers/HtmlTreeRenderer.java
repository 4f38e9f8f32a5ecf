/*
 * Renders a tree as nested HTML lists through the inherited TreeWalker. renderHtml opens the
 * document and the outer list, and walk calls visitNode for each node to append a list item.
 * enterChildren and endChildren wrap each group of children in its own ul. All output goes into
 * one builder, which renderHtml returns once the walk ends.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.walker.TreeWalker;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public final class HtmlTreeRenderer extends TreeWalker
{
    private StringBuilder html = new StringBuilder();
    private HtmlTreeRenderer self = this;


    public final String renderHtml( TreeNode rootNode )
    {
        html.append( "<html><body><ul>");
        walk( rootNode, 0);
        html.append( "</ul></body></html>");
        return html.toString();
    }



    // ##################################################################################
    // # Tree Walker Implementations
    // ##################################################################################

    @Override
    public final boolean visitNode( TreeNode treeNode, int level )
    {
        // Renders Node as HTML List
        NodeLinkApi targetNode = (NodeLinkApi)treeNode.getUserObject();
        // Each node's user object must be a NodeLinkApi. A node with a null name adds no list
        // item, and the description appears only when the export options ask for it.
        String label       = targetNode.getName();
        String description = targetNode.getDescription();
        if( label != null )
        {
            label = escapeHtml( label );
            if( description != null && ExportOptions.getInstance().includeDescription )
            {
                // Escaping comes before the newline replacement, so the inserted br tags stay as
                // markup.
                description = escapeHtml( description ).replaceAll( "\n", "<br>" );
                html.append( "<li>" + label + "<br>" + description + "</li>");
            }
            else
            {
                html.append( "<li>" + label + "</li>");
            }
        }
        return false;
    }

    @Override
    public final boolean visitLeaf( TreeNode treeNode, int level )
    {
        // do nothing
        return false;
    }

    @Override
    final public void enterChildren()
    {
        html.append( "<ul>");
    }

    @Override
    final public void endChildren( int level )
    {
        html.append( "</ul>");
    }

    /**
     * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b.
     */
    private static String escapeHtml( String text )
    {
        StringBuilder sb = new StringBuilder( text.length() );
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            switch( c )
            {
                case '&':  sb.append( "&amp;" );  break;
                case '<':  sb.append( "&lt;" );   break;
                case '>':  sb.append( "&gt;" );   break;
                case '"':  sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" );  break;
                default:   sb.append( c );        break;
            }
        }
        return sb.toString();
    }


}
