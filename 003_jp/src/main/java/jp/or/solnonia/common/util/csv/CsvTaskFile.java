/*
 * Reads a CSV file line by line into task nodes added under a given directory node, and renders
 * one node back into a CSV record in the default column order. importTasks drops blank or
 * comma-only lines. It masks doubled quotes and backslashes with placeholder tokens, splits each
 * line on commas, and treats the first kept line as a header when it contains a known column name.
 * parseCsvRecord joins the pieces of a quoted field across commas and line breaks in a shared
 * buffer. It keeps column positions across lines in the fields inQuotedField, quoteStartIndex and
 * pendingOffset, and passes each complete value to processField, which creates a node on NodeTitle
 * and sets task attributes for the other columns. Parsing state lives in instance fields, so an
 * instance carries one import at a time.
 */
package jp.or.solnonia.common.util.csv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import jp.or.solnonia.common.exception.DataImportException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * CSV形式のタスクファイルを読み込むクラスです。<br>
 * 複数行フィールドをサポートします。<br>
 */
public final class CsvTaskFile {

    /** 読み込んだタスクを追加する親ノードです。 */
    private DataDirNode rootNode = null;
    
    /** タスクとなるCSVファイルのデフォルトカラム定義です。 */
    private static String[] defaultColumns = new String[]{
        "NodeTitle",
        "NodeText",
        "PersonInCharge",
        "StartDate",
        "DueDate",
        "DoneFlag",
        "AttentionFlag",
        "PendingFlag",
        "ProgressLevel",
        "TaskMemo",
        "ParentNodeTitle",
        "Link",
        "Id",
        "ParentId",
    };

    /** タスクとなるCSVファイルの基本（デフォルト）カラム定義です。 */
    private String[] columns = CsvTaskFile.defaultColumns;

    /** CSVのフィールド定義です。 */
    private String[] fieldNames = null;
    
    /** クォーティング中かを示すフラグです。 */
    private boolean inQuotedField = false;
    
    /** CSV文字コードのデフォルト値です。 */
    private String charset = "UTF-8";
    
    /** 現在読み込み中のTaskのオブジェクトです。 */
    private TaskInfo taskReader = null;
    
    /** クォーティング開始位置です。 */
    private int quoteStartIndex = -1;
    
    /** 進行位置のオフセット値です。 */
    private int pendingOffset = 0;
    
    /**
     * クォーティング中に連結したフィールド断片の数です。
     */
    private int continuationCount = 0;
    
    /**
     * テキストの文字コードを指定します。
     * @param value 文字コードを指定します。
     */
    public final void setCharset(String value){
    	// Only imports started after this call use the new value, because importTasks reads the
    	// field when it builds the reader.
    	this.charset = value;
    }
    
