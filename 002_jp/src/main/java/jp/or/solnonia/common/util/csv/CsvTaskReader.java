/*
 * Reads a CSV file of tasks into child nodes of a given root, and writes one node back out as a
 * CSV row in a fixed column order. loadTasks reads the file line by line. It masks doubled quotes
 * and backslashes with marker tokens and splits each line on commas. If the first non-blank line
 * names known columns, it becomes the header that maps column positions to names. Each later line
 * goes to appendFields, which joins quoted pieces that span commas or lines, then to applyField,
 * which restores the masked characters and sets the value on the task made by the latest NodeTitle
 * column. Quote state, column offset and current task live in fields shared by these calls, so
 * loads of different files must not interleave.
 */
package jp.or.solnonia.common.util.csv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.errors.DefaultException;
import jp.or.solnonia.common.errors.StateException;
import jp.or.solnonia.common.util.CsvCell;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.TaskInfo;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public final class CsvTaskReader
{
    private DataDirNode  taskNode          = null; // ルートタスク
    /**
     * This is the default header for files that have none, and also the output order of toCsvLine.
     * applyField acts on ten of these names; ParentNodeTitle, Link, Id and ParentId are written
     * out but ignored on load.
     */
    private static String[] columnNames    = { "NodeTitle", "NodeText", "PersonInCharge",
                                               "StartDate", "DueDate", "DoneFlag",
                                               "AttentionFlag", "PendingFlag", "ProgressLevel",
                                               "TaskMemo", "ParentNodeTitle", "Link",
                                               "Id", "ParentId" };
    private String[] knownFields           = columnNames;  // 既定の項目定義
    /**
     * Maps each column index to its name for the current file. A null entry marks a header cell
     * that matched no known name, and applyField skips that column.
     */
    private String[] fieldNames            = null;         // 設定された項目定義の配列
    /**
     * True while a quoted value is open, possibly across lines; it survives between appendFields
     * calls.
     */
    private boolean  inQuotes              = false;
    private String   encoding              = "UTF-8";
    /**
     * Task that receives column values; each NodeTitle column replaces it, and it is saved after
     * every field.
     */
    private TaskInfo taskFiller            = null;
    /**
     * Column index where the open quoted value began, or -1 when no quote is open.
     */
    private int      quoteStartField       = -1;
    /**
     * Added to a split-piece index to get its column index; it goes negative once a quoted value
     * containing commas has been joined, because that value used several pieces.
     */
    private int      fieldOffset           = 0;
    /**
     * Counts fragments appended while a quote is open; reset to 0 when the quote closes.
     */
    private int      continuedLines        = 0;


    /**
     * Takes effect on the next loadTasks call.
     */
    public final void setEncoding( String defaultEncoding )
    {
        this.encoding = defaultEncoding;
    }


    /**
     * Requires a non-null path and a root that is not a leaf. The root must be a DataDirNode,
     * since it is cast to one and each parsed task is added to it as a child. The file is decoded
     * with the encoding from setEncoding, UTF-8 by default.
     */
    public final void loadTasks( String filepath, NodeLinkApi targetRoot, String debugPrefix ) throws DefaultException, StateException, IOException
    {
        if( (filepath == null) || targetRoot.isLeaf() )
        {
            throw new DefaultException();
        }
        this.taskNode   = (DataDirNode)targetRoot;
        FileInputStream fileIn    = new FileInputStream( filepath );
        InputStreamReader reader  = new InputStreamReader( fileIn, encoding );
        BufferedReader    csvFile = new BufferedReader( reader );
        // Only the first non-blank line can be a header; every line after it is data.
        boolean readFieldDef      = false;
        inQuotes = false;
        // A file without a header line is read in the default column order.
        fieldNames = knownFields;
        int i = 0;
        StringBuilder lines = new StringBuilder();

        String line, replacedLine;
        while( (line = csvFile.readLine()) != null )
        {
            // The counter i only numbers lines in the debug log.
            if( AppEnvironment.logDebugAt( "Line " + i++, 1 ) ){};
            // Lines that are empty, only commas or only whitespace are skipped. While a quote is
            // open, such a line is part of the value and still reaches appendFields, which
            // restores the line break.
            if( inQuotes || ! (line.matches( ",+" ) || line.equals( "" ) || line.matches( "\\s+" ) )  )
            {
                // Doubled quotes and backslashes are masked first, so the split and the quote
                // checks see only structural quotes; applyField turns the markers back into a
                // quote and a backslash.
                replacedLine = line.replaceAll( "\"\"", "twmDBESC_" );
                String escapedLine = replacedLine.replaceAll( "\\\\", "twmYen_" );
                // The -1 limit keeps trailing empty fields, so a row ending in commas still has a
                // piece for each column.
                String fields[] = escapedLine.split( ",", -1 );
                if( ! readFieldDef  )
                {
                    // A first line that names any known column is taken as the header; otherwise
                    // the default order stays and the line is parsed as data.
                    if( TextUtils.containsAny( escapedLine, knownFields, false ) )
                    {
                        // Each header position maps to its name, or to null when the cell names no
                        // known column, so that column is ignored; the array has one slot more
                        // than the header.
                        this.fieldNames     = new String[ fields.length + 1 ];
                        int l = 0;
                        for( int m=fields.length; l < m; l++ )
                        {
                            String field = fields[l];
                            if( TextUtils.containsAny( field, knownFields, false ) )
                            {
                                if( AppEnvironment.logDebugAt( "Detect Field Def. [" + field + "(" + l + ")]", 1 ) ){};
                                fieldNames[l] = field;
                            }
                            else
                            {
                                if( AppEnvironment.logDebugAt( "Skip Field Def. [" + field + "(" + l + ")]", 1 ) ){};
                                fieldNames[l] = null;
                            }
                        }
                        String fieldNameDef = TextUtils.join( fieldNames, ", " );
                        if( AppEnvironment.logDebugAt( "CSV FIELDS DEFINITION=[" + fieldNameDef + "]", 1 ) ){};
                    }
                    else if( ! appendFields( lines, fields ) )
                    {
                        break;
                    }
                    readFieldDef = true;
                }
                else if( ! appendFields( lines, fields ) )
                {
                    break;
                }
            }
        }
        // line is non-null only after a break, which happens when appendFields meets a field
        // before any NodeTitle has made a task; the partial load is reported as a StateException.
        if( line != null )
        {
            throw new StateException();
        }
        csvFile.close();
    }


    /**
     * Returns the static array itself, the same one knownFields refers to by default.
     */
    public static String[] getColumnNames()
    {
        return columnNames;
    }

    public final String[] getKnownFields()
    {
        return this.knownFields;
    }


    /**
     * Puts each non-empty value into a map under its column name, then writes the row in
     * columnNames order with missing columns as empty cells, so every row has fourteen cells, each
     * passed through CsvCell.escapeCsv. Returns null for a null node.
     */
    public static String toCsvLine( NodeLinkApi node )
    {
        if( node == null )
        {
            return null;
        }
        NodeLinkApi tNode;
        String title, text, actualLink, temp;
        Map<String,String> vals = new LinkedHashMap<>();

        if( (title = node.getName()) != null && ! title.equals( "" ) )
        {
            vals.put( "NodeTitle", title );
        }
        if( (text = node.getDescription()) != null && ! text.equals( "" ) )
        {
            vals.put( "NodeText", text );
        }
        TaskInfo misc;
        if( (misc = TaskInfo.fromNode( node )) != null )
        {
            if( (temp = misc.getPersonInCharge()) != null && ! temp.equals( "" ) )
            {
                vals.put( "PersonInCharge", temp );
            }
            long millis;
            Date date;
            // A date is written only when positive, progress only when zero or more, and each flag
            // as TRUE only when it is set; otherwise the cell stays empty.
            if( (millis = misc.getStartDate()) > 0 )
            {
                date = new Date( millis );
                if( (temp = TextUtils.formatDateTime( date )) != null && ! temp.equals( "" ) )
                {
                    vals.put( "StartDate", temp );
                }
            }
            if( (millis = misc.getDueDate()) > 0 )
            {
                date = new Date( millis );
                if( (temp = TextUtils.formatDateTime( date )) != null && ! temp.equals( "" ) )
                {
                    vals.put( "DueDate", temp );
                }
            }
            if( misc.isDone() )
            {
                vals.put( "DoneFlag", "TRUE");
            }
            if( misc.isReqAttention() )
            {
                vals.put( "AttentionFlag", "TRUE");
            }
            if( misc.isPending() )
            {
                vals.put( "PendingFlag", "TRUE");
            }
            int progrssLevel;
            if (( progrssLevel = misc.getProgressLevel() ) >= 0 )
            {
                vals.put( "ProgressLevel", TextUtils.intToString( progrssLevel ) );
            }
            if( (temp = misc.getMemo()) != null && ! temp.equals( "" ) )
            {
                vals.put( "TaskMemo", temp );
            }
        }
        // A parent always adds its id, and adds its name only when the name is not null.
        if( (tNode = node.getParent()) != null )
        {
            if( tNode.getName() != null )
            {
                vals.put( "ParentNodeTitle", tNode.getName() );
            }
            vals.put( "ParentId", tNode.getId() );
        }
        // A file link is preferred; the URL link is used only when there is no file link.
        actualLink = DataDirNode.getFileLink( node );
        if( actualLink == null )
        {
            actualLink = DataDirNode.getUrlLink( node );
        }
        if( actualLink != null && ! actualLink.equals( "" ) )
        {
            vals.put( "Link", actualLink );
        }
        // Id is always written, even when every other column is empty.
        vals.put( "Id", node.getId() );

        StringBuilder sb = new StringBuilder( "" );
        boolean first = true;
        for( String key : columnNames )
        {
            String targetValue = ( temp = vals.get( key ) ) != null ? temp : "";
            if( first )
            {
                first = false;
            }
            else
            {
                sb.append( "," );
            }
            sb.append( CsvCell.escapeCsv( targetValue ) );
        }
        return sb.toString();
    }


    // ##################################################################################
    // # 内部処理
    // ##################################################################################

    private boolean appendFields( StringBuilder dstBuffer, String[] field )
    {
        // Applies one line's split pieces to the current task, and returns false to stop the load.
        // A quoted value is collected in dstBuffer until a piece ending with a quote closes it.
        // Example: pieces a, "x, y", b give quoteStartField 1; the value x,y goes to column 1,
        // fieldOffset becomes 1-2 = -1, and b at piece 3 goes to column 2.
        String w;
        int start               = 0;
        int limit               = field.length;
        // A new line while a quote is open means the value held a line break, so the break is
        // restored before the first piece is added.
        if( inQuotes )
        {
            dstBuffer.append( "\n" );
            // continue Quoting
        }

        for( int i=start; i < limit; i++ )
        {
            w = field[i];
            if( AppEnvironment.logDebugAt( "Field at " + i + " : [" + w + "]", 1 ) ){};
            if( ! inQuotes && w.startsWith( "\"" ) )
            {
                inQuotes         = true;
                quoteStartField  = i + fieldOffset;
                if( AppEnvironment.logDebugAt( "Quoting start at Field[" + fieldNames[quoteStartField] + "] at " + quoteStartField, 1 ) ){};
                // Removes only the opening quote, so a closing one in the same field still ends it.
                w = w.substring( 1 );
                // Starting a quote empties the buffer, so no text from an earlier value is joined
                // in.
                dstBuffer.replace( 0, dstBuffer.length(), "" );
            }
            if( inQuotes )
            {
                // A piece ending with a quote closes the value. Removing every quote mark from it
                // is enough, because escaped quotes were masked before splitting.
                if( inQuotes && w.endsWith( "\"" ) )
                {
                    // クォート終端
                    w = w.replace( "\"", "" );
                    dstBuffer.append( w );
                    String allRecords = dstBuffer.toString();
                    if( AppEnvironment.logDebugAt( "concat field string :\n" + allRecords + "\n\n", 1 ) ){};
                    // フィールド値の設定
                    applyField( allRecords, quoteStartField );
                    if( AppEnvironment.logDebugAt( "fieldCountInQuoting=" + quoteStartField + ", count=" + i , 1 ) ){};
                    // Multi-line example: pieces t, "abc on one line and def", x on the next start
                    // at column 1 and join to abc, a line break, then def. fieldOffset becomes 1 -
                    // 0 = 1, so x lands in column 2.
                    fieldOffset = quoteStartField - i;
                    inQuotes         = false;
                    quoteStartField  = -1;
                    continuedLines   = 0;
                }
                else
                {
                    // クォート継続
                    if( limit > (i+1) )
                    {
                        // コンマを挟んでいる場合
                        w = w + ",";
                    }
                    // The comma that split this piece from the next is restored only when a next
                    // piece exists on the same line; a line's last piece is followed by the line
                    // break added on the next call.
                    if( AppEnvironment.logDebugAt( "continue quoting : will append following text :\n" + w + "\n\n", 1 ) ){};
                    continuedLines++;
                    dstBuffer.append( w );
                }
            }
            else
            {
                if( AppEnvironment.logDebugAt( "offset=" + fieldOffset, 1 ) ){};
                // An unquoted piece maps straight to a column, shifted by the offset left by any
                // quoted value joined earlier on this line.
                applyField( w, (i + fieldOffset) );
            }

            // Checked after every field, including quote fragments. Any field reached before a
            // NodeTitle has created a task ends the load, unless a quote is still open.
            if( taskFiller == null )
            {
                if( inQuotes ) continue;
                return false;
            }
            // The task is saved after every field, so values applied so far are stored even if a
            // later line stops the load.
            taskFiller.save();
        }
        // The offset is cleared at line end unless a quote stays open, since the next line
        // continues the same column numbering.
        if( ! inQuotes )
        {
            fieldOffset = 0;
        }
        return true;
    }

    /**
     * Restores masked quotes and backslashes, then sets the value on the current task by column
     * name. An index past the header, a null name and a column name with no case here are all
     * ignored. quoteReplacement keeps the backslash literal, because replaceAll treats it as an
     * escape in the replacement.
     */
    private void applyField( String rawValue, int fieldIndex )
    {
        String value = rawValue;
        if( value != null )
        {
            value = value.replaceAll( "twmDBESC_", "\"" );
            value = value.replaceAll( "twmYen_", Matcher.quoteReplacement("\\"));
        }
        String fieldName = null;
        if( fieldIndex < fieldNames.length && (fieldName = fieldNames[fieldIndex]) != null )
        {
            if( AppEnvironment.logDebugAt( "Field name=" + fieldName + ",  value: [" + value + "]",1 ) ){};
            Date date;
            DataDirNode node;
            switch( fieldName )
            {
                case "NodeTitle":
                    // Every NodeTitle makes a new child of the root the current task, so the
                    // columns after it in the row fill that task; line breaks are removed from the
                    // title.
                    node = new DataDirNode();
                    taskNode.addChild( node );
                    taskFiller = TaskInfo.createTask( node );
                    if( value != null )
                    {
                        value = value.replace( "\n", "" );
                        value = value.replace( "\r", "" );
                        node.setName( value );
                    }
                    break;
                case "NodeText":
                    NodeLinkApi nodeBase = taskFiller.getNode();
                    node = (DataDirNode)nodeBase;
                    node.setDescription( value );
                    break;
                case "PersonInCharge":
                    if( value != null && ! value.equals( "" ) )
                    {
                        taskFiller.setPersonInCharge( value );
                    }
                    break;
                case "StartDate":
                    if( value != null && ! value.equals( "" ) )
                    {
                        // A date that parseSlashDate cannot read comes back null and leaves the
                        // date unset.
                        date = TextUtils.parseSlashDate( value );
                        if( date != null )
                        {
                            taskFiller.setStartDate( date.getTime() );
                        }
                    }
                    break;
                case "DueDate":
                    if( value != null && ! value.equals( "" ) )
                    {
                        date = TextUtils.parseSlashDate( value );
                        if( date != null )
                        {
                            taskFiller.setDueDate( date.getTime() );
                        }
                    }
                    break;
                // Any non-empty value sets the flag; the text itself is not examined.
                case "DoneFlag":
                    if( value != null && ! value.equals( "" ) )
                    {
                        taskFiller.setDone( true );
                    }
                    break;
                case "AttentionFlag":
                    if( value != null && ! value.equals( "" ) )
                    {
                        taskFiller.setReqAttention( true );
                    }
                    break;
                case "PendingFlag":
                    if( value != null && ! value.equals( "" ) )
                    {
                        taskFiller.setPending( true );
                    }
                    break;
                case "ProgressLevel":
                    if( value != null && ! value.equals( "" ) )
                    {
                        // A value that fails to parse is stored as -1000, which toCsvLine leaves
                        // out because it writes only levels of zero or more.
                        try
                        {
                            int temp = TextUtils.parseInt( value );
                            taskFiller.setProgressLevel( temp );
                        }
                        catch( NumberFormatException err )
                        {
                            // ERROR
                            taskFiller.setProgressLevel( -1000 );
                        }
                    }
                    break;
                case "TaskMemo":
                    if( value != null && ! value.equals( "" ) )
                    {
                        taskFiller.setMemo( value );
                    }
                    break;
            }
        }
    }


}
