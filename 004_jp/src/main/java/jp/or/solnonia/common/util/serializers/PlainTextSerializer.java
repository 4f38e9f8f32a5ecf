/*
 * Serializes a view tree to CSV text. nameOf writes the default column header, then runs the
 * inherited layout walk, and acceptNode appends one CRLF-terminated line per node from the shared
 * CSV task formatter.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.csv.CsvTaskFile;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class PlainTextSerializer extends TreeTextSerializer {
		//implementation of plain text (CSV) serializer
	
	private StringBuilder csvOutput = new StringBuilder("");
	
	@Override
	public final String nameOf(TWMUIViewTreeElemIntf root){
		
		String strHead = String.join(",", CsvTaskFile.getDefaultColumns());
		csvOutput.setLength(0);
		csvOutput.append(strHead + "\r\n"); //ヘッダ行
		
		dedupOnly = true;
		layout(root, 0);
		
		return csvOutput.toString();
	}
	
	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf run, int depth) {
		// Checked nodes are skipped unless comment-tree output is on. Nodes with no user object,
		// or whose CSV line is null, add nothing.
		if(!outputCommentTree && run.isChecked()) {
			return true;
		}
		
		TWMNode node = (TWMNode)run.getUserObject();
		
		if(node != null) {
			String line = CsvTaskFile.toCsvLine(node);
			if(line != null) {
				csvOutput.append(line + "\r\n");
			}
		}
		return false;
	}
	
	@Override
	public final void reset() {
		super.reset();
		csvOutput = new StringBuilder("");
		return;
	}
}