    /**
     * 指定されたファイルを読み込み、タスクオブジェクトに書き出し、ノードツリーに
     * 保存します。<br>
     * 
     * @param file 読み込むファイルのフルパス名を指定します。
     * @param root ＣＳＶの各行をノードにする場合の親節のファイルオブジェクトを指定します。
     * @param option 未使用です。
     */
    public final void importTasks
    (String file, TWMNode root, String option) throws IOException, DataImportException,
    		NodeException
    {
    	// root must not be null and must be a DataDirNode, or the cast below throws
    	// ClassCastException.
    	if( file == null || root.isFile() ){
    		// Rejected before any file is opened, so nothing is added to the tree for a null path
    		// or a leaf root.
    		throw new DataImportException();
    	}
    	// Kept in a field because processField adds each new task node under it.
    	rootNode = (DataDirNode)root;

    	// ファイル読み込み
    	InputStream in = new FileInputStream(file);
    	// An unknown charset name fails here with an IOException subclass before any line is read.
    	InputStreamReader inReader = new InputStreamReader(in, charset);
		BufferedReader buffReader = new BufferedReader(inReader);
    	
        String line = null;
        String[] fields;
        int cntLn = 0;

        // Despite its name, this flag becomes true after the first kept line, header or not, so
        // only that one line is ever tested as a header.
        boolean isHeaderLine = false;
        boolean taskOK = true;
        // Clears a quote left open by an earlier import, so the first line is not taken as the
        // continuation of an old field.
        inQuotedField = false;
        // A file without a header line is read in the default column order.
        fieldNames = columns;
        // Shared across lines: it holds the pieces of a quoted field that runs over several
        // physical lines until the closing quote arrives.
        StringBuilder contBuffer = new StringBuilder();

        while( (line = buffReader.readLine()) != null ){
        	// The counter is only used for logging. While a quoted field is open, every line is
        	// kept, even an empty one, so blank lines inside a value survive; otherwise lines that
        	// are empty, only whitespace or only commas are dropped.
        	AppEnvironment.logDebug("Line " + cntLn++, 1);	
        	
            /*---------------------------------------------------------------------
             	Skip empty records.
             	(Check whether the record only consisted of ','s).
            ---------------------------------------------------------------------*/
            if( inQuotedField
                    || (! line.matches(",+"))
                    && (! line.equals("")) && (! line.matches("\\s+")) )
            {

                // Replace double double quotations like "" with twmDBESC_.
            	String lastBuff = line.replaceAll("\"\"", "twmDBESC_");

                /*---------------------------------------------------------------------
                	\(YEN SIGN) code handling.
                ---------------------------------------------------------------------*/
            	lastBuff = lastBuff.replaceAll("\\\\", "twmYen_");

                // ",,"など、空データが連続するケースを想定するため、区切り文字指定
                // のカンマ ',' にマイナス値を指定し、末尾の空フィールドも残します。
                fields = lastBuff.split(",", -1);

                /*---------------------------------------------------------------------
                 	Judge whether this data line includes field header.
                ---------------------------------------------------------------------*/
                if( ! isHeaderLine ){
                	// A header is recognised only when CharTypes.contains finds a known column
                	// name in the masked line; otherwise the first line is parsed as data with the
                	// default column order.
                	if( CharTypes.contains(lastBuff, columns, false) ){
                		/*-------------------------------------------------------------
            				Identify column definitions.
            			-------------------------------------------------------------*/
                		fieldNames = new String[fields.length+1];
                		int i = 0;
                		
                		// Each header cell is kept only if it is a known column name. For example,
                		// the header "NodeTitle,Owner,DueDate" gives fieldNames [NodeTitle, null,
                		// DueDate, null], so values in the Owner column are ignored by
                		// processField. The extra last slot always stays null.
                		for( ; i < fields.length; i++ ){
                			
                			if( CharTypes.contains(fields[i], columns, false) ){

                				AppEnvironment.logDebug
                				("Detect Field Def. [" + fields[i] + "("
                				 +i+")]", 1);
                				
                				fieldNames[i] = fields[i];
                			}else{

                				AppEnvironment.logDebug
                				("Skip Field Def. [" + fields[i] + "("
                				 +i+")]", 1);

                				fieldNames[i] = null;
                			}
                		}
                		// The joined header is only logged.
                		String temp = CharTypes.join(fieldNames, ", ");
                		AppEnvironment.logDebug
                		("CSV FIELDS DEFINITION=[" + temp + "]",
                				1);	
                		
                	}else{
                		// A false result stops reading, and NodeException is thrown after the
                		// reader is closed.
                		if( ! parseCsvRecord(contBuffer, fields) ){
                			taskOK = false;
                			break;
                		}
                	}
                	// This is set after the first kept line whether it was a header or data, so
                	// later lines always go straight to parseCsvRecord.
                	isHeaderLine = true;
                	continue;
                }     

            	if( ! parseCsvRecord(contBuffer, fields) ){
            		taskOK = false;
            		break;
            	}
            }
        }
        // The reader is closed both at end of file and after a failed record, so the exception
        // below comes after the file is released.
        buffReader.close();
        
        // taskOK is false only when parseCsvRecord reported a field arriving before any task node
        // existed.
        if ( ! taskOK ) {
        	throw new NodeException();
        }
    }
   
    /**
     * デフォルトで利用されるタグ要素の配列を取得します。<br>
     * @return デフォルトのカラムの配列です。
     */
    public static String[] getDefaultColumns(){ return CsvTaskFile.defaultColumns; }
    
    /**
     * 読み取るCSVの基本カラム定義群を取得します。<br>
     * @return カラム要素の配列を取得します。
     */
    public final String[] getColumns(){ return this.columns; }
    
