package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.csv.CsvTaskReader;

// #################################################
// # CSV出力を目的としたクラスです
// #################################################
public final class CsvSerializer extends DocumentWriter
{
    /**
     * Only super.reset() runs on reset, so this buffer keeps its text. Each render appends another
     * header and another set of rows.
     */
    private StringBuilder buffer      = new StringBuilder( "" );
    private boolean       wroteHeader = false;


    public CsvSerializer()
    {
        super();
    }


    @Override
    public final String render( TreeNode rootNode )
    {
        // The header comes from the same array as toCsvLine, so header and cells line up. Rows end
        // with CRLF.
        String header = String.join( ",", CsvTaskReader.getColumnNames() );
        buffer.append( header + "\r\n");

        walking = true;
        walk( rootNode, 0 );
        return buffer.toString();
    }


    @Override
    public final boolean visitNode( TreeNode treeNode, int level )
    {
        // Nodes flagged for attention are left out unless includeAll is set.
        if( ! includeAll && treeNode.isReqAttention() )
        {
            return true;
        }
        NodeLinkApi nodeData = (NodeLinkApi)treeNode.getUserObject();
        String nodeCsvLine;
        // Nodes with no user object are skipped.
        if( nodeData == null
            || ( nodeCsvLine = CsvTaskReader.toCsvLine( nodeData ) ) == null )
        {
            return false;
        }
        buffer.append( nodeCsvLine + "\r\n" );
        return false;
    }


    // ########################################################################
    // # public Interfaces
    // ########################################################################

    @Override
    final public void reset()
    {
        super.reset();
    }

}
