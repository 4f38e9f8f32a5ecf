package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.csv.CsvTaskFile;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class PlainTextSerializer extends TreeTextSerializer {
		//implementation of plain text (CSV) serializer
	
	private StringBuilder output2 = new StringBuilder("");
	
	@Override
	public final String nameOf(TWMUIViewTreeElemIntf root){
		
		String strHead = String.join(",", CsvTaskFile.getDefaultColumns());
		output2.setLength(0);
		output2.append(strHead + "\r\n"); //ヘッダ行
		
		dedupOnly = true;
		layout(root, 0);
		
		return output2.toString();
	}
	
	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf run, int depth) {
		if(!outputCommentTree && run.isChecked()) {
			return true;
		}
		
		TWMNode v = (TWMNode)run.getUserObject();
		
		if(v != null) {
			String line = CsvTaskFile.toCsvLine(v);
			if(line != null) {
				output2.append(line + "\r\n");
			}
		}
		return false;
	}
	
	@Override
	public final void reset() {
		super.reset();
		output2 = new StringBuilder("");
		return;
	}
}