    /**
     * 指定された Labeledの全プロパティを CSV形式の 1レコードとして取得します。<br>
     * defaultColumns 順にタスク管理属性を出力します。<br>
     * <pre>
     * - 値にカンマ、改行(\r, \n)、ダブルクォーテーションを含む場合は
     *   ダブルクォーテーションで囲まれます。
     * - 含まれる\"は、\"\" に変換されます。
     * </pre>
     *
     * @param node CSV形式化するためのLabeledオブジェクトを指定します。
     * @return defaultColumns 順のCSVレコードです。nodeがnullならnull値です。
     */
    public static String toCsvLine(TWMNode node){
        // A null node yields null rather than an empty record.
        String ret = null;
        if( node == null ) return ret;
        
        // Only non-empty attributes are put. Output order comes from the loop over defaultColumns,
        // not from this map, and absent columns become empty fields.
        Map csvFields = new LinkedHashMap();

        String temp = node.getName();
        if( (temp != null) && ! temp.equals("") ) csvFields.put("NodeTitle", temp);

        temp = node.getText();
        if( (temp != null) && ! temp.equals("") ) csvFields.put("NodeText", temp);
        
        // タスク属性
        TaskInfo taskWriter = TaskInfo.fromNode(node);
        // Task columns are written only when TaskInfo.fromNode gives a task view of the node.
        if( taskWriter != null ){
            temp = taskWriter.getPersonInCharge();
            if( (temp != null) && ! temp.equals("") ) csvFields.put("PersonInCharge", temp);

            // A date of 0 or less counts as unset and leaves the column empty.
            long lval = taskWriter.getStartDate();
            if( (lval > 0L)
                    && ((temp = CharTypes.formatDate(new Date(lval))) != null)
                    && ! temp.equals("") )
            {
                csvFields.put("StartDate", temp);
            }

            lval = taskWriter.getDueDate();
            if( (lval > 0L)
                    && ((temp = CharTypes.formatDate(new Date(lval))) != null)
                    && ! temp.equals("") )
            {
                csvFields.put("DueDate", temp);
            }

            // Flags are written as TRUE only when set. The importer treats any non-empty value as
            // set, so these columns survive a round trip.
            if( taskWriter.isDone() ) csvFields.put("DoneFlag", "TRUE");
            if( taskWriter.isReqAttention() ) csvFields.put("AttentionFlag", "TRUE");
            if( taskWriter.isPending() ) csvFields.put("PendingFlag", "TRUE");

            int ival;
            // Negative levels are not written; this includes the -1000 that processField stores
            // for a non-numeric value.
            if( (ival = taskWriter.getProgressLevel()) >= 0 ) {
            	csvFields.put("ProgressLevel", CharTypes.intToString(ival));
            }

            temp = taskWriter.getMemo();
            if( (temp != null) && ! temp.equals("") ) csvFields.put("TaskMemo", temp);
        }
        
        // 親ノードのタイトルと識別子
        TWMNode parent = node.getParent();
        // ParentId is put even when getId returns null; the output loop turns a null value into an
        // empty field, as for any missing column.
        if( parent != null ){
            if( parent.getName() != null ){
                csvFields.put("ParentNodeTitle", parent.getName());
            }

            csvFields.put("ParentId", parent.getId());
        }

        // リンク属性
        temp = DataDirNode.getFileLink(node);
        // A file link takes precedence. The URL link is looked up only when the file link is null,
        // so an empty file link yields no Link value.
        if( temp == null ) temp = DataDirNode.getUrlLink(node);
        if( (temp != null) && ! temp.equals("") ) csvFields.put("Link", temp);

        // 識別子
        csvFields.put("Id", node.getId());
        
        // 定義順に1レコードの内容を出力します。
        StringBuilder lineGen = new StringBuilder("");
        boolean isFirst = true;

        for( String column : CsvTaskFile.defaultColumns ){
            String value = (String)csvFields.get(column);
            
            // isFirst puts commas only between values, so every record has exactly
            // defaultColumns.length fields.
            if( value == null ) value = "";
            
            if( isFirst ){ isFirst = false;
            }else lineGen.append(",");
            
            // カンマ、改行、ダブルクォーテーションを含む値は囲み込みます。
            String escaped = value;
            boolean hasComma = value.contains(",");
            boolean hasNewline = value.contains("\n") || value.contains("\r");
            boolean hasQuote = value.contains("\"");
            // Example: the value a"b,c contains a comma and a quote, so it is written as "a""b,c".
            // Values without a comma, line break or quote are written bare, even if they have
            // leading spaces.
            if( hasComma || hasNewline || hasQuote ){
                escaped = "\"" + value.replaceAll("\"", "\"\"") + "\"";
                AppEnvironment.logDebug("ESCAPED=[" + escaped + "]", 1);
            }
            lineGen.append(escaped);
        }
        return lineGen.toString();
    }
    
    /**
     * CSV形式テキストの行を解析します。<br>
     * @param contBuffer 複数行セクションの連結バッファを指定します。
     * @param fields CSV形式テキストの１行をカンマ区切りの配列にしたものを指定します。
     * @return 正常に読み取れた場合は trueを返します。
     */
    private boolean parseCsvRecord(StringBuilder contBuffer, String[] fields){
    	String strField;
    	int fieldCount;
    	int totalFields;
    	
		totalFields = fields.length;
		fieldCount = 0;

		if( inQuotedField ){
			// readLine strips the line break, so it is put back when a quoted field continues from
			// the previous line.
			contBuffer.append("\n");
		}

		// --------------------------------------------------------------------
		// 現在の行の各フィールドごとに処理
		// 複数行テキストの場合は、未完のフィールド切れ端をバッファに保持し、
		// 次の行の処理でそれを継続処理します。
		//
		// twmDBESC_は二重引用符""の変換文字列
		// --------------------------------------------------------------------   
		for( ; totalFields > fieldCount; fieldCount++ ){
			strField = fields[fieldCount];

	        AppEnvironment.logDebug("Field at " + fieldCount + " : ["
					+ strField + "]", 1);

	        // A leading quote opens a quoted field. The opening quote is stripped, so a closing one
	        // in the same field still ends it, and the buffer is cleared for the new value.
	        if( (! inQuotedField) && strField.startsWith("\"") ){
	        	// pendingOffset maps this split position back to a header column. For example, in
	        	// A,"x,y",B the quote opens at position 1 with offset 0, giving column 1.
	        	inQuotedField = true;
	        	quoteStartIndex = fieldCount + pendingOffset;  

	        	AppEnvironment.logDebug
	        	("Quoting start at Field[" + fieldNames[quoteStartIndex]
				+ "] at " + quoteStartIndex, 1);

				// 二重引用符で囲んでいる文字列をはぎとります。
	        	strField = strField.substring(1);

	        	// クォーティング途中の内容を格納するバッファをクリアします。
	        	contBuffer.replace(0, contBuffer.length(), "");
	        }

			if( inQuotedField ){

				// クォーティングの終了状態の場合
				if( inQuotedField
						&& strField.endsWith("\"") )
				{

					// パラメータのカンマ区切りのフィールド内容部分を連結します。
					contBuffer.append(strField.replace("\"", ""));
					// Every quote character in the final piece is dropped, which removes the
					// closing quote. Doubled quotes were masked as placeholders earlier, so they
					// are not lost here and become single quotes in processField.
					String field = contBuffer.toString();

					AppEnvironment.logDebug
					("concat field string :\n" + field + "\n\n",
						1);
					
					processField(field, quoteStartIndex);
	                
					// The offset makes the following unquoted fields land on the right column. In
					// A,"x,y",B the field closes at split position 2 for column 1, so the offset
					// becomes -1 and B at position 3 goes to column 2. If the field opened at
					// column 1 on the previous line and closes at position 0 of this one, the
					// offset is +1.
					AppEnvironment.logDebug("fieldCountInQuoting="
							+ quoteStartIndex	+ ", count=" + fieldCount, 1);
					
					/*---------------------------------------------------------------------
						クォーティングで連結したフィールド数分の位置のずれを
						オフセットとして保持します。
					---------------------------------------------------------------------*/
					pendingOffset = quoteStartIndex - fieldCount;

					// クォーティングの状態を終了にもっていきます。
					inQuotedField = false;
					quoteStartIndex = -1;
					continuationCount = 0;

				// クォーティング途中状態で続行します。
				}else{
					// The field is still open, so this piece is only buffered; processField is not
					// called until the closing quote.
					String field = strField;

					/*---------------------------------------------------------------------
						If the field is not the last one of the line,
						add the comma that split removed.
					---------------------------------------------------------------------*/
					if( totalFields > fieldCount+1 ){
						// The last piece of the line gets no comma, because its separator was a
						// line break, and that is restored by the "\n" appended at the start of
						// the next line.
						field += ",";
					}

					AppEnvironment.logDebug
					("continue quoting : will append following text :\n" +
                     field + "\n\n", 1);

					// 連結したフィールド断片の数をインクリメントします。
					continuationCount++;

					// The counter above is only incremented and reset to 0 on close; nothing in
					// this class reads it.
					contBuffer.append(field);
				}
			}else{
				AppEnvironment.logDebug("offset=" + pendingOffset, 1);
				// Unquoted fields go to their split position shifted by any offset left by an
				// earlier quoted field on the same line.
				processField(strField, (fieldCount + pendingOffset));
			}
			
			// taskReader is set only by a NodeTitle field, so the import fails if a field is
			// reached before any NodeTitle; a quoted field still open has set nothing yet.
			// saveToNode runs after every field, including quoted fragments.
			if( taskReader == null ){
				// A quoted field still open on the first row has created no task yet, so the row
				// is not treated as invalid until the field closes.
				if( inQuotedField ) continue;
				// タスクリーダーが定義されていないということは、ファイル内容が不正
        		return false;
        	}
        	
			// 現在のフィールドの内容をノードに反映します。
        	taskReader.saveToNode();
		}
		// The offset is cleared only when the line ends outside a quote. An open field keeps its
		// column in quoteStartIndex, and the offset is recomputed when that field closes.
		if( ! inQuotedField ) pendingOffset = 0;
		return true;
    }

    /**
     * CSV形式テキストの行から生まれたフィールド値を解析します。
     * @param value フィールドのタグ値を指定します。
     * @param fieldCount 解析中のタグがCSV形式データの何番目のフィールドであるかを指定します。
     */
    private void processField(String value, int fieldCount){

    	if( value != null ){
            // Undoes the masking done in importTasks: each placeholder for a doubled quote becomes
            // one quote, and each backslash placeholder becomes a backslash. quoteReplacement is
            // needed because replaceAll treats a backslash in the replacement as an escape.
            value = value.replaceAll("twmDBESC_", "\"");
            value = value.replaceAll("twmYen_", Matcher.quoteReplacement("\\"));
    	}
    	
    	// Values beyond the header width or under an unknown header cell are dropped. Known
    	// columns without a case below, such as ParentNodeTitle, Link, Id and ParentId, also have
    	// no effect.
    	if( (fieldCount >= fieldNames.length)
    			|| (fieldNames[fieldCount] == null) )
    	{
    		return;
    	}
    	String currentName = fieldNames[fieldCount];
    	
    	AppEnvironment.logDebug
    	("Field name=" + currentName + ",  value: ["
				+ value + "]", 1);

		switch( currentName ){
		// Each NodeTitle value creates a new child node and task. Columns that come before
		// NodeTitle in a row still go to the task of the previous row, because taskReader is
		// replaced only here.
		case "NodeTitle":

			// CSVの1行はタスク１つに対応しているので、ここで１つタスクの節をつくる。
			DataDirNode node = new DataDirNode();
			rootNode.addChild(node);
			taskReader = TaskInfo.createTask(node);
			
			if( value != null ){
				// Line breaks are removed from titles only; other multi-line values keep them.
				value = value.replace("\n", "");
				value = value.replace("\r", "");
				node.setName(value);
			}
			break;
		case "NodeText":
			node = (DataDirNode)taskReader.getNode();
			node.setText(value);
			break;
		case "PersonInCharge":
			// For the attribute columns, an empty value means unset and leaves the task attribute
			// untouched.
			if( (value == null) || value.equals("") ) return;
			taskReader.setPersonInCharge(value);
			break;

		case "StartDate":
			if( (value == null) || value.equals("") ) return;
			Date date = CharTypes.parseDateTime(value);
			// A date that CharTypes.parseDateTime cannot read yields null and is skipped without
			// failing the import.
			if( date != null ) taskReader.setStartDate(date.getTime());
			break;

		case "DueDate":
			if( ((value == null) || value.equals("")) ) return;
			date = CharTypes.parseDateTime(value);
			if( date != null ) taskReader.setDueDate(date.getTime());
			break;

		case "DoneFlag":
			// Any non-empty text sets the flag, so a value of FALSE or 0 also marks the task done;
			// the same holds for the two flags below.
			if( (value == null) || value.equals("") ) return;
			taskReader.setDone(true);
			break;

		case "AttentionFlag":
			if( (value == null) || value.equals("") ) return;
			taskReader.setReqAttention(true);
			break;

		case "PendingFlag":
			if( (value == null) || value.equals("") ) return;
			taskReader.setPending(true);
			break;

		case "ProgressLevel":
			int val;
			if( (value == null) || value.equals("") ) return;

			try{
			    // When CharTypes.stringToInt throws NumberFormatException, the level becomes
			    // -1000, which toCsvLine later omits because it writes only levels of 0 or more.
			    val = CharTypes.stringToInt(value);
			    taskReader.setProgressLevel(val);
			}catch(NumberFormatException ex){
			    /* Not a numeric value */
			    taskReader.setProgressLevel(-1000);
			}
			break;

		case "TaskMemo":
			if( (value == null) || value.equals("") ) return;

			taskReader.setMemo(value);
			break;
		}
    }
}
